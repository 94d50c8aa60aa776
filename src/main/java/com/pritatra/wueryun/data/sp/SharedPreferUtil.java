/*
 * Wraps SharedPreferences access in static helpers. Each call opens the named private preferences
 * file through the Context and reads or writes one key, so callers never hold an editor
 * themselves.
 */
package com.pritatra.wueryun.data.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，name 为文件名
 */
public class SharedPreferUtil {

    /**
     * MODE_PRIVATE limits the file to this app; Android caches the instance per name, so calling
     * this on every access stays cheap.
     */
    private static SharedPreferences getSp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return getSp(context, name).getString(key, defValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is saved; the
        // boolean it returns is dropped here.
        getSp(context, name).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return getSp(context, name).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        getSp(context, name).edit().putBoolean(key, value).commit();
    }

    /**
     * 清空整个文件
     */
    public static boolean clean(Context context, String name) {
        // Returns commit's result: true once the emptied file has been written, false if the write
        // failed.
        return getSp(context, name).edit().clear().commit();
    }
}
