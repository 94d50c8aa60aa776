/*
 * Disables itself during a countdown that a self-reposting runnable drives on the view's message
 * queue. The text updates each second, and the saved text comes back at the end.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒计时按钮：startCountDown 后不可点击，每秒显示 "前缀(剩余秒数s)"，到 0 时恢复原文字并可再次点击。
 */
public class CounterDownButton extends Button {

    private CharSequence mOriginalText;
    private String mPrefix;
    private int mSecondsLeft;

    private Runnable mTickTask = new Runnable() {
        @Override
        public void run() {
            // Decrements before checking, so startCountDown("Resend", 3) shows 3s, then 2s, then
            // 1s, and the third tick reaches 0 and restores the text.
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                stopCountDown();
            } else {
                showLeft();
                postDelayed(this, 1000);
            }
        }
    };

    public CounterDownButton(Context context) {
        super(context);
    }

    public CounterDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startCountDown(String prefix, int seconds) {
        // A restart keeps the text from before the first start.
        if (mOriginalText == null) {
            mOriginalText = getText();
        }
        // Drops any pending tick, so a restart does not leave two chains counting at double speed.
        removeCallbacks(mTickTask);
        mPrefix = prefix == null ? "" : prefix;
        mSecondsLeft = seconds;
        setEnabled(false);
        showLeft();
        postDelayed(mTickTask, 1000);
    }

    private void showLeft() {
        setText(mPrefix + "(" + mSecondsLeft + "s)");
    }

    private void stopCountDown() {
        removeCallbacks(mTickTask);
        if (mOriginalText != null) {
            setText(mOriginalText);
            // Cleared so the next start saves whatever text is shown at that time.
            mOriginalText = null;
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking once the view is detached. The button stays disabled and keeps its
        // countdown text.
        removeCallbacks(mTickTask);
    }
}
