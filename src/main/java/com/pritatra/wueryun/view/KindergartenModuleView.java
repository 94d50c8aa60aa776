/*
 * Builds a tappable module tile from an inflated layout that holds an icon, a title, a red-dot
 * marker and a content area. Each constructor calls init, which inflates the layout through
 * getContentView, adds it at full width and caches the child views. The setters then only restyle
 * those cached views. Taps on the content area go through onClick to the single listener stored by
 * setContentClickListener.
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

public class KindergartenModuleView extends LinearLayout implements View.OnClickListener {

    private ImageView mImgIcon;
    private TextView mTvTitle;
    private ImageView mImgReddot;
    private View mLayoutContent;

    private OnClickListener mOnClickListener;

    public KindergartenModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KindergartenModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A subclass may return another layout here, but init still looks up the same four ids. The
     * content id must exist because a click listener is set on it straight away.
     */
    protected View getContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_kindergarten_modul, null);
    }

    private void init(Context context) {
        View view = getContentView(context);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mImgIcon = (ImageView) view.findViewById(R.id.ImageView_Modul_Icon);
        mTvTitle = (TextView) view.findViewById(R.id.TextView_Modul_Name);
        mImgReddot = (ImageView) view.findViewById(R.id.ImageView_Modul_Reddot);
        mLayoutContent = view.findViewById(R.id.LinearLayout_Module_Main);
        mLayoutContent.setOnClickListener(this);
    }

    //设置内容的间距
    public void setContentMargin(){
        
    }
    
    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }
    
    public void setTitleTextSize(float size) {
        mTvTitle.setTextSize(size);
    }

    public void setContentBackground(int resId) {
        mLayoutContent.setBackgroundResource(resId);
    }

    public void setIcon(int resId) {
        mImgIcon.setImageResource(resId);
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space, so hiding it does not shift the icon or
     * title.
     */
    public void showReddot(boolean show) {
        mImgReddot.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setContentClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * The cast requires the title's parent in the layout to be a LinearLayout. The margin is taken
     * as raw pixels.
     */
    public void setLabelMarginTop(int marginTop) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvTitle.getLayoutParams();
        params.topMargin = marginTop;
        mTvTitle.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // Passes this whole module view, not the tapped inner area, so one listener shared by
            // several modules can tell them apart.
            mOnClickListener.onClick(this);
        }
    }
}
