/*
 * Builds a vertical tab cell from a centred title that takes the free height above a 2dp bar.
 * setChecked switches the title between the primary colour and grey and shows or hides the bar,
 * and every tab starts unchecked.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;

/**
 * 页签：标题加底部指示条，选中时标题和指示条为主题色。点击由外部 setOnClickListener 处理。
 */
public class TabLayout extends LinearLayout {

    private TextView mTvTitle;
    private View mIndicator;

    public TabLayout(Context context) {
        super(context);
        init(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTvTitle = new TextView(context);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setTextSize(15);
        addView(mTvTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mIndicator = new View(context);
        mIndicator.setBackgroundResource(R.color.color_primary);
        addView(mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (2 * getResources().getDisplayMetrics().density)));
        setChecked(false);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setChecked(boolean checked) {
        // Unchecked text uses a fixed opaque grey instead of a resource colour.
        mTvTitle.setTextColor(checked ? getResources().getColor(R.color.color_primary) : 0xff666666);
        // INVISIBLE rather than GONE keeps the bar's space, so the title keeps its height and
        // position when the tab is checked.
        mIndicator.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
