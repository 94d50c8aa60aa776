/*
 * Lists the articles of one column. The cached list from DataSerializationManager is shown at
 * once. GetArticleListTask then fetches the first page, whose result replaces and re-caches that
 * list. Pull-to-refresh and publish or edit messages from MessageManager reset paging to kind "1"
 * with no start id. Load-more reuses the mKind and mStartId cursor that each response advances.
 * Tapping an article opens ArticleH5DetailActivity with a URL carrying the user's token. When the
 * column's manage flag is "1", the title offers an add action and a long press offers deletion
 * through DeleteArticleTask.
 */
package com.pritatra.wueryun.ui.column.article;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleListInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleListResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.file.ColumnNewInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.column.adapter.ArticleListAdapter;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.util.UrlUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.SlideRefreshLayout;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String EXTRA_KEY_COLUMN_INFO = "column_info";

    private TitleLayout mTitleLayout;
    private ListView mListView;
    private SlideRefreshLayout mSlideRefreshLayout;
    private LoadingView mLoadingView;

    private ArticleListAdapter mAdapter;
    /**
     * Must be non-null by initViews, which reads its name, id and manage flag directly.
     */
    private ColumnInfo mColumnInfo;

    /**
     * Most recent fetch, kept so a new load or onDestroy can cancel it.
     */
    private GetArticleListTask mGetArticleListTask;

    /**
     * Paging cursor for the next load: kind "1" with a null start id requests the first page, and
     * GetArticleListTask.onPostExecute rewrites both from each response.
     */
    private String mKind;
    private String mStartId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        mColumnInfo = getIntent().getParcelableExtra(EXTRA_KEY_COLUMN_INFO);

        // After recreation the saved column replaces the intent's one.
        if (savedInstanceState != null) {
            mColumnInfo = savedInstanceState.getParcelable(EXTRA_KEY_COLUMN_INFO);
        }

        findViews();
        initViews();

        MessageManager.getInstance().registerListener(mOnMessageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MessageManager.getInstance().unRegisterListener(mOnMessageListener);
        if (mGetArticleListTask != null) {
            mGetArticleListTask.cancel(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(EXTRA_KEY_COLUMN_INFO, mColumnInfo);
    }

    private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener() {

        @Override
        public void handleMessage(MsgInfo msg) {
            // Publishing or editing an article can change the first page, so paging is reset and
            // the list reloaded from the start.
            if (msg.code == MsgConstants.CODE_PUBLISH_ARTICLE_SUCC || msg.code == MsgConstants.CODE_ARTICLE_EDIT_SUCC) {
                mSlideRefreshLayout.initLoadingState();

                mKind = "1";
                mStartId = null;
                loadArticleList(mKind, mStartId, null);
            }
        }
    };

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mListView = (ListView) findViewById(R.id.ListView_Notice);
        mSlideRefreshLayout = (SlideRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
    }

    private void initViews() {
        mTitleLayout.setTitle(mColumnInfo.getColumnName());
        if ("1".equals(mColumnInfo.getCanManage())) {
            mTitleLayout.setRightLabel("新增");
        }
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {

            @Override
            public void onTitleClick(int position) {
                if (position == 0) {
                    finish();
                } else if (position == 1) {
                    Intent intent = new Intent();
                    intent.setClass(ArticleListActivity.this, AddArticleActivity.class);
                    intent.putExtra("column_class_id", mColumnInfo.getColumnId());
                    intent.putExtra("type", 1);
                    intent.putExtra("title", mColumnInfo.getColumnName());
                    startActivity(intent);
                }
            }
        });

        mAdapter = new ArticleListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Long-press deletion is wired only for managers; otherwise onItemLongClick is not
        // attached.
        if ("1".equals(mColumnInfo.getCanManage())) {
            mListView.setOnItemLongClickListener(this);
        }

        // The cache is keyed by column id and an empty second key, the same pair written after
        // every fresh load, so the last fetched first page shows until the network answers.
        DataSerializationManager dataManager = new DataSerializationManager(this);
        ArrayList<ArticleInfo> articleList = dataManager.getArticleList(mColumnInfo.getColumnId(), "");
        mAdapter.setData(articleList);

        mSlideRefreshLayout.setLoading(true);
        mKind = "1";
        mStartId = null;
        loadArticleList(mKind, mStartId, null);

        mSlideRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mSlideRefreshLayout.initLoadingState();
                mKind = "1";
                mStartId = null;
                loadArticleList(mKind, mStartId, null);
            }
        });

        // Load-more sends whatever cursor the previous response left in mKind and mStartId.
        mSlideRefreshLayout.setOnLoadListener(new SlideRefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                loadArticleList(mKind, mStartId, null);
            }
        });
    }

    /**
     * Every caller here passes null for endId. The token is read from DataManager's current user,
     * which must already be set.
     */
    private void loadArticleList(String kind, String startId, String endId) {
        // Cancels any earlier fetch before starting a new one, so only one fetch is kept at a
        // time.
        if (mGetArticleListTask != null) {
            mGetArticleListTask.cancel(true);
        }

        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        mGetArticleListTask = new GetArticleListTask();
        mGetArticleListTask.execute(userInfo.getToken(), mColumnInfo.getColumnId(), kind, startId, endId);
    }

    /**
     * Parameters are token, column id, kind, start id and end id, in that order; the page is
     * fetched in doInBackground and merged into the adapter in onPostExecute.
     */
    class GetArticleListTask extends AsyncTask<String, Void, ArticleListResponse> {

        /**
         * Request values captured in doInBackground. onPostExecute reads startId to tell a fresh
         * load (null) from a load-more, because mStartId may already have been rewritten by then.
         */
        private String kind;
        private String startId;
        private String endId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides any empty-state view left from an earlier result.
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        protected ArticleListResponse doInBackground(String... params) {
            String token = params[0];
            String columnId = params[1];
            kind = params[2];
            startId = params[3];
            endId = params[4];
            return KindergartenApi.getArticleColumnList(token, columnId, kind, startId, endId);
        }

        @Override
        protected void onPostExecute(ArticleListResponse response) {
            super.onPostExecute(response);

            if (mSlideRefreshLayout.isRefreshing()) {
                mSlideRefreshLayout.setRefreshing(false);
            }

            mSlideRefreshLayout.initLoadingState();
            mSlideRefreshLayout.setVisibility(View.VISIBLE);

            // A null response is treated as a network failure; an unsuccessful one shows the
            // loading error with empty text.
            if (response == null) {
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo(getString(R.string.network_err_info));
            } else {
                if (response.isSuccessful()) {
                    ArticleListInfo articleListInfo = response.getBody();
                    if (articleListInfo != null) {
                        // A returned start id becomes the next cursor: "1" keeps kind "1", and any
                        // other value switches to kind "2", e.g. "57" gives kind "2" and start id
                        // "57". A missing start id leaves the cursor unchanged.
                        if (articleListInfo.getStartId() != null) {
                            mStartId = articleListInfo.getStartId();
                            if ("1".equals(mStartId)) {
                                mKind = "1";
                            } else {
                                mKind = "2";
                            }
                        }

                        List<ArticleInfo> articles = articleListInfo.getArticles();
                        // On a fresh load the page replaces the list with pinned articles first
                        // and is cached. A load-more page is appended in server order without
                        // sorting.
                        if (startId == null) {
                            mAdapter.setData(sort(articles));
                            if (articles != null) {
                                DataSerializationManager dataManager = new DataSerializationManager(ArticleListActivity.this);
                                // The cast relies on the body's list being an ArrayList.
                                dataManager.saveArticleList(mColumnInfo.getColumnId(), "", (ArrayList<ArticleInfo>) articles);

                                if (articles.size() > 0) {
                                    ColumnNewInfo columnNewInfo = dataManager.getColumnRecord();
                                    if (columnNewInfo == null) {
                                        columnNewInfo = new ColumnNewInfo();
                                    }
                                    // Stores this column's first article id in server order, taken
                                    // before sorting, in the shared column record, creating the
                                    // record when none was saved.
                                    columnNewInfo.updateColumnTypes(mColumnInfo.getColumnId(), "" + articles.get(0).getArticleId());
                                    dataManager.saveColumnRecord(columnNewInfo);
                                }
                            }
                        } else {
                            mAdapter.addData(articles);
                        }

                        // Shows the empty state when the adapter holds nothing after merging,
                        // which can also follow a load-more.
                        if (mAdapter.getCount() == 0) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();
                            mLoadingView.setErrorInfo("暂无内容", "");
                        }

                        // With start id "1" the cursor moves to this page's last article, e.g. ids
                        // 30, 29, 28 give start id "28" while kind stays "1". An empty or missing
                        // page calls setLoadComplete instead.
                        if (articles != null && !articles.isEmpty()) {
                            if ("1".equals(mStartId)) {
                                ArticleInfo articleInfo = articles.get(articles.size() - 1);
                                mStartId = "" + articleInfo.getArticleId();
                            }
                        } else {
                            mSlideRefreshLayout.setLoadComplete();
                        }
                    } else {
                        mSlideRefreshLayout.setLoadComplete();
                    }
                } else {
                    mSlideRefreshLayout.setLoading(false);
                    mSlideRefreshLayout.showLoadingErrorInfo("");
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleInfo item = (ArticleInfo) parent.getItemAtPosition(position);
        if (item != null) {
            // The detail URL carries the article id, type "1" and the current user's token as
            // query parameters.
            Map<String, String> params = new HashMap<>();
            params.put("id", "" + item.getArticleId());
            params.put("type", "1");
            params.put("token", DataManager.getInstance().getUserInfo().getToken());
            String url = UrlUtils.buildWebUrl("https://wx.kindergarten.example/mini/appManage/content.html", params);

            Intent intent = new Intent(this, ArticleH5DetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", item.getArticleTitle());
            intent.putExtra(ArticleH5DetailActivity.EXTRA_KEY_ARTICLE_ITEM, (Parcelable) item);
            intent.putExtra(ArticleH5DetailActivity.EXTRA_KEY_CAN_MANAGE, mColumnInfo.getCanManage());
            intent.putExtra(ArticleH5DetailActivity.EXTRA_COLUMN_OR_CLASS_ID, mColumnInfo.getColumnId());
            // Type 1 matches the type sent to AddArticleActivity from the title bar.
            intent.putExtra(ArticleH5DetailActivity.EXTRA_TYPE, 1);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Final so the dialog's click listener can read it after this method returns.
        final ArticleInfo item = (ArticleInfo) parent.getItemAtPosition(position);
        if (item != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserInfo userInfo = DataManager.getInstance().getUserInfo();
                    // The id is sent as a string, and on success that same string is passed to the
                    // adapter's deleteById.
                    new DeleteArticleTask().execute(userInfo.getToken(), item.getArticleId() + "");
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }

        // Returning true consumes the long press, so the item click does not also open the
        // article.
        return true;
    }

    /**
     * Stable partition: articles whose isTop is "1" come first, then the rest, each group keeping
     * server order, e.g. A(0), B(1), C(0) becomes B, A, C. Null or empty input is returned
     * unchanged, so the caller may receive null.
     */
    private List<ArticleInfo> sort(List<ArticleInfo> articles) {
        if (articles == null || articles.size() == 0) {
            return articles;
        }

        List<ArticleInfo> result = new ArrayList<>();
        for (ArticleInfo articleInfo: articles) {
            if ("1".equals(articleInfo.getIsTop())) {
                result.add(articleInfo);
            }
        }

        for (ArticleInfo articleInfo: articles) {
            if (!"1".equals(articleInfo.getIsTop())) {
                result.add(articleInfo);
            }
        }
        return result;
    }

    class DeleteArticleTask extends AsyncTask<String, Void, BaseHttpResponse> {

        /**
         * Progress dialog shown for the whole request and dismissed in onPostExecute whatever the
         * result.
         */
        Dialog dialog;

        /**
         * Captured in doInBackground so onPostExecute can remove the matching row.
         */
        String articleId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = UiUtils.buildProgressDialog(ArticleListActivity.this, null, "正在删除，请稍后...");
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            String token = params[0];
            articleId = params[1];
            return KindergartenApi.deleteArticleById(token, articleId);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);

            if (dialog != null) {
                dialog.dismiss();
            }

            if (response == null) {
                toastNetworkErr();
            } else {
                if (response.isSuccessful()) {
                    mAdapter.deleteById(articleId);

                    if (mAdapter.getCount() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showErrorView();
                        mLoadingView.setErrorInfo("暂无内容", "");
                    }
                } else {
                    toastMsg(response.getMsg());
                }
            }
        }
    }

    /**
     * Orders articles by id, highest first, e.g. 9 before 4. Explicit comparisons avoid the
     * overflow that subtracting the ids could cause.
     */
    static class ArticleInfoComparator implements Comparator<ArticleInfo> {

        @Override
        public int compare(ArticleInfo lhs, ArticleInfo rhs) {
            int id1 = lhs.getArticleId();
            int id2 = rhs.getArticleId();

            if (id1 > id2) {
                return -1;
            } else if  (id1 == id2) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
