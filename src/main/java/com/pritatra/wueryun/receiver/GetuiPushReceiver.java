/*
 * Receives broadcasts from the push SDK and branches on the integer "action" extra. For action
 * 10001 it first acknowledges the message through PushManager. Then, only if AccountKeeper says
 * notifications are enabled, it parses the payload JSON into PushInfo and posts a system
 * notification whose tap target depends on the push's own action. For action 10002 it stores the
 * SDK client id and announces it through MessageManager. Any other action is ignored.
 */
package com.pritatra.wueryun.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.push.PushInfo;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.MainActivity;
import com.pritatra.wueryun.ui.launch.SplashActivity;

public class GetuiPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiPushReceiver", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                Log.d("GetuiPushReceiver", "第三方回执接口调用" + (result ? "成功" : "失败"));
                // The acknowledgement above is sent before this check, so a message is still
                // acknowledged when the user has turned notifications off and nothing is shown.
                boolean isOpenNotification = AccountKeeper.isOpenNotification(context);
                if (!isOpenNotification) {
                    return;
                }
                if (payload != null) {
                    // A null payload skips the notification and falls through to break. The bytes
                    // are decoded with the platform default charset, which is UTF-8 on Android.
                    String data = new String(payload);
                    Log.d("GetuiPushReceiver", "push data:\n" + data);
                    // Any exception from parsing or from building the notification is only
                    // printed, and that push is then dropped without a notification.
                    try {
                        PushInfo pushInfo = JSON.parseObject(data, PushInfo.class);
                        showNotification(context, pushInfo, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 10002:
                String cid = bundle.getString("clientid");
                Log.d("GetuiPushReceiver","getui cid = " + cid);
                // The client id is stored before the message goes out, so it is already saved when
                // the message is handled.
                AccountKeeper.saveGetuiCid(context, cid);
                MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_GETUI_GET_CLIENTID);
                MessageManager.getInstance().sendMessage(msgInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Actions "0" and "1" only open the app from the splash screen. Action "3" opens MainActivity on
     * its message tab, every other action HomeActivity, with the raw JSON in "push_info", which
     * PushUtils.processPushData reads again.
     */
    private void showNotification(Context context, PushInfo pushInfo, String data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        Intent i = new Intent();
        if ("0".equals(pushInfo.getAction()) || "1".equals(pushInfo.getAction())) {
            i.setClass(context, SplashActivity.class);
        } else {
            i.setClass(context, HomeActivity.class);
            i.putExtra("push_info", data);
            if ("3".equals(pushInfo.getAction())) {
                // This replaces the HomeActivity target set just above but keeps the "push_info"
                // extra added there, so MainActivity receives the raw JSON as well as the tab
                // index.
                i.setClass(context, MainActivity.class);
                i.putExtra("tab_index", 2); //跳到班级圈
            }
        }
        // A PendingIntent fired from a notification starts the activity outside any existing task,
        // which requires FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same value serves as the PendingIntent request code and as the notification id.
        // Because it comes from the current time, each push gets its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification and earlier
        // notifications stay visible. Two pushes posted in the same millisecond share a code, and
        // the second replaces the first.
        int requestcode = ("" + when).hashCode();
        PendingIntent pi = PendingIntent.getActivity(context, requestcode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(pushInfo.getTitle());
        builder.setContentText(pushInfo.getCont());
        builder.setAutoCancel(true);
        // DEFAULT_ALL adds the default sound, vibration and lights to the notification.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setTicker(pushInfo.getCont());
        // The big text style shows the full content when the notification is expanded, with the
        // app name as the summary line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushInfo.getCont()).setSummaryText(context.getResources().getString(R.string.app_name)));
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        manager.notify(requestcode, notification);
    }
}
