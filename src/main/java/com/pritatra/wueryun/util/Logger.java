/*
 * Debug and error logging that does nothing unless the app's DEBUG flag is set.
 */
package com.pritatra.wueryun.util;

import android.util.Log;

import com.pritatra.wueryun.global.AppConfig;

/**
 * 日志工具，只在 DEBUG 时输出
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (AppConfig.DEBUG) {
            // String.valueOf logs a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
