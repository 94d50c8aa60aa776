/*
 * String helpers for emptiness and equality checks, display length, email matching and money
 * formatting. Each one accepts null input.
 */
package com.pritatra.wueryun.util;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null 转为 "" */
    public static String getUnnullString(String str) {
        return str == null ? "" : str;
    }

    /** 非ASCII字符（如汉字）按两个长度计算，与 WordInputFilter 一致 */
    public static int length(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            // Chars below 128 count 1 and all others count 2, so "ab中" gives 1 + 1 + 2 = 4.
            len += str.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /** 两个都为 null 时也算相等 */
    public static boolean isEqual(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /** [1, 2, 3] -> "1,2,3" */
    public static String listToString(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            // Commas go only between elements, so an empty or null list gives "".
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

    /** 金额（元），两位小数，如 12.5 -> "12.50" */
    public static String priceOfYuan(float price) {
        // Always pads to two decimals with no grouping, so 3 gives "3.00" and 12345 gives
        // "12345.00".
        return new DecimalFormat("0.00").format(price);
    }

    /** 金额（分），取整，如 1250.0 -> "1250" */
    public static String priceOfFeng(float price) {
        // Math.round rounds halves up, so 12.5 gives "13" and -0.5 gives "0".
        return String.valueOf(Math.round(price));
    }
}
