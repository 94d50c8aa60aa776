/*
 * Shows the school home tab in one of two modes, chosen by whether DataManager holds a logged-in
 * user. Without a user it hosts a WebView on a fixed public page, with a back arrow and a login
 * label in the title bar. With a user it builds native sections from a HomePageSchool object: a
 * banner, a column pager, an ad, a picture column and an article column. That object is first read
 * from the disk cache in onCreate and drawn by initData. LoadSchoolPageTask then fetches a fresh
 * copy with the user's token, saves it and calls initData again. MessageManager broadcasts trigger
 * a full rebuild after login, or a refetch after picture changes.
 */
package com.pritatra.wueryun.ui.school;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.AdInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleColumn;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageSchool;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageSchoolResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PictureColumn;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.data.sp.CommSpMgr;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.column.article.ArticleListActivity;
import com.pritatra.wueryun.ui.column.picture.PictureListActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.host.BannerViewHolder;
import com.pritatra.wueryun.ui.school.adapter.ArticleColumnAdapter;
import com.pritatra.wueryun.ui.school.adapter.ColumnAdapter;
import com.pritatra.wueryun.ui.school.adapter.PictureColumnAdapter;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SchoolFragment extends BaseFragment implements MessageManager.OnMessageListener {
    /**
     * Page for logged-out users. The logged-out branches of both initViews and initData load it.
     */
    private static final String URL_SCHOOL = "http://wx.kinder-portal.example/mini/app/appIndex.html";

    /**
     * Cached school home data, null until the disk cache or a successful fetch supplies it. Its
     * null-ness decides whether loading and error states appear: once it is non-null, a failed
     * refresh leaves the old content on screen.
     */
    private HomePageSchool mHomePageSchool;

    private LoadingView mLoadingView;
    private LinearLayout mContentView;
    private TitleLayout mTitleLayout;
    private WebView mWebView;

    private BannerViewHolder mBannerViewHolder;
    private ViewPager mPagerViewColumn;
    private RelativeLayout mRlAd;
    private ImageView mIvAd;
    private ImageView mIvAdClose;
    private LinearLayout mLlPicture;
    private TextView mTvPictureTitle;
    private ImageView mIvPictureMore;
    private RecyclerView mRecyclerViewPicture;
    private LinearLayout mLlArticle;
    private TextView mTvArticleTitle;
    private ImageView mIvArticleMore;
    private RecyclerView mRecyclerViewArticle;

    /**
     * These adapters are created only in the logged-in branch of initViews, so they stay null for
     * a logged-out user; onResume checks for that before notifying them.
     */
    private ColumnAdapter mColumnAdapter;
    private PictureColumnAdapter mPictureAdapter;
    private ArticleColumnAdapter mArticleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; from here on, messages posted by other screens
        // reach handleMessage.
        MessageManager.getInstance().registerListener(this);
        // Reads the last successfully fetched page from disk so initData can draw content before
        // the network answers. When this is null, LoadSchoolPageTask shows its spinner instead.
        mHomePageSchool = new DataSerializationManager(getActivity()).getHomePageSchool();
        // 关闭的广告在本次启动内不再显示
        CommSpMgr.setAdClosed(getContext(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and stored in the inherited mView before the base call, whose
        // return value becomes the fragment's view.
        mView = inflater.inflate(R.layout.fragment_school, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from the article or picture list screens shows
        // their changes. While logged out, this does nothing.
        loadSchoolPage();
        // Rebinds the visible rows at once with the data the adapters already hold; the fetch
        // above finishes later and redraws through initData.
        if (mPictureAdapter != null) {
            mPictureAdapter.notifyDataSetChanged();
        }
        if (mArticleAdapter != null) {
            mArticleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findViews() {
        mWebView = (WebView) findViewById(R.id.WebView_H5);
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mContentView = (LinearLayout) findViewById(R.id.LinearLayout_Content);

        View layoutBanner = findViewById(R.id.layout_banner);
        // The banner has its own holder, bound to the included layout; initData later hands it the
        // appSet list.
        mBannerViewHolder = new BannerViewHolder(getContext(), layoutBanner);

        mPagerViewColumn = (ViewPager) findViewById(R.id.ViewPager_Column);

        mRlAd = (RelativeLayout) findViewById(R.id.RelativeLayout_Ad);
        mIvAd = (ImageView) findViewById(R.id.ImageView_Ad);
        mIvAdClose = (ImageView) findViewById(R.id.IamgeView_Ad_Close);

        mLlPicture = (LinearLayout) findViewById(R.id.LinearLayout_Picture);
        mTvPictureTitle = (TextView) findViewById(R.id.TextView_Picture);
        mIvPictureMore = (ImageView) findViewById(R.id.ImageView_Picture_More);
        mRecyclerViewPicture = (RecyclerView) findViewById(R.id.RecyclerView_Picture);

        mLlArticle = (LinearLayout) findViewById(R.id.LinearLayout_Article);
        mTvArticleTitle = (TextView) findViewById(R.id.TextView_Article);
        mIvArticleMore = (ImageView) findViewById(R.id.ImageView_Article_More);
        mRecyclerViewArticle = (RecyclerView) findViewById(R.id.RecyclerView_Article);
    }

    @Override
    protected void initViews() {
        // Starts with no back arrow. The logged-out branch shows it again, and checkBack then
        // keeps it matched to the WebView history.
        mTitleLayout.hideLeftTitle();

        mTitleLayout.setTitle("吾儿云学校");

        // The mode is chosen here from the current user. handleMessage runs this method again
        // after a login, so each branch must set every view and listener it relies on.
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (userInfo != null) {
            mTitleLayout.hideRightTitle();
            // Clears the back/login listener that the logged-out branch may have installed before
            // the user logged in.
            mTitleLayout.setOnTitleClickListener(null);

            mWebView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);

            mColumnAdapter = new ColumnAdapter(getContext());
            mPagerViewColumn.setAdapter(mColumnAdapter);

            mPictureAdapter = new PictureColumnAdapter(getContext());
            // Pictures scroll sideways in a single row, while articles below use a vertical list.
            mRecyclerViewPicture.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewPicture.setAdapter(mPictureAdapter);

            mArticleAdapter = new ArticleColumnAdapter(getContext());
            mRecyclerViewArticle.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerViewArticle.setAdapter(mArticleAdapter);

            // Retry on the error state reruns the fetch. The error state only appears while
            // nothing is cached, because LoadSchoolPageTask shows errors in just that case.
            mLoadingView.setErrorClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSchoolPage();
                }
            });
        } else {
            mTitleLayout.showLeftTitle();

            mTitleLayout.setRightLabel(R.string.login);
            mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
                @Override
                public void onTitleClick(int position) {
                    // 0: 左侧返回, 1: 右侧登录
                    if (position == 0) {
                        mWebView.goBack();
                    } else if (position == 1) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            });

            mWebView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);

            WebSettings settings = mWebView.getSettings();
            // JavaScript is turned on for the page. The wide viewport together with overview mode
            // fits the page width to the screen.
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // 自动加载图片
            settings.setLoadsImagesAutomatically(true);

            // 获取触摸焦点
            mWebView.requestFocusFromTouch();

            // Progress callbacks are received but ignored; no progress indicator is driven from
            // them.
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }
            });

           mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // At page start the title may be empty, hence the check before overwriting the
                    // title bar.
                    if (!StringUtils.isEmpty(view.getTitle())) {
                        mTitleLayout.setTitle(view.getTitle());
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!StringUtils.isEmpty(view.getTitle())) {
                        mTitleLayout.setTitle(view.getTitle());
                    }
                    checkBack();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }

                // Posting with zero delay runs the check on a later turn of the UI thread's
                // message loop, not inside onPageFinished. The arrow is shown exactly when
                // canGoBack is true, so tapping position 0 then has a page to return to.
                private void checkBack() {
                    mWebView.postDelayed(new Runnable() {
                        public void run() {
                            if (mWebView.canGoBack()) {
                                mTitleLayout.showLeftTitle();
                            } else {
                                mTitleLayout.hideLeftTitle();
                            }
                            if (!StringUtils.isEmpty(mWebView.getTitle())) {
                                mTitleLayout.setTitle(mWebView.getTitle());
                            }
                        }
                    }, 0L);
                }
            });

            mWebView.loadUrl(URL_SCHOOL);
        }
    }

    @Override
    protected void initData() {
        // Both modes set the two containers' visibility again here, because this method also runs
        // after a login message without a new view.
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (userInfo != null) {
            mWebView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);

            // Without cached or fetched data nothing is bound, and the loading or error view
            // chosen by LoadSchoolPageTask stays up.
            if (mHomePageSchool != null) {
                mTitleLayout.setTitle(mHomePageSchool.getSchoolName());

                mLoadingView.setVisibility(View.INVISIBLE);
                mContentView.setVisibility(View.VISIBLE);

                mBannerViewHolder.setData(mHomePageSchool.getAppSet());
                mColumnAdapter.setData(mHomePageSchool.getColumns());

                AdInfo adInfo = mHomePageSchool.getAd();
                // The ad section is hidden if the user closed it, if no ad came back, or if the ad
                // has no image path. For example, a stored closed flag of true hides it even when
                // an ad exists.
                if (CommSpMgr.isAdClosed(getContext()) || adInfo == null || adInfo.getImgPath() == null) {
                    mRlAd.setVisibility(View.GONE);
                } else {
                    mRlAd.setVisibility(View.VISIBLE);
                    // Closing stores the flag before hiding the view, so later initData calls from
                    // refreshes keep the ad hidden.
                    mIvAdClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommSpMgr.setAdClosed(getContext(), true);
                            mRlAd.setVisibility(View.GONE);
                        }
                    });
                    mIvAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link travels in the view's tag, which is set just below, so a
                            // click opens the link from the latest bind.
                            String url = (String) v.getTag();
                            Intent intent = new Intent(getContext(), BaseH5Activity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    });
                    mIvAd.setTag(adInfo.getLink());
                    String adImageUrl = PhotoHelper.complete(adInfo.getImgPath());
                    ImageLoader.getInstance().displayImage(adImageUrl, mIvAd);
                }

                PictureColumn pictureColumn = mHomePageSchool.getPictureColumn();
                if (pictureColumn != null) {
                    mLlPicture.setVisibility(View.VISIBLE);
                    mTvPictureTitle.setText(pictureColumn.getColumnName());
                    mPictureAdapter.set(pictureColumn.getPicList(), Integer.MAX_VALUE);
                    // Each item width is half the list's current width; for example, a 720 px list
                    // gives 360 px.
                    mPictureAdapter.setWidth(mRecyclerViewPicture.getWidth() / 2);
                    // The picture column's id is turned into text, so 12 becomes "12".
                    // String.equals then matches only a column whose id is a String with the same
                    // text.
                    String columnId = "" + pictureColumn.getColumnId();
                    // The loop does not stop at a match, so if ids repeat, the last matching
                    // column decides management and comment rights. With no match, the adapter
                    // keeps its previous settings.
                    for (ColumnInfo column : mHomePageSchool.getColumns()) {
                        if (columnId.equals(column.getColumnId())) {
                            // Only the exact string "1" grants management here; null or any other
                            // value counts as no.
                            mPictureAdapter.setCanManage("1".equals(column.getCanManage()));
                            mPictureAdapter.setCommentSetable(column.isPraise());
                        }
                    }
                    mIvPictureMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoPictureColumn();
                        }
                    });
                } else {
                    mLlPicture.setVisibility(View.GONE);
                }

                ArticleColumn articleColumn = mHomePageSchool.getArticleColumn();
                if (articleColumn != null) {
                    mLlArticle.setVisibility(View.VISIBLE);
                    mTvArticleTitle.setText(articleColumn.getColumnName());
                    mArticleAdapter.set(articleColumn.getSchoolNewsList());
                    mArticleAdapter.setColumnId("" + articleColumn.getColumnId());
                    String columnId = "" + articleColumn.getColumnId();
                    for (ColumnInfo column : mHomePageSchool.getColumns()) {
                        if (columnId.equals(column.getColumnId())) {
                            // Unlike the picture adapter, the article adapter receives the raw
                            // canManage string rather than a boolean.
                            mArticleAdapter.setCanManage(column.getCanManage());
                        }
                    }
                    mIvArticleMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoArticleColumn();
                        }
                    });
                } else {
                    mLlArticle.setVisibility(View.GONE);
                }
            }
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);

            mWebView.loadUrl(URL_SCHOOL);
        }
    }

    /**
     * Finds the picture column's ColumnInfo by id and opens its full list. The column's own style
     * picks the screen: "1" opens the article list, "2" opens the picture list with column_style
     * 1, and any other style opens nothing. Only the first match is used. This is reached only
     * from the more button, which is wired only when getPictureColumn() is non-null.
     */
    private void gotoPictureColumn() {
        String columnId = "" + mHomePageSchool.getPictureColumn().getColumnId();
        for (ColumnInfo column : mHomePageSchool.getColumns()) {
            if (column.getColumnId() != null && columnId.equals(column.getColumnId())) {
                String columnStyle = column.getColumnStyle();
                if ("1".equals(columnStyle)) { // 文章
                    Intent intent = new Intent(getContext(), ArticleListActivity.class);
                    intent.putExtra("column_info", (Parcelable) column);
                    getContext().startActivity(intent);
                } else if ("2".equals(columnStyle)) {
                    Intent intent = new Intent(getContext(), PictureListActivity.class);
                    intent.putExtra("column_info", (Parcelable) column);
                    intent.putExtra("column_style", 1);
                    getContext().startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Same lookup as gotoPictureColumn, applied to the article column. A picture-style column
     * opened from here gets no column_style extra.
     */
    private void gotoArticleColumn() {
        String columnId = "" + mHomePageSchool.getArticleColumn().getColumnId();
        for (ColumnInfo column : mHomePageSchool.getColumns()) {
            if (column.getColumnId() != null && columnId.equals(column.getColumnId())) {
                String columnStyle = column.getColumnStyle();
                if ("1".equals(columnStyle)) { // 文章
                    Intent intent = new Intent(getContext(), ArticleListActivity.class);
                    intent.putExtra("column_info", (Parcelable) column);
                    getContext().startActivity(intent);
                } else if ("2".equals(columnStyle)) {
                    Intent intent = new Intent(getContext(), PictureListActivity.class);
                    intent.putExtra("column_info", (Parcelable) column);
                    getContext().startActivity(intent);
                }
                break;
            }
        }
    }

    @Override
    public void handleMessage(MsgInfo msgInfo) {
        // After login the whole mode switch reruns: initViews rebuilds the title, adapters and
        // visibility, and initData draws whatever is cached. No fetch starts here, so fresh data
        // waits for the next resume or update message.
        if (msgInfo.code == MsgConstants.CODE_USER_LOGIN) {
            initViews(); // 刷新UI
            initData();
        } else if (msgInfo.code == MsgConstants.CODE_UPLOAD_PIC_UPDATE) {
            // All three update codes below lead to the same refetch.
            loadSchoolPage();
        } else if (msgInfo.code == MsgConstants.CODE_PICTURE_COLUMN_DEL) {
            loadSchoolPage();
        } else if (msgInfo.code == MsgConstants.CODE_UPDATE_PHOTO_LIST) {
            loadSchoolPage();
        }
    }

    private void loadSchoolPage() {
        // Logged-out users see the web page and never fetch. The check also guards the token read
        // below.
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        LoadSchoolPageTask loadSchoolPageTask = new LoadSchoolPageTask();
        // Each call starts a new task, so calls close together run several fetches, and each one
        // that succeeds rebinds the view.
        loadSchoolPageTask.execute(userInfo.getToken());
    }

    /**
     * The inner task reads and writes the fragment's fields. The request in doInBackground is kept
     * apart from the view work in onPreExecute and onPostExecute.
     */
    class LoadSchoolPageTask extends AsyncTask<String, Void, HomePageSchoolResponse> {
        @Override
        protected HomePageSchoolResponse doInBackground(String... params) {
            // params[0] is the user token passed in by loadSchoolPage.
            return HomeApi.getHomePageSchool(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner covers the screen only when there is nothing to show; with cached data,
            // the old content stays visible during the refresh.
            if (mHomePageSchool == null) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoading();
                mContentView.setVisibility(View.INVISIBLE);
            } else {
                mLoadingView.setVisibility(View.INVISIBLE);
                mContentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(HomePageSchoolResponse response) {
            super.onPostExecute(response);
            // The fragment may have been detached while the request ran. With no activity there is
            // no context for the cache, preferences or views, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            if (response != null) {
                if (response.isSuccessful()) {
                    // A successful body replaces the in-memory copy and is written to disk for the
                    // next onCreate. Its school URL is stored with the account before initData
                    // redraws.
                    mHomePageSchool = response.getBody();
                    new DataSerializationManager(getActivity()).saveHomePageSchool(mHomePageSchool);
                    AccountKeeper.saveSchoolUrl(getContext(), mHomePageSchool.getSchoolUrl());
                    initData();
                } else if (mHomePageSchool == null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showDataError(response.getMsg());
                    mContentView.setVisibility(View.INVISIBLE);
                }
            } else if (mHomePageSchool == null) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showServerConnectError();
                mContentView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
