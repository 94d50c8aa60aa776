/*
 * Settings-style row with an optional left icon, a title, and a right side that shows a hint text,
 * a right icon, a switch or nothing, as chosen by OptionStyle. The constructors inflate the row
 * and cache its children. initType then applies a style by setting the visibility of the
 * right-side parts and, for some styles, their icons and layout params. Row taps and switch
 * changes are forwarded to two listener interfaces with this view's id, so one listener can serve
 * many rows. The setTextAttribute methods layer fixed colors, text sizes and margins for
 * particular screens on top.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.global.Constants;

public class OptionItemView extends RelativeLayout {

    /**
     * Decides which right-side parts initType shows: NORMAL shows none, TEXT the hint, ARROW and
     * IMAGE the right icon, SWITCH the checkbox, and ARROW_HINT the hint beside the right icon.
     */
    public enum OptionStyle {
        NORMAL, TEXT, IMAGE, ARROW, SWITCH, ARROW_HINT
    }

    public interface OnOptionClickListener {
        void onOptionClick(int id);
    }

    public interface OnOptionCheckedChangeListener {
        void onOptionCheckedChanged(int id, boolean checked);
    }

    private View mView;
    private ImageView mImgIconLeft;
    private ImageView mImgIconRight;
    private TextView mTvTitle;
    private TextView mTvHint;
    private CheckBox mSwitch;

    private OnOptionClickListener mOnOptionClickListener;
    private OnOptionCheckedChangeListener mOnOptionCheckedChangeListener;

    public OptionItemView(Context context) {
        super(context);
        init(context);
    }

    public OptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as parent but attachToRoot false keeps the root's layout params from
        // XML, which addView then applies.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_common_option_item, this, false);
        addView(mView);
        initViews();
        initEvents();
    }

    private void initViews() {
        mImgIconLeft = (ImageView) mView.findViewById(R.id.ImageView_Option_Icon_Left);
        mTvTitle = (TextView) mView.findViewById(R.id.TextView_Option_Title);
        mTvHint = (TextView) mView.findViewById(R.id.TextView_Option_Hint);
        mImgIconRight = (ImageView) mView.findViewById(R.id.ImageView_Option_Icon_Right);
        mSwitch = (CheckBox) mView.findViewById(R.id.CheckBox_Option);
    }

    public void setTitle(String text) {
        mTvTitle.setText(text);
    }

    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setHint(String text) {
        mTvHint.setText(text);
    }

    public void setHint(int resId) {
        mTvHint.setText(resId);
    }

    public void setHintColor(int color) {
        mTvHint.setTextColor(color);
    }

    /**
     * CompoundButton calls its change listener only when the state actually changes. A new value
     * therefore also fires OnOptionCheckedChangeListener, while setting the same value again does
     * not.
     */
    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    /**
     * Passes the state down so each child can show its disabled look. The super call also stops a
     * disabled row from performing clicks on touch.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mImgIconRight.setEnabled(enabled);
        mImgIconLeft.setEnabled(enabled);
        mTvTitle.setEnabled(enabled);
        mTvHint.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
    }

    private void initEvents() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOptionClickListener != null) {
                    // Reports the id given to this row in XML or code. A row without one reports
                    // View.NO_ID.
                    mOnOptionClickListener.onOptionClick(getId());
                }
            }
        });
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnOptionCheckedChangeListener != null) {
                    mOnOptionCheckedChangeListener.onOptionCheckedChanged(getId(), isChecked);
                }
            }
        });
    }

    public void initType(OptionStyle style, CharSequence title) {
        initType(style, title, 0);
    }

    public void initType(OptionStyle style, CharSequence title, int leftResId) {
        initType(style, title, leftResId, null, 0);
    }

    public void initType(OptionStyle style, CharSequence title, int leftResId, CharSequence hint) {
        initType(style, title, leftResId, hint, 0);
    }

    public void initType(OptionStyle style, CharSequence title, int leftResId, int rightResid) {
        initType(style, title, leftResId, null, rightResid);
    }

    /**
     * leftResId and rightResid are drawable ids where 0 means none. For TEXT a null hint is shown
     * as empty. Each call changes only the parts the chosen style touches, so calling again with
     * another style can leave earlier layout changes in place, such as ARROW_HINT's replaced hint
     * params.
     */
    public void initType(OptionStyle style, CharSequence title, int leftResId, CharSequence hint, int rightResid) {
        if (leftResId != 0) {
            mImgIconLeft.setImageDrawable(getResources().getDrawable(leftResId));
        } else {
            // With no left icon, the title moves to the parent's left edge. RIGHT_OF with 0
            // removes its rule against the icon. The 11 margin is scaled by
            // Constants.SCREEN_DENSITY, so 11 at 2.0 gives 22 pixels.
            mImgIconLeft.setVisibility(GONE);

            LayoutParams tvParams = (LayoutParams) mTvTitle.getLayoutParams();
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvParams.addRule(RelativeLayout.RIGHT_OF, 0);
            tvParams.leftMargin = (int) (11 * Constants.SCREEN_DENSITY);
        }

        mTvTitle.setText(title == null ? "" : title);

        // Used only by IMAGE when rightResid is 0. ARROW_HINT names the same drawable directly.
        int defaultIcon = R.drawable.ic_arror_next;
        switch (style) {
        case NORMAL:
            mTvHint.setVisibility(View.GONE);
            mImgIconRight.setVisibility(View.GONE);
            mSwitch.setVisibility(View.GONE);
            break;
        case TEXT:
            mTvHint.setVisibility(View.VISIBLE);
            mImgIconRight.setVisibility(View.GONE);
            mSwitch.setVisibility(View.GONE);
            mTvHint.setText(hint == null ? "" : hint);
            break;
        case ARROW:
            mTvHint.setVisibility(View.GONE);
            mImgIconRight.setVisibility(View.VISIBLE);
            mSwitch.setVisibility(View.GONE);
            mImgIconRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
            break;
        case IMAGE:
            mTvHint.setVisibility(View.GONE);
            mImgIconRight.setVisibility(View.VISIBLE);
            mSwitch.setVisibility(View.GONE);
            mImgIconRight.setImageDrawable(getResources().getDrawable(rightResid == 0 ? defaultIcon : rightResid));
            break;
        case SWITCH:
            mTvHint.setVisibility(View.GONE);
            mImgIconRight.setVisibility(View.GONE);
            mSwitch.setVisibility(View.VISIBLE);
            // setOnClickListener in initEvents made the row clickable. Turning that off stops row
            // taps from firing onOptionClick, so the checkbox takes the input instead.
            setClickable(false);
            break;
        case ARROW_HINT:
            mTvHint.setVisibility(View.VISIBLE);
            mImgIconRight.setVisibility(View.VISIBLE);
            mSwitch.setVisibility(View.GONE);
            mImgIconRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_arror_next));

            // Unlike TEXT, a null hint is passed straight through, and TextView then shows it as
            // empty.
            mTvHint.setText(hint);
            // A fresh params object replaces the XML ones. It places the hint left of the right
            // icon, 5 scaled units away and centered vertically, and drops any other rules the
            // hint had.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ImageView_Option_Icon_Right);
            layoutParams.rightMargin = (int) (5 * Constants.SCREEN_DENSITY);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mTvHint.setLayoutParams(layoutParams);
            break;
        }
    }

    public void setRightLabel(String label) {
        mTvHint.setText(label);
    }

    /**
     * Both values are raw pixels, not scaled by density. The right margin goes on the container of
     * the right-side parts, which must sit directly in this RelativeLayout for the cast to hold.
     */
    public void resetTitleAndArrowMargin(int titleLeftMargin, int arrowRightMargin) {
        View parent = findViewById(R.id.RelativeLayout_Option_Right);
        LayoutParams arrowParams = (LayoutParams) parent.getLayoutParams();
        arrowParams.rightMargin = arrowRightMargin;
        parent.setLayoutParams(arrowParams);

        LayoutParams titleParams = (LayoutParams) mTvTitle.getLayoutParams();
        titleParams.leftMargin = titleLeftMargin;
        mTvTitle.setLayoutParams(titleParams);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        mOnOptionClickListener = listener;
    }

    public void setOnOptionCheckedChangeListener(OnOptionCheckedChangeListener listener) {
        mOnOptionCheckedChangeListener = listener;
    }

    /**
     * Fixed styling: an opaque grey title at 15 sp, since TextView.setTextSize(float) uses sp. It
     * also gives the left icon a margin of 22.5 scaled units, which the int cast truncates, e.g.
     * to 33 pixels at density 1.5.
     */
    public void setTextAttributeAbountUs() {
        mTvTitle.setTextColor(0xFF999999);
        mTvTitle.setTextSize(15);
        LayoutParams titleParams = (LayoutParams) mImgIconLeft.getLayoutParams();
        titleParams.leftMargin = (int) (22.5 * Constants.SCREEN_DENSITY);
        mImgIconLeft.setLayoutParams(titleParams);
    }

    /**
     * Styles the hint and sets both the left icon margin and the right container's margin to fixed
     * scaled values.
     */
    public void setTextAttributeMine() {
        mTvHint.setTextColor(0xffbbbbbb);
        mTvHint.setTextSize(17);
        LayoutParams titleParams = (LayoutParams) mImgIconLeft.getLayoutParams();
        titleParams.leftMargin = (int) (17.5 * Constants.SCREEN_DENSITY);
        mImgIconLeft.setLayoutParams(titleParams);

        View parent = findViewById(R.id.RelativeLayout_Option_Right);
        LayoutParams arrowParams = (LayoutParams) parent.getLayoutParams();
        arrowParams.rightMargin = (int) (22.5 * Constants.SCREEN_DENSITY);
        parent.setLayoutParams(arrowParams);
    }

    public void setTextAttributePersonType1() {
        mTvHint.setTextColor(0xffbbbbbb);
        mTvHint.setTextSize(17);
        LayoutParams titleParams = (LayoutParams) mTvHint.getLayoutParams();
        // Here the margin goes on the hint itself: 41.5 scaled units, or 83 pixels at density 2.0.
        titleParams.rightMargin = (int) (41.5 * Constants.SCREEN_DENSITY);
        mTvHint.setLayoutParams(titleParams);

    }

    public void setTextAttributePersonType2() {
        mTvHint.setTextColor(0xffbbbbbb);
        mTvHint.setTextSize(17);
        LayoutParams titleParams = (LayoutParams) mImgIconRight.getLayoutParams();
        titleParams.rightMargin = (int) (22.5 * Constants.SCREEN_DENSITY);
        mImgIconRight.setLayoutParams(titleParams);

    }

    public void setTextAttributeSecurity() {
        mTvHint.setTextColor(0xffbbbbbb);
        mTvHint.setTextSize(17);
        LayoutParams titleParams = (LayoutParams) mImgIconRight.getLayoutParams();
        titleParams.rightMargin = (int) (12.5 * Constants.SCREEN_DENSITY);
        mImgIconRight.setLayoutParams(titleParams);

    }

    public String getHint() {
        // Returns whatever the hint view holds last, whether it was set by initType, setHint or
        // setRightLabel, because all three write the same view.
        return mTvHint.getText().toString();
    }

    public TextView getRightTextView() {
        return this.mTvHint;
    }
}
