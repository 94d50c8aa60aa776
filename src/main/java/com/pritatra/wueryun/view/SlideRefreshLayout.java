/*
 * Pull-to-refresh layout that adds load-more paging to a ListView child. After inflation it finds
 * the first direct ListView child, adds a LoadingMoreView footer and listens to its scrolling. On
 * each scroll event, canLoad checks that the list is at its end and that no load, refresh,
 * finished state or error blocks it; only then is OnLoadListener.onLoad called. The caller reports
 * back through setLoading, setLoadComplete, showLoadingErrorInfo and initLoadingState, which drive
 * the flags and the footer.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class SlideRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private LoadingMoreView mLoadingMoreView;
    private boolean isLoading = false;
    private boolean isLoadError = false;
    private boolean isLoadComplete = false;
    private OnLoadListener mOnLoadListener;
    /**
     * Retry from the footer's error text: clears the error flag, then starts a load, which shows
     * the loading footer again.
     */
    private android.view.View.OnClickListener mOnErrorClickListener = new android.view.View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            isLoadError = false;
            loadData();
        }
    };

    public SlideRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingMoreView = new LoadingMoreView(context);
    }

    public SlideRefreshLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is looked up only here, so it is found only when this layout is inflated with
        // the ListView as a direct child. Until then isBottom returns false and no load starts.
        if (mListView == null) {
            getListView();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void getListView() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView instanceof ListView) {
                mListView = (ListView) childView;
                mListView.setOnScrollListener(this);
                mListView.addFooterView(mLoadingMoreView);
                mLoadingMoreView.showLoading();
                mLoadingMoreView.setErrorClickListener(mOnErrorClickListener);
                break;
            }
        }
    }

    private boolean canLoad() {
        return isBottom() && !isLoading && !isRefreshing() && !isLoadComplete && !isLoadError;
    }

    private boolean isBottom() {
        if (mListView != null && mListView.getAdapter() != null) {
            // Once a footer is added, getAdapter returns a wrapping adapter whose count includes
            // the footer, so this holds when the footer row is visible. For example, 20 items give
            // a count of 21, so the last visible position must be 20.
            return mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1);
        }
        return false;
    }

    private void loadData() {
        if (mOnLoadListener != null) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * Passing false also sets the error flag, so canLoad stays false until the footer retry or
     * initLoadingState clears it.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if(this.isLoading) {
            isLoadError = false;
            mLoadingMoreView.showLoading();
        } else {
            isLoadError = true;
        }
    }

    /**
     * 初始化加载状态
     */
    public void initLoadingState() {
        isLoading = false;
        isLoadError = false;
        isLoadComplete = false;
        mLoadingMoreView.showLoading();
    }

    public void setLoadComplete() {
        isLoadComplete = true;
        mLoadingMoreView.hideAllViews();
    }

    public void showLoadingErrorInfo(String errorInfo) {
        mLoadingMoreView.showErrorView();
        mLoadingMoreView.setErrorInfo(errorInfo);
    }

    public void showLoadingInfo(String loadingInfo) {
        mLoadingMoreView.setLoadingLabel(loadingInfo);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll fires many times during one scroll. The isLoading flag, set in loadData before
        // onLoad is called, keeps a page from being requested twice.
        if (canLoad()) {
            loadData();
        }
    }
}
