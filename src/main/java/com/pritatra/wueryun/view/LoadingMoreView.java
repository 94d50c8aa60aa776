/*
 * Footer row for paged lists that switches between a loading hint and a tappable error message.
 * init inflates the layout and caches the loading block and both texts. Each show or hide method
 * sets both blocks together, so exactly one or neither is visible.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;

public class LoadingMoreView extends FrameLayout {

    private Context mContext;
    private View mLayoutLoading;
    private TextView mTvLoading;
    private TextView mTvErrInfo;

    public LoadingMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LoadingMoreView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_loading_more, null);
        addView(view);

        mLayoutLoading = findViewById(R.id.RelativeLayout_Loading);
        mTvLoading = (TextView) findViewById(R.id.TextView_Loading_Hint);
        mTvErrInfo = (TextView) findViewById(R.id.TextView_Loading_Error_Info);
    }

    public void showLoading() {
        mLayoutLoading.setVisibility(View.VISIBLE);
        mTvErrInfo.setVisibility(View.GONE);
    }

    public void showErrorView() {
        mLayoutLoading.setVisibility(View.GONE);
        mTvErrInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the footer attached but blank, which is how a finished list is shown.
     */
    public void hideAllViews() {
        mLayoutLoading.setVisibility(View.GONE);
        mTvErrInfo.setVisibility(View.GONE);
    }

    public void setLoadingLabel(String text) {
        mTvLoading.setText(text);
    }

    public void setErrorInfo(String errInfo) {
        mTvErrInfo.setText(errInfo);
    }

    /**
     * The listener sits on the error text only, so taps elsewhere on the footer do nothing.
     */
    public void setErrorClickListener(OnClickListener listener) {
        mTvErrInfo.setOnClickListener(listener);
    }
}
