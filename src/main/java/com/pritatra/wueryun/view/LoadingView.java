/*
 * Full-area status panel with three mutually exclusive states: loading, error and empty data. init
 * inflates the layout and caches each part. Every show method sets the visibility of all three
 * blocks at once, so states never overlap. The error variants also fill the two error lines,
 * either with fixed text or with a passed-in message. The plain text setters change content only,
 * never which block is visible.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;

public class LoadingView extends FrameLayout {

    private Context mContext;
    private View mLayoutLoading;
    private TextView mTvLoading;
    private View mLayoutDataEmpty;
    private TextView mTvEmpty;
    private ImageView mImgDataEmpty;
    private View mLayoutErr;
    private ImageView mImgErr;
    private TextView mTvErrInfo;
    private TextView mTvErrInfo2;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LoadingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.layout_loading, null);
        addView(parent);

        mLayoutLoading = findViewById(R.id.RelativeLayout_Loading);
        mTvLoading = (TextView) findViewById(R.id.TextView_Loading_Hint);
        mTvErrInfo = (TextView) findViewById(R.id.TextView_Loading_Error_Info);
        mTvEmpty = (TextView) findViewById(R.id.TextView_Loading_Empty_Info);

        mLayoutDataEmpty = findViewById(R.id.LinearLayout_Loading_Data_Empty);
        mImgDataEmpty = (ImageView) findViewById(R.id.ImageView_Loading_Data_Empty);

        mLayoutErr = findViewById(R.id.LinearLayout_Loading_Error);
        mImgErr = (ImageView) findViewById(R.id.ImageView_Loading_Error);
        mTvErrInfo2 = (TextView) findViewById(R.id.TextView_Loading_Error_Info2);
    }

    public void showLoading() {
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutErr.setVisibility(View.GONE);
        mLayoutDataEmpty.setVisibility(View.GONE);
    }

    public void showErrorView() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.VISIBLE);
        mLayoutDataEmpty.setVisibility(View.GONE);
    }

    /**
     * Shows the error block with both lines taken from string resources. The server and data error
     * methods follow the same pattern and differ only in the texts.
     */
    public void showNoNetwork() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.VISIBLE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mTvErrInfo.setText(R.string.network_error_hint1);
        mTvErrInfo2.setText(R.string.network_error_hint2);
    }

    public void showServerConnectError() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.VISIBLE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mTvErrInfo.setText(R.string.click_screen_and_load_again);
        mTvErrInfo2.setText(R.string.server_connect_error);
    }

    /**
     * The first line keeps the same reload prompt as the server error, and the second shows the
     * caller's message.
     */
    public void showDataError(CharSequence errorMsg) {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.VISIBLE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mTvErrInfo.setText(R.string.click_screen_and_load_again);
        mTvErrInfo2.setText(errorMsg);
    }

    /**
     * Only the first line carries a message. The second is cleared so no text left from an earlier
     * error stays visible. The next two methods do the same.
     */
    public void showNoAuthority() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.VISIBLE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mTvErrInfo.setText("您没有相关权限，\n如需开通请联系管理员");
        mTvErrInfo2.setText("");
    }

    public void showNoClass() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.VISIBLE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mTvErrInfo.setText("您所在学校暂无班级\n请前往PC端教师中心建立班级");
        mTvErrInfo2.setText("");
    }

    public void showNoManageClass() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.VISIBLE);
        mLayoutDataEmpty.setVisibility(View.GONE);
        mTvErrInfo.setText("您没有带班无法访问噢！\n可联系管理员老师开通。");
        mTvErrInfo2.setText("");
    }

    /**
     * Both arguments are resource ids, the first a drawable and the second a string. The
     * no-argument form below keeps whatever image and text were set before.
     */
    public void showEmptyView(int resId, int tipId) {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.GONE);
        mLayoutDataEmpty.setVisibility(View.VISIBLE);
        mImgDataEmpty.setImageResource(resId);
        mTvEmpty.setText(tipId);
    }

    public void showEmptyView() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutErr.setVisibility(View.GONE);
        mLayoutDataEmpty.setVisibility(View.VISIBLE);
    }

    public void setLoadingLabel(CharSequence info) {
        mTvLoading.setText(info);
    }

    public void setErrorInfo(CharSequence info) {
        // Passing null leaves the second line empty, since TextView shows null as empty text.
        setErrorInfo(info, null);
    }

    public void setErrorInfo(CharSequence info1, CharSequence info2) {
        mTvErrInfo.setText(info1);
        mTvErrInfo2.setText(info2);
    }

    public void setEmptyInfo(CharSequence info) {
        mTvEmpty.setText(info);
    }

    /**
     * The listener covers the whole error block, not just its texts, so a tap anywhere inside it
     * fires. It stays attached in every state, but the block is GONE unless an error state is
     * shown.
     */
    public void setErrorClickListener(OnClickListener listener) {
        mLayoutErr.setOnClickListener(listener);
    }
}
