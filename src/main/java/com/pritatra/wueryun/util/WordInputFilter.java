/*
 * Caps an EditText's content by a weighted length: characters below 128 count 1 and all others
 * count 2. filter first measures the existing text that survives the edit, then admits the longest
 * leading part of the new input that still fits. setMaxLen sets the limit for later edits; it
 * starts at Integer.MAX_VALUE.
 */
package com.pritatra.wueryun.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入字数限制器
 */

public class WordInputFilter implements InputFilter {

    private int maxLen = Integer.MAX_VALUE;

    /** 设置要限制的最大长度*/
    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    /** 非ASCII字符按两个长度计算*/
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        int dLen = 0;
        int destNextIndex = 0;
        // Stops early once dLen passes maxLen, since the exact total no longer matters.
        while (dLen <= maxLen && destNextIndex < dest.length()) {
            char c = dest.charAt(destNextIndex++);
            // destNextIndex is already one past c, so this skips characters at indexes dstart to
            // dend-1, the span being replaced.
            if (destNextIndex > dstart && destNextIndex <= dend) {
                continue;
            }
            if (c < 128) {
                dLen++;
            } else {
                dLen += 2;
            }
        }

        //已有内容超过最大限制时，不接受新输入
        if (dLen > maxLen) {
            // The kept text alone already crosses the limit, so nothing new is inserted.
            return "";
        }

        int sLen = 0; // 保存新输入字符序列的长度
        int srcNextIndex = 0; // 避免超过新输入字符序列source的长度
        // The loop also counts the first character that crosses the limit, so sLen may overshoot
        // by 1 or 2.
        while (dLen + sLen <= maxLen && srcNextIndex < source.length()) {
            char c = source.charAt(srcNextIndex++);
            if (c < 128) {
                sLen++;
            } else {
                sLen += 2;
            }
        }
        // Drops that overshooting character. Example: maxLen 5, dLen 4, source "中a": 中 makes 6,
        // the loop stops at srcNextIndex 1, and "" is returned.
        return source.subSequence(0, (dLen + sLen > maxLen) ? srcNextIndex - 1
                : srcNextIndex);
    }
}
