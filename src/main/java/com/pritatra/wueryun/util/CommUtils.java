/*
 * Stateless static helpers over Android system services (activity, connectivity, package manager)
 * and over view and dial intents. Each takes a Context and keeps nothing between calls. Both
 * network helpers share one private lookup that copes with a missing connectivity service.
 */
package com.pritatra.wueryun.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 通用工具类
 */
public class CommUtils {

    /** 根据进程 id 取进程名，找不到时返回 null */
    public static String getAppProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is handled like an empty one, so the result is null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** 当前网络类型（ConnectivityManager.TYPE_*），无网络时为 -1 */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting counts as not connected here, while
        // getNetworkType still reports its type.
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null, and both callers read that as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 每次调用生成一个新的 UUID */
    public static String generateUUID(Context context) {
        // The context is unused. The id is random and is not tied to the device or the install.
        return UUID.randomUUID().toString();
    }

    public static String getPackageVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to an empty string, not null, when the package cannot be found.
            return "";
        }
    }

    /** 安装 apk */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 打开拨号界面 */
    public static void launchDial(Context context, String number) {
        // ACTION_DIAL only fills in the number in the dialer, and the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }
}
