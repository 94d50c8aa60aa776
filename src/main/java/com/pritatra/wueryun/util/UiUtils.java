/*
 * Shows dialogs and toasts with shared defaults. The dialog builders show the dialog before
 * returning it. A progress dialog is also handed to its hosting BaseActivity. The result dialog
 * closes itself on a main-thread timer, and the call dialog opens the dialer only when the user
 * confirms.
 */
package com.pritatra.wueryun.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pritatra.wueryun.api.ApiConstants;
import com.pritatra.wueryun.ui.BaseActivity;

/**
 * 界面工具类：对话框、Toast
 */
public class UiUtils {

    /** 显示一个进度对话框并返回，调用者负责 dismiss */
    public static Dialog buildProgressDialog(Context context, String title, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        // Only touches outside the dialog are ignored, so the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The screen keeps it, so a dialog still showing when the screen is destroyed is closed
        // then instead of leaking its window.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setProgressDialog(dialog);
        }
        return dialog;
    }

    /** 显示一个确认对话框，两个按钮的监听都可为 null（点击后仅关闭） */
    public static Dialog buildAlertDialog(Context context, String title, String msg,
                                          String negative, DialogInterface.OnClickListener negativeListener,
                                          String positive, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // A null label leaves that button out entirely, so null for both labels gives a dialog
        // with only the message and no buttons.
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** longTime 为 true 时用 Toast.LENGTH_LONG */
    public static void toast(Context context, boolean longTime, String msg) {
        Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, boolean longTime, int msgRes) {
        // Resolves the string resource first, then delegates, so both overloads share the long or
        // short choice.
        toast(context, longTime, context.getString(msgRes));
    }

    /** 询问后拨打客服电话 */
    public static void showCallDialog(final Context context) {
        final String tel = ApiConstants.TEL_PHONE;
        // TEL_PHONE must start with tel:. Those four characters are cut off for display, while the
        // full value is used as the dial URI.
        buildAlertDialog(context, "客服电话", "是否拨打客服电话 " + tel.substring("tel:".length()) + "？",
                "取消", null, "拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the dialer with the number filled in, and the user still places
                        // the call.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
                    }
                });
    }

    /** 显示一条结果提示，duration 毫秒后自动关闭 */
    public static Dialog showDialogResult(Context context, String msg, int duration) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg).create();
        dialog.show();
        // Posting to the main looper runs the dismissal on the UI thread after duration ms. The
        // isShowing check skips a dialog that has already been closed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, duration);
        return dialog;
    }
}
