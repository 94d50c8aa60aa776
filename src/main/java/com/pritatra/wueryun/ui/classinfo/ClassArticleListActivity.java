/*
 * Shows one class's article list and lets the user page through it, switch class, open, add and
 * delete articles. onCreate resolves the current class from saved state, the intent, the stored
 * class id or the first class in the list, then builds the title, the class picker and the list.
 * loadArticleList starts a GetArticleListTask whose result replaces or extends the adapter and
 * advances the paging cursor held in mKind and mStartId. The first page is cached per type and
 * class and shown before the network answers. Publish and edit messages from MessageManager reload
 * the first page, and a long press may start a DeleteArticleTask.
 */
package com.pritatra.wueryun.ui.classinfo;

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
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.classinfo.ClassArticleListBody;
import com.pritatra.wueryun.data.entity.classinfo.ClassArticleListResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.data.sp.ClassKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.classinfo.adapter.ClassListAdapter;
import com.pritatra.wueryun.ui.column.adapter.ArticleListAdapter;
import com.pritatra.wueryun.ui.column.article.AddArticleActivity;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.util.StringUtils;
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

public class ClassArticleListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Used as the key for both the intent extra and the saved instance state, so a restored
     * activity reads the same slot it wrote in onSaveInstanceState.
     */
    public final static String EXTRA_KEY_TPE = "type";
    public final static String EXTRA_KEY_CLASS_INFO = "class_info";

    //UI
    private ListView mListView;
    private TitleLayout mTitleLayout;
    private SlideRefreshLayout mSlideRefreshLayout;
    private LoadingView mLoadingView;
    private View mLayoutClassList;
    private ListView mListViewClassList;

    //data
    private int mType;
    private ClassInfo mCurrClass;
    /**
     * Position of mCurrClass inside mClassList, used to preselect the row in the class picker; it
     * stays 0 when the class is not found in the list.
     */
    private int mClassIndex = 0;
    private ArrayList<ClassInfo> mClassList;
    /**
     * Paging cursor: "1" makes the next response replace the adapter data, any other value appends
     * it. It stays null until a response carries a start id.
     */
    private String mKind;
    /**
     * Start id sent with the next page request, taken from the last response body or from the last
     * article of a page.
     */
    private String mStartId;

    //adapter
    private ArticleListAdapter mAdapter;
    private ClassListAdapter mClassAdapter;

    //task
    private GetArticleListTask mGetArticleListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_article_list);

        //get intent data
        Intent intent = getIntent();
        mType = intent.getIntExtra(EXTRA_KEY_TPE, 0);
        mCurrClass = intent.getParcelableExtra(EXTRA_KEY_CLASS_INFO);

        // Saved state wins over the intent, so the class chosen in the picker survives recreation
        // even though the intent still holds the first class.
        if (savedInstanceState != null)
        {
            mType = savedInstanceState.getInt(EXTRA_KEY_TPE);
            mCurrClass = savedInstanceState.getParcelable(EXTRA_KEY_CLASS_INFO);
        }

        DataSerializationManager dataSerializationManager = new DataSerializationManager(this);
        mClassList = dataSerializationManager.getManageClassList();
        // The role string is parsed as an integer, so it must hold digits. Role 3 sees every class
        // from getClassList instead of only the managed ones.
        if(3 == Integer.valueOf(DataManager.getInstance().getUserInfo().getRole())){
            mClassList = dataSerializationManager.getClassList();
        }

        // Fallback order when no class was passed: the stored class id matched against the list,
        // then the first class in the list, then the no-class screen.
        if (mCurrClass == null)
        {
            String classId = AccountKeeper.getClassId(this);
            if (StringUtils.isEmpty(classId))
            {
                if (mClassList != null && mClassList.size() > 0)
                {
                    mCurrClass = mClassList.get(0);
                }
            }
            else
            {
                if (mClassList != null && mClassList.size() > 0)
                {
                    int index = 0;
                    for (ClassInfo classInfo : mClassList)
                    {
                        if (classId.equals(classInfo.getClassId()))
                        {
                            mCurrClass = classInfo;
                            mClassIndex = index;
                            // Writing the id back keeps it stored for the next launch even when
                            // the class came from the stored value.
                            AccountKeeper.saveClassId(this, mCurrClass.getClassId());
                            break;
                        }
                        index++;
                    }
                }

                if (mCurrClass == null)
                {
                    if (mClassList != null && mClassList.size() > 0)
                    {
                        mCurrClass = mClassList.get(0);
                    }
                }
            }

            // No class at all: only the title and loading view are set up and onCreate returns
            // early, so findViews, initViews and the message listener registration never run.
            if (mCurrClass == null)
            {
                mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
                mTitleLayout.setTitle("无班级");
                mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
                    @Override
                    public void onTitleClick(int position) {
                        switch (position){
                            case 0:
                                finish();
                                break;
                            case 1:
                                break;
                        }
                    }
                });
                mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
                mLoadingView.setVisibility(View.VISIBLE);
                int role = Integer.valueOf(DataManager.getInstance().getUserInfo().getRole());
                // Which empty message appears depends only on whether the parsed role equals
                // UserRole.MANAGER.
                if (role == UserRole.MANAGER)
                {
                    mLoadingView.showNoClass();
                }
                else
                {
                    mLoadingView.showNoManageClass();
                }
                return;
            }
        }
        else
        {
            // A class passed in (or restored) is stored as the current class id, and its index is
            // looked up by class id so the picker highlights the right row.
            AccountKeeper.saveClassId(this, mCurrClass.getClassId());
            if (mClassList != null)
            {
                for (int i = 0; i < mClassList.size(); i++)
                {
                    if (mCurrClass.getClassId().equals(mClassList.get(i).getClassId()))
                    {
                        mClassIndex = i;
                        break;
                    }
                }
            }
        }
        findViews();
        initTitle();
        initViews();
        // Runs only after a class has been resolved, so mCurrClass is never null here.
        ClassApi.report(mCurrClass);
        MessageManager.getInstance().registerListener(mOnMessageListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(mOnMessageListener);
        if (mGetArticleListTask != null)
        {
            // Asks the running list task to cancel so its result is not delivered after the
            // activity is gone.
            mGetArticleListTask.cancel(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_KEY_TPE, mType);
        outState.putParcelable(EXTRA_KEY_CLASS_INFO, mCurrClass);
    }

    private void findViews()
    {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mListView = (ListView) findViewById(R.id.ListView_Notice);
        mSlideRefreshLayout = (SlideRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mLayoutClassList = findViewById(R.id.LinearLayout_Album_ClassList);
        mListViewClassList = (ListView) findViewById(R.id.ListView_Album_ClassList);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
    }

    private void initTitle()
    {
        // Title click positions: 0 closes the screen, 1 opens AddArticleActivity for the current
        // class, 2 does nothing, and 3 toggles the class picker.
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
        {

            @Override
            public void onTitleClick(int position)
            {
                switch (position)
                {
                    case 0:
                        finish();
                        break;

                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(ClassArticleListActivity.this, AddArticleActivity.class);
                        intent.putExtra("column_class_id", mCurrClass.getClassId());
                        // mType 0 is sent as type 2 and any other value as type 3, the same
                        // mapping used when opening an article.
                        intent.putExtra("type", mType == 0 ? 2 : 3);
                        intent.putExtra("title", mCurrClass.getClassName());
                        startActivity(intent);
                        break;

                    case 2:
                        break;

                    case 3:
                        // The picker only toggles when there are at least two classes, matching
                        // the condition under which its adapter is created below.
                        if (mClassList != null && mClassList.size() > 1)
                        {
                            if (mLayoutClassList.getVisibility() == View.VISIBLE)
                            {
                                mLayoutClassList.setVisibility(View.GONE);
                            }
                            else
                            {
                                mLayoutClassList.setVisibility(View.VISIBLE);
                            }
                        }
                }
            }
        });

        if (mCurrClass != null)
        {
            mTitleLayout.setTitle(mCurrClass.getClassName());

            // The right label appears only when checkUserAuthority allows adding to this class and
            // list type.
            if (checkUserAuthority())
            {
                mTitleLayout.setRightLabel("新增");
            }
            else
            {
                mTitleLayout.hideRightTitle();
            }
        }
        // With a single class there is nothing to switch to, so no arrow, adapter or item listener
        // is set up.
        if (mClassList != null && mClassList.size() > 1)
        {
            mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);
            mClassAdapter = new ClassListAdapter(this, mClassList);
            mListViewClassList.setAdapter(mClassAdapter);
            mClassAdapter.setSelectedIndex(mClassIndex);
            mLayoutClassList.setVisibility(View.GONE);
            mListViewClassList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    ClassInfo classInfo = (ClassInfo) parent.getItemAtPosition(position);
                    // A reference check, not a class id comparison: it only matches when
                    // mCurrClass is the very same object as the tapped entry, and then the picker
                    // just closes.
                    if (mCurrClass == classInfo)
                    {
                        mLayoutClassList.setVisibility(View.GONE);
                        return;
                    }

                    mClassAdapter.setSelectedIndex(position);
                    mCurrClass = classInfo;
                    // Switching class stores the new id, refreshes the title and its add label,
                    // shows cached articles for that class, and then reloads the first page.
                    AccountKeeper.saveClassId(ClassArticleListActivity.this, mCurrClass.getClassId());
                    mTitleLayout.setTitle(mCurrClass.getClassName());
                    if (checkUserAuthority())
                    {
                        mTitleLayout.setRightLabel("新增");
                    }
                    else
                    {
                        mTitleLayout.hideRightTitle();
                    }

                    mLayoutClassList.setVisibility(View.GONE);

                    DataSerializationManager dataSerializationManager =
                            new DataSerializationManager(ClassArticleListActivity.this);
                    ArrayList<ArticleInfo> articleInfos = dataSerializationManager.getArticleList(mType + "", mCurrClass.getClassId());
                    mAdapter.setData(articleInfos);
                    mSlideRefreshLayout.initLoadingState();
                    // Resetting kind to "1" and the start id to null makes the reload replace the
                    // list instead of appending to the old class's data.
                    mKind = "1";
                    mStartId = null;
                    loadArticleList(mKind, mStartId, null);
                }
            });
        }

        mLayoutClassList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mLayoutClassList.setVisibility(View.GONE);
            }
        });
    }

    private void initViews()
    {
        // The adapter must exist before loadArticleList runs, because onPostExecute writes into
        // it.
        mAdapter = new ArticleListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        if (mCurrClass != null)
        {
            DataSerializationManager dataSerializationManager =
                    new DataSerializationManager(ClassArticleListActivity.this);
            // The cached first page is keyed by the type as text plus the class id; it fills the
            // list until the network answers.
            ArrayList<ArticleInfo> articleList =  dataSerializationManager.getArticleList(mType + "", mCurrClass.getClassId());
            mAdapter.setData(articleList);
        }

        mSlideRefreshLayout.setLoading(true);
        // The first request always asks for kind "1" with no start id, while mKind and mStartId
        // stay null until the response sets them.
        loadArticleList("1", null, null);

        mSlideRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull to refresh resets the cursor so the response replaces the list.
                mSlideRefreshLayout.initLoadingState();
                mKind = "1";
                mStartId = null;
                loadArticleList(mKind, mStartId, null);
            }
        });

        mSlideRefreshLayout.setOnLoadListener(new SlideRefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // Loading more reuses the cursor left by the previous response, so it appends when
                // mKind is not "1".
                loadArticleList(mKind, mStartId, null);
            }
        });
    }

    private void loadArticleList(String kind, String startId, String endId)
    {
        // Without a class there is no id to request, so nothing is loaded.
        if(mCurrClass == null){
            return;
        }
        // Only one list task is kept; the older one is cancelled before the newer one replaces it
        // in the field.
        if (mGetArticleListTask != null)
        {
            mGetArticleListTask.cancel(true);
        }
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        mGetArticleListTask = new GetArticleListTask();
        // Parameter order must match the indexes read in doInBackground: token, class id, kind,
        // start id, end id. Every call shown here passes null as the end id.
        mGetArticleListTask.execute(userInfo.getToken(), mCurrClass.getClassId(), kind, startId, endId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ArticleInfo articleInfo = (ArticleInfo) parent.getItemAtPosition(position);

        if (articleInfo != null)
        {
            // Builds the web page query: article id, token, optional class id, and type/to chosen
            // by mType (0 gives "2"/classNews, otherwise "3"/classTopic).
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", articleInfo.getArticleId()+"");
            params.put("token", DataManager.getInstance().getUserInfo().getToken());
            if (mCurrClass != null)
            {
                params.put("classId", mCurrClass.getClassId());
            }
            if (mType == 0)
            {
                params.put("type", "2");
                params.put("to", "classNews");
            }else {
                params.put("type", "3");
                params.put("to", "classTopic");
            }
            String url = UrlUtils.buildWebUrl("https://wx.school-portal.example/wechatweb/cloudyIndex.jsp", params);

            Intent intent = new Intent(this, ArticleH5DetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", articleInfo.getArticleTitle());
            intent.putExtra("article_item", (Parcelable) articleInfo);
            // can_manager is "1" or "0" from checkEditable, so the detail screen gets the edit
            // right as text.
            intent.putExtra("can_manager", checkEditable(articleInfo)?"1":"0");
            intent.putExtra("column_class_id", mCurrClass.getClassId());
            intent.putExtra("type", mType == 0 ? 2 : 3);
            startActivity(intent);
        }

    }

    private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener()
    {
        @Override
        public void handleMessage(MsgInfo msgInfo)
        {
            // Only publish or edit success messages matter; both reset the cursor and reload the
            // first page so the changed article shows up.
            if (msgInfo.code == MsgConstants.CODE_PUBLISH_ARTICLE_SUCC || msgInfo.code == MsgConstants.CODE_ARTICLE_EDIT_SUCC)
            {
                mSlideRefreshLayout.initLoadingState();
                mKind = "1";
                mStartId = null;
                loadArticleList(mKind, mStartId, null);
            }
        }
    };


    /**
     * True when the class grants manage rights ("1"), or when mType is 1 and the role is "2" or
     * "3". Example: role "2", canManage "0", mType 0 gives false.
     */
    private boolean checkUserAuthority()
    {
        if (mCurrClass == null)
        {
            return false;
        }
        if ("1".equals(mCurrClass.getCanManage()))
        {
            return true;
        }
        else
        {
            if ("3".equals(DataManager.getInstance().getUserInfo().getRole()) && mType == 1)
            {
                return true;
            }
            else if ("2".equals(DataManager.getInstance().getUserInfo().getRole()) && mType == 1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * For mType 0 the edit right follows the class manage flag only. For mType 1 it follows
     * whether the article is owned by the user. Any other type gives false.
     */
    private boolean checkEditable(ArticleInfo articleInfo)
    {
        if (mType == 0)
        {
            if ("1".equals(mCurrClass.getCanManage()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if (mType == 1)
        {
            if ("1".equals(articleInfo.getIsOwner()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Always returns true so the long press counts as handled, even when no dialog is shown.
        ArticleInfo articleInfo = (ArticleInfo) parent.getItemAtPosition(position);

        if (articleInfo == null)
        {
            return true;
        }
        // A class manager may delete any article. Otherwise deletion is offered only for mType 1
        // articles the user owns.
        if ("1".equals(mCurrClass.getCanManage()))
        {
            showDeleteDialog(articleInfo);
        }
        else
        {
            if (mType == 1 && "1".equals(articleInfo.getIsOwner()))
            {
                showDeleteDialog(articleInfo);
            }
        }
        return true;
    }

    private void showDeleteDialog(final ArticleInfo data)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A one-item menu; picking it starts the delete request at once, without a second
        // confirmation.
        builder.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                UserInfo userInfo = DataManager.getInstance().getUserInfo();
                new DeleteArticleTask().execute(userInfo.getToken(), data.getArticleId() + "");
            }
        });
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    class GetArticleListTask extends AsyncTask<String, Void, ClassArticleListResponse>
    {
        /**
         * The request's own class id, kind and ids are kept on the task, so onPostExecute handles
         * the result by what was asked even if mKind or mStartId changed meanwhile.
         */
        private String classId;
        private String kind;
        private String startId;
        private String endId;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Hides any empty or error view left by an earlier load before the new result arrives.
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        protected ClassArticleListResponse doInBackground(String... params)
        {
            ClassArticleListResponse response;

            String token = params[0];
            classId = params[1];
            kind = params[2];
            startId = params[3];
            endId = params[4];

            // mType selects the endpoint: 0 requests the class news list, any other value requests
            // the topic list.
            if (mType == 0)
            {
                response = ClassApi.getClassNewsList(token, classId, kind, startId, endId);
            }
            else
            {
                response = ClassApi.getTopicList(token, classId, kind, startId, endId);
            }

            return response;
        }

        @Override
        protected void onPostExecute(ClassArticleListResponse result)
        {
            super.onPostExecute(result);
            // Stops the pull to refresh spinner, then resets the load-more footer, whichever way
            // the load was started.
            if(mSlideRefreshLayout.isRefreshing()){
                mSlideRefreshLayout.setRefreshing(false);
            }

            mSlideRefreshLayout.initLoadingState();
            mSlideRefreshLayout.setVisibility(View.VISIBLE);
            // A null response is shown as the network error text in the footer; an unsuccessful
            // one shows an empty error text.
            if (result == null)
            {
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo(getString(R.string.network_err_info));
            }
            else if (result.isSuccessful())
            {
                ClassArticleListBody body = result.getBody();
                if (body != null)
                {
                    // A returned start id sets the cursor: "1" keeps kind "1", anything else
                    // switches to kind "2" so the next load appends. Example: start id "57" gives
                    // kind "2" and start id "57".
                    if (body.getStartId() != null)
                    {
                        mStartId = body.getStartId();
                        if ("1".equals(mStartId))
                        {
                            mKind = "1";
                        }
                        else
                        {
                            mKind = "2";
                        }
                    }

                    List<ArticleInfo> articleInfos = body.getArticles();
                    // Kind "1" replaces the list with sorted data and refreshes the cache, while
                    // other kinds append the page unsorted.
                    if ("1".equals(kind))
                    {
                        mAdapter.setData(sort(articleInfos));
                        if(articleInfos != null){
                            DataSerializationManager dataSerializationManager =
                                    new DataSerializationManager(ClassArticleListActivity.this);
                            dataSerializationManager.saveArticleList(mType + "", classId, (ArrayList) articleInfos);
                        }

                        // The max id is taken from the first article in the response order, not
                        // from the sorted list, so a pinned article moved to the top does not
                        // change it.
                        if(articleInfos != null && articleInfos.size() > 0){
                            if (mType == 0)
                            {
                                ClassKeeper.saveMaxClassNewsId(ClassArticleListActivity.this,
                                        mCurrClass.getClassId(), articleInfos.get(0).getArticleId()+"");
                            }
                            else
                            {
                                ClassKeeper.saveMaxTopicId(ClassArticleListActivity.this,
                                        mCurrClass.getClassId(), articleInfos.get(0).getArticleId()+"");
                            }
                        }
                    }
                    else
                    {
                        mAdapter.addData(articleInfos);
                    }

                    // An empty page shows the "no content" view only when the adapter has no rows
                    // at all, so earlier pages stay visible.
                    if (articleInfos == null || articleInfos.isEmpty())
                    {
                        if (mAdapter.getCount() == 0)
                        {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();
                            mLoadingView.setErrorInfo("暂无内容", "");
                        }
                    }
                    else{
                        // When the server answered with start id "1", the cursor becomes the last
                        // article's id. Example: a page ending in id 481 gives start id "481" with
                        // kind still "1".
                        if("1".equals(mStartId)){
                            ArticleInfo last = articleInfos.get(articleInfos.size()-1);
                            mStartId = last.getArticleId()+"";
                        }
                        // A non-empty page returns here, so setLoadComplete is reached only when
                        // the body is null or the page is empty.
                        return;
                    }
                }
                mSlideRefreshLayout.setLoadComplete();
            }
            else
            {
                mSlideRefreshLayout.setLoading(false);
                mSlideRefreshLayout.showLoadingErrorInfo("");
            }
        }
    }

    class DeleteArticleTask extends AsyncTask<String, Void, BaseHttpResponse>
    {
        Dialog dialog;
        String articleId;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The progress dialog is built before the request and dismissed in onPostExecute
            // whatever the result.
            dialog = UiUtils.buildProgressDialog(ClassArticleListActivity.this, null, "正在删除，请稍后...");
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params)
        {
            String token = params[0];
            // Kept on the task so onPostExecute can remove the right row once the server confirms.
            articleId = params[1];
            if (mType == 0)
            {
                // mType picks the delete call the same way the list task picks its endpoint.
                return ClassApi.deleteClassNews(token, articleId);
            }
            else
            {
                return ClassApi.deleteTopic(token, articleId);
            }
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result)
        {
            super.onPostExecute(result);
            if (dialog != null)
            {
                dialog.dismiss();
            }
            if (result == null)
            {
                toastNetworkErr();
            }
            else
            {
                if (result.isSuccessful())
                {
                    // The row is removed locally only after a successful response; a failure shows
                    // the server's message and leaves the list unchanged.
                    mAdapter.deleteById(articleId);
                }
                else
                {
                    toastMsg(result.getMsg());
                }
            }
        }
    }

    /**
     * Moves articles whose top flag is "1" to the front and keeps the original order within each
     * group. Example: A(0), B(1), C(0), D(1) gives B, D, A, C. A null or empty list is returned as
     * it is.
     */
    private List<ArticleInfo> sort(List<ArticleInfo> articleList)
    {
        if(articleList == null || articleList.size() == 0){
            return articleList;
        }

        List<ArticleInfo> topList = new ArrayList<ArticleInfo>();
        for (ArticleInfo article : articleList)
        {
            if("1".equals(article.getIsTop())){
                topList.add(article);
            }
        }
        for (ArticleInfo article : articleList)
        {
            if (!"1".equals(article.getIsTop()))
            {
                topList.add(article);
            }
        }
        return topList;
    }

    /**
     * Orders articles by id, highest first: a larger id compares as smaller, so sorting with it
     * puts id 90 before id 12, and equal ids compare as 0.
     */
    static class ArticleInfoComparator implements Comparator<ArticleInfo>
    {
        @Override
        public int compare(ArticleInfo lhs, ArticleInfo rhs)
        {
            int lId = lhs.getArticleId();
            int rId = rhs.getArticleId();

            if (lId > rId)
            {
                return -1;
            }
            else if (lId == rId)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
    }
}
