/*
 * Readers over org.json objects that return null or 0 instead of throwing.
 */
package com.pritatra.wueryun.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json 取值工具
 */
public class JSonUtil {

    /** key 不存在或为 null 时返回 null */
    public static String getString(JSONObject obj, String key) {
        try {
            // isNull covers both a missing key and an explicit JSON null, so neither comes back as
            // the text "null".
            return obj.isNull(key) ? null : obj.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /** key 不存在或不是数字时返回 0 */
    public static int getInt(JSONObject obj, String key) {
        return obj.optInt(key);
    }
}
