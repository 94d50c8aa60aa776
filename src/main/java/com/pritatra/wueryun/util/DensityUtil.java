/*
 * Converts dp values to pixels using the screen density.
 */
package com.pritatra.wueryun.util;

import android.content.Context;

/**
 * dp 与 px 转换
 */
public class DensityUtil {

    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds the result: 3 dp at density 1.5 gives 5 px.
        return (int) (dip * density + 0.5f);
    }
}
