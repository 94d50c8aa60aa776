/*
 * Appends query parameters to a URL, encoding only the values.
 */
package com.pritatra.wueryun.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Url 工具类
 */
public class UrlUtils {

    /** 把参数拼到 url 后面：url?k1=v1&k2=v2，值做 UTF-8 编码 */
    public static String buildWebUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // The first separator depends on whether the URL already has a query: "a?x=1" with {y:
            // 2} gives "a?x=1&y=2", while "a" gives "a?y=2".
            char sep = url.indexOf('?') >= 0 ? '&' : '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys are added as given, in the map's iteration order.
                sb.append(sep).append(entry.getKey()).append('=').append(encode(entry.getValue()));
                sep = '&';
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            // A null value becomes empty, giving "k=".
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
