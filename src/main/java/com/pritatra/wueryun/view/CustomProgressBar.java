/*
 * A progress bar that defaults to the horizontal style without any style attribute in the layout.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 上传进度条，默认水平样式，进度 0-100
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style as defStyleAttr gives a bar rather than the default
        // spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
