/*
 * A horizontal row built in code: a label stretched over the free width, followed by a five-star
 * bar that moves only in whole stars.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 一行评分：左边标签，右边 5 颗星（整星）
 */
public class CommRatingBarView extends LinearLayout {

    private TextView mTvLabel;
    private RatingBar mRatingBar;

    public CommRatingBarView(Context context) {
        super(context);
        init(context);
    }

    public CommRatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTvLabel = new TextView(context);
        // Opaque dark grey label text.
        mTvLabel.setTextColor(0xff333333);
        // Width 0 with weight 1 lets the label take whatever width the stars leave.
        addView(mTvLabel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mRatingBar = new RatingBar(context);
        mRatingBar.setNumStars(5);
        // A step of 1 snaps touch input to whole stars, so ratings are whole values from 0 to 5.
        mRatingBar.setStepSize(1);
        addView(mRatingBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(String label) {
        mTvLabel.setText(label);
    }

    public void setRating(int rating) {
        mRatingBar.setRating(rating);
    }

    public float getRating() {
        // Returns a float, though only whole values occur with a step of 1.
        return mRatingBar.getRating();
    }

    /** true 时只显示，不能修改 */
    public void setIsIndicator(boolean isIndicator) {
        mRatingBar.setIsIndicator(isIndicator);
    }
}
