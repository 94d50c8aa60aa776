/*
 * Builds a reusable title bar by inflating a fixed layout into this LinearLayout and offering
 * setters for a centre title, a left button and two right buttons. The two right buttons start
 * hidden and appear only when a label or icon is set on them. Clicks on the left, right, second
 * right and centre areas all go through onClick to one OnTitleClickListener as a numeric id.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;

public class TitleLayout extends LinearLayout implements android.view.View.OnClickListener {

    private Context mContext;
    private View mContentView;
    private LinearLayout mLayoutLeft, mLayoutRight, mLayoutRight2;
    private ImageView mImgTitle, mImgLeft, mImgRight, mImgRight2;
    private TextView mTvTitle, mTvLeft, mTvRight, mTvRight2;
    private OnTitleClickListener mOnTitleClickListener;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout's own root layout parameters, so the
        // explicit MATCH_PARENT params built next decide how the content fills this bar.
        mContentView = inflater.inflate(R.layout.layout_comm_title, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mContentView, params);

        mTvTitle = (TextView) mContentView.findViewById(R.id.TextView_Title_Center_Label);
        mTvLeft = (TextView) mContentView.findViewById(R.id.TextView_Title_Left_Label);
        mTvRight = (TextView) mContentView.findViewById(R.id.TextView_Title_Right_Label);
        mTvRight2 = (TextView) mContentView.findViewById(R.id.TextView_Title_Right_Label2);
        mLayoutLeft = (LinearLayout) mContentView.findViewById(R.id.LinearLayout_Title_Left);
        mLayoutRight = (LinearLayout) mContentView.findViewById(R.id.LinearLayout_Title_Right);
        mLayoutRight2 = (LinearLayout) mContentView.findViewById(R.id.LinearLayout_Title_Right2);
        mImgLeft = (ImageView) mContentView.findViewById(R.id.IamgeView_Title_Left);
        mImgRight = (ImageView) mContentView.findViewById(R.id.IamgeView_Title_Right);
        mImgRight2 = (ImageView) mContentView.findViewById(R.id.IamgeView_Title_Right2);
        // Looked up through this view rather than mContentView; it still resolves because the
        // inflated content has already been added as a child.
        mImgTitle = (ImageView) findViewById(R.id.ImagView_Title_Center_Logo);

        // Listeners sit on the whole left and right groups rather than on their inner text or
        // image, so onClick compares against the group views; the centre title registers both its
        // logo and its text.
        mLayoutLeft.setOnClickListener(this);
        mLayoutRight.setOnClickListener(this);
        mLayoutRight2.setOnClickListener(this);
        mImgTitle.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);

        // Both right groups begin GONE, so a screen that never sets a right label or icon shows
        // only the left button and the title.
        mLayoutRight2.setVisibility(View.GONE);
        mLayoutRight.setVisibility(View.GONE);

    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.mOnTitleClickListener = onTitleClickListener;
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setTitle(int titleRes) {
        mTvTitle.setText(titleRes);
    }

    /**
     * Changes only the text; the left group's visibility is controlled separately by showLeftTitle
     * and hideLeftTitle.
     */
    public void setLeftLabel(CharSequence title) {
        mTvLeft.setText(title);
    }

    public void setLeftLabel(int titleRes) {
        mTvLeft.setText(titleRes);
    }

    /**
     * Setting a label also reveals the whole right group, including whatever icon it already
     * holds.
     */
    public void setRightLabel(CharSequence title) {
        mTvRight.setText(title);
        mLayoutRight.setVisibility(View.VISIBLE);
    }

    public void setRightLabel(int titleRes) {
        mTvRight.setText(titleRes);
        mLayoutRight.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the current text even while the right group is hidden.
     */
    public String getRightLabel() {
        return mTvRight.getText().toString();
    }

    public void setRightLabel2(CharSequence title) {
        mTvRight2.setText(title);
        mLayoutRight2.setVisibility(View.VISIBLE);
    }

    public void setRightLabel2(int titleRes) {
        mTvRight2.setText(titleRes);
        mLayoutRight2.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals only the icon, while the right-side icon setters reveal their whole group.
     */
    public void setLeftTitleIcon(int resId) {
        mImgLeft.setImageResource(resId);
        mImgLeft.setVisibility(View.VISIBLE);
    }

    public void setRightTitleIcon(int resId) {
        mImgRight.setImageResource(resId);
        mLayoutRight.setVisibility(View.VISIBLE);
    }

    public void setRightTitleIcon2(int resId) {
        mImgRight2.setImageResource(resId);
        mLayoutRight2.setVisibility(View.VISIBLE);
    }

    public void showLeftTitle() {
        mLayoutLeft.setVisibility(View.VISIBLE);
    }

    public void hideLeftTitle() {
        mLayoutLeft.setVisibility(View.GONE);
    }

    /**
     * Hides just the left icon and leaves the left group and its label visible and clickable;
     * hideLeftTitle hides the whole group.
     */
    public void hideLeftTitleIcon() {
        mImgLeft.setVisibility(View.GONE);
    }

    /**
     * The group's label and icon keep their values and come back with the next right-side setter.
     */
    public void hideRightTitle() {
        mLayoutRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, every click is dropped.
        if (mOnTitleClickListener == null)
            return;
        if (v == mLayoutLeft) {
            mOnTitleClickListener.onTitleClick(0);
        }
        else if (v == mLayoutRight) {
            mOnTitleClickListener.onTitleClick(1);
        }
        else if (v == mLayoutRight2) {
            mOnTitleClickListener.onTitleClick(2);
        }
        else if (v == mImgTitle || v == mTvTitle) {
            mOnTitleClickListener.onTitleClick(3);
        }
    }

    /**
     * A resId of 0 is taken as "no image" and clears the logo, since 0 is never a valid resource
     * id.
     */
    public void setTitleImage(int resId) {
        if (resId == 0)
            mImgTitle.setImageDrawable(null);
        else
            mImgTitle.setImageResource(resId);
    }

    /**
     * Sets the background on the inflated content view, not on this LinearLayout itself.
     */
    public void changeBackground(int resId) {
        mContentView.setBackgroundResource(resId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public static interface OnTitleClickListener {

        /**
         * 
         * @param id
         *            0左按钮被点击 1右按钮被点击 2右按钮2被点击 3标题被点击
         */
        public void onTitleClick(int id);
    }
}
