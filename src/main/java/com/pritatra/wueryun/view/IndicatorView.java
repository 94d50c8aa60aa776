/*
 * Shows a horizontal, centred row of dot images. setTotaCount rebuilds the dots, and
 * setSelectedIndex then swaps drawables so only the dot at the given index shows the focused
 * image.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritatra.wueryun.R;

/**
 * 轮播图的圆点指示器：每页一个点，当前页高亮
 */
public class IndicatorView extends LinearLayout {

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** 重建 count 个圆点，都未选中 */
    public void setTotaCount(int count) {
        removeAllViews();
        // 3dp in pixels on each side, so neighbouring dots sit 6dp apart; at density 2.0 each
        // margin is 6px.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.ic_dot_normal);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(dot, lp);
        }
    }

    /** 高亮第 index 个点，其余恢复 */
    public void setSelectedIndex(int index) {
        // An index outside 0 to count-1 leaves every dot with the normal image.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(
                    i == index ? R.drawable.ic_dot_focused : R.drawable.ic_dot_normal);
        }
    }
}
