/*
 * Shows the class home screen: when a user is signed in it shows a banner, a paged column list and
 * a title naming the current class, and otherwise it shows login and register buttons. Cached
 * home-page data and class lists are read from DataSerializationManager first.
 * LoadHomePageClassTask then fetches fresh data, saves it back and picks the current class again
 * through getDefaultClass. mCurClass, mClassList and mClassIndex are shared by the title, the
 * class drop-down list and the column adapter, and the chosen class id is stored with
 * AccountKeeper. A login message rebuilds the screen by calling initViews and then initData.
 */
package com.pritatra.wueryun.ui.classinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.classinfo.HomePageClass;
import com.pritatra.wueryun.data.entity.classinfo.HomePageClassResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.account.RegisterActivity;
import com.pritatra.wueryun.ui.classinfo.adapter.ClassListAdapter;
import com.pritatra.wueryun.ui.host.BannerViewHolder;
import com.pritatra.wueryun.ui.school.adapter.ColumnAdapter;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class ClassFragment extends BaseFragment implements View.OnClickListener, MessageManager.OnMessageListener {

    private TitleLayout mTitleLayout;
    private LoadingView mLoadingView;

    private LinearLayout mContentView;
    private LinearLayout mLlLogin;

    //横幅
    private BannerViewHolder mBannerViewHolder;
    //栏目
    private ViewPager mPagerViewColumn;

    //班级树
    private View mLayoutClassList;//选择班级
    private ListView mListViewClassList;

    /**
     * Last home-page payload, taken from the cache or the network. While it is null, a fetch hides
     * the content behind the loading view and a failed fetch shows an error there.
     */
    private HomePageClass mHomePageClass;

    private ColumnAdapter mColumnAdapter;

    private ClassInfo mCurClass;//当前班级
    /**
     * Position of mCurClass within mClassList, used to mark the selected row of the class
     * drop-down; set by getDefaultClass.
     */
    private int mClassIndex = 0;

    /**
     * Classes offered in the drop-down, reloaded from storage by every getDefaultClass call; the
     * drop-down is enabled only when the list holds more than one entry.
     */
    private ArrayList<ClassInfo> mClassList;
    private ClassListAdapter mClassAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterListener in onDestroy, so the manager stops calling this fragment
        // once it is destroyed.
        MessageManager.getInstance().registerListener(this);

        DataSerializationManager dataSerializationManager = new DataSerializationManager(getActivity());

        // A cached copy lets the first screen render before the network answers.
        mHomePageClass = dataSerializationManager.getHomePageClass();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is stored in mView before the base call, and the fragment uses
        // whatever view that call returns.
        mView = inflater.inflate(R.layout.fragment_class, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the cache and the stored class id on every resume, so the title and the columns
        // follow the latest saved choice.
        if (DataManager.getInstance().getUserInfo() != null) {
            DataSerializationManager id = new DataSerializationManager(getContext());
            mHomePageClass = id.getHomePageClass();
            mCurClass = getDefaultClass();
            if (mCurClass != null) {
                mTitleLayout.setTitle(mCurClass.getClassName());
            }
            if (mCurClass != null) {
                mColumnAdapter.setClassId(mCurClass.getClassId());
            }
        }
    }

    @Override
    protected void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);

        mContentView = (LinearLayout) findViewById(R.id.LinearLayout_Content);
        mLlLogin = (LinearLayout) findViewById(R.id.LinearLayout_Login);

        mBannerViewHolder = new BannerViewHolder(getContext(), findViewById(R.id.layout_banner));
        mPagerViewColumn = (ViewPager) findViewById(R.id.ViewPager_Column);

        mLayoutClassList = findViewById(R.id.LinearLayout_Album_ClassList);
        mListViewClassList = (ListView) findViewById(R.id.ListView_Album_ClassList);
    }

    @Override
    protected void initViews() {
        mTitleLayout.hideLeftTitle();
        mTitleLayout.setTitle("班级");
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                // Index 3 opens or closes the class drop-down; with one class or none it does
                // nothing, so the list never opens without a choice.
                if (index == 3) {
                    //展开或关闭班级选择框
                    if (mClassList != null && mClassList.size() > 1) {
                        if (mLayoutClassList.getVisibility() == View.VISIBLE) {
                            mLayoutClassList.setVisibility(View.GONE);
                        } else {
                            mLayoutClassList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // The signed-in branch builds the content and starts a fetch; the else branch only shows
        // the login prompt and leaves mColumnAdapter null.
        UserInfo userInfo = DataManager.getInstance().getUserInfo();

        if (userInfo != null) {
            mContentView.setVisibility(View.VISIBLE);

            mLlLogin.setVisibility(View.GONE);

            DataSerializationManager id = new DataSerializationManager(getContext());

            if (mHomePageClass == null) {
                mHomePageClass = id.getHomePageClass();
            }

            // Keeps a class that is already chosen when initViews runs again.
            if(mCurClass == null){
                mCurClass = getDefaultClass();
            }
            if (mCurClass != null) {
                mTitleLayout.setTitle(mCurClass.getClassName());
            }

            // Created here, before the setClassId call below and before initData hands it column
            // data.
            mColumnAdapter = new ColumnAdapter(getContext());
            mColumnAdapter.setPage(1);
            mPagerViewColumn.setAdapter(mColumnAdapter);


            //班级
            if (mCurClass != null) {
                mColumnAdapter.setClassId(mCurClass.getClassId());
            }

            //班级树
            if (mClassList != null && mClassList.size() > 1) {
                //显示顶部班级选择下拉按钮
                mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);

                mClassAdapter = new ClassListAdapter(getContext(), mClassList);
                mListViewClassList.setAdapter(mClassAdapter);
                // Highlights the row that getDefaultClass matched.
                mClassAdapter.setSelectedIndex(mClassIndex);
                mLayoutClassList.setVisibility(View.GONE);
                mListViewClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ClassInfo item = (ClassInfo) parent.getItemAtPosition(position);
                        // Compares references, so a match needs the very object held by the
                        // adapter's list; picking the current class only closes the list.
                        if (mCurClass == item) {
                            mLayoutClassList.setVisibility(View.GONE);
                            return;
                        }
                        mClassAdapter.setSelectedIndex(position);
                        mCurClass = item;
                        // Storing the id makes later getDefaultClass calls, such as the one in
                        // onResume, return this class.
                        AccountKeeper.saveClassId(getContext(), mCurClass.getClassId());
                        mTitleLayout.setTitle(mCurClass.getClassName());
                        mColumnAdapter.setClassId(mCurClass.getClassId());
                        mLayoutClassList.setVisibility(View.GONE);
                        ClassApi.report(item);
                    }
                });
            } else {
                mTitleLayout.setTitleImage(0);
                mLayoutClassList.setVisibility(View.GONE);
            }

            // Tapping the area around the list closes the drop-down.
            mLayoutClassList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLayoutClassList.setVisibility(View.GONE);
                }
            });

            mLoadingView.setErrorClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry repeats the fetch for the current class, or with a null id when no
                    // class is known.
                    loadHomePageClass(mCurClass != null ? mCurClass.getClassId() : null);
                }
            });
            loadHomePageClass(mCurClass != null ? mCurClass.getClassId() : null);

        } else {
            mContentView.setVisibility(View.GONE);

            mLlLogin.setVisibility(View.VISIBLE);
            mLlLogin.findViewById(R.id.Button_Login).setOnClickListener(this);
            mLlLogin.findViewById(R.id.Button_Register).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        if (mHomePageClass != null) {
            // Banner and columns come from the cached or just-fetched payload; mColumnAdapter
            // stays null when the user is logged out, hence the check.
            mBannerViewHolder.setData(mHomePageClass.getAppSet());
            if (mColumnAdapter != null) {
                mColumnAdapter.setData(mHomePageClass.getColumnList());
            }
        }
        //上报默认班级
        ClassApi.report(getDefaultClass());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button_Login:
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            case R.id.Button_Register:
                startActivity(new Intent(getContext(), RegisterActivity.class));
                break;
        }
    }

    @Override
    public void handleMessage(MsgInfo msgInfo) {
        // initViews must run before initData so that mColumnAdapter exists when the column data is
        // set.
        switch (msgInfo.code) {
            case MsgConstants.CODE_USER_LOGIN:
                initViews();
                initData();
                break;
        }
    }

    /**
     * Side effects: sets mClassList, re-saves a matched id, and sets mClassIndex on a match or when
     * a stored id falls back to the first class.
     */
    public ClassInfo getDefaultClass() {
        // Example: stored id "B" with list [A, B, C] returns B and sets mClassIndex to 1; stored
        // id "X" returns A with index 0; an empty stored id returns A and leaves mClassIndex
        // unchanged; a null or empty list returns null.
        DataSerializationManager id = new DataSerializationManager(getContext());
        // Non-parent roles start from the classes they can manage.
        mClassList = id.getManageClassList();

        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Parents instead choose among all their classes.
        if (userInfo != null && Integer.valueOf(userInfo.getRole()) == UserRole.PARENT) {
            mClassList = id.getClassList();
        }


        String classId = AccountKeeper.getClassId(getContext());
        if (StringUtils.isEmpty(classId)) {
            if (mClassList != null && mClassList.size() > 0) {
                return mClassList.get(0);
            }
        } else {
            if (mClassList != null && mClassList.size() > 0) {
                int i = 0;
                for (ClassInfo classInfo : mClassList) {
                    if (classId.equals(classInfo.getClassId())) {
                        AccountKeeper.saveClassId(getContext(), classInfo.getClassId());
                        mClassIndex = i;
                        return classInfo;
                    }
                    i++;
                }
                // A stored id that is not in the list falls back to the first class, and the
                // stored id is not overwritten here.
                mClassIndex = 0;
                return mClassList.get(0);
            }
        }
        return null;
    }

    /**
     * Sends the default-class report again, working out the default from storage first.
     */
    public void report() {
        //再次上报
        ClassApi.report(getDefaultClass());
    }

    /**
     * Needs a signed-in user, because the token comes from the current UserInfo; classId may be
     * null.
     */
    void loadHomePageClass(String classId) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadHomePageClassTask().execute(userInfo.getToken(), classId);
    }

    /**
     * Fetches home-page data for a token and a class id on a background thread, then updates the
     * cache and the screen.
     */
    class LoadHomePageClassTask extends AsyncTask<String, Void, HomePageClassResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner hides the content only on a first load; with cached data the old content
            // stays visible during the refresh.
            if (mHomePageClass == null) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoading();
                mContentView.setVisibility(View.INVISIBLE);
            } else {
                mLoadingView.setVisibility(View.INVISIBLE);
                mContentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected HomePageClassResponse doInBackground(String... params) {
            return HomeApi.getHomePageClass(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(HomePageClassResponse response) {
            super.onPostExecute(response);
            // Stops if the fragment lost its activity while the request ran, because the UI and
            // context calls below need one.
            if (getActivity() == null) return;

            if (response == null) {
                // A failure replaces the screen only when there is no cached data left to show.
                if (mHomePageClass == null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showServerConnectError();
                    mContentView.setVisibility(View.INVISIBLE);
                }
            } else if (response.isSuccessful()) {
                mLoadingView.setVisibility(View.INVISIBLE);
                mContentView.setVisibility(View.VISIBLE);

                mHomePageClass = response.getBody();

                // Both the full list and the manageable subset are saved so that getDefaultClass,
                // which reads them back from storage, sees the fresh lists.
                List<ClassInfo> classList = mHomePageClass.getClasses();

                DataSerializationManager id = new DataSerializationManager(getActivity());
                id.saveHomePageClass(mHomePageClass);
                id.saveClassList((ArrayList<ClassInfo>) classList);

                List<ClassInfo> manageList = new ArrayList<ClassInfo>();
                for (ClassInfo classInfo : classList) {
                    // For example, classes flagged "1", "0" and "1" save two manageable classes.
                    if ("1".equals(classInfo.getCanManage())) {
                        manageList.add(classInfo);
                    }
                }
                id.saveManageClassList((ArrayList<ClassInfo>) manageList);

                // Picks the class again from the fresh lists; the saveClassId below also replaces
                // a stored id that no longer matched any class.
                mCurClass = getDefaultClass();
                if (mCurClass != null) {
                    mTitleLayout.setTitle(mCurClass.getClassName());
                    mColumnAdapter.setClassId(mCurClass.getClassId());
                    AccountKeeper.saveClassId(getContext(), mCurClass.getClassId());
                } else {
                    mTitleLayout.setTitle("班级");
                }

                //班级树
                if (mClassList != null && mClassList.size() > 1) {
                    //显示顶部班级选择下拉按钮
                    mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);

                    mClassAdapter = new ClassListAdapter(getContext(), mClassList);
                    mListViewClassList.setAdapter(mClassAdapter);
                    mClassAdapter.setSelectedIndex(mClassIndex);
                    mLayoutClassList.setVisibility(View.GONE);
                    mListViewClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ClassInfo item = (ClassInfo) parent.getItemAtPosition(position);
                            if (mCurClass == item) {
                                mLayoutClassList.setVisibility(View.GONE);
                                return;
                            }
                            mClassAdapter.setSelectedIndex(position);
                            mCurClass = item;
                            AccountKeeper.saveClassId(getContext(), mCurClass.getClassId());
                            mTitleLayout.setTitle(mCurClass.getClassName());
                            mColumnAdapter.setClassId(mCurClass.getClassId());
                            mLayoutClassList.setVisibility(View.GONE);
                            ClassApi.report(item);
                        }
                    });
                } else {
                    mTitleLayout.setTitleImage(0);
                    mLayoutClassList.setVisibility(View.GONE);
                }

                // Applies the new banner and columns and reports the default class.
                initData();
            } else {
                if (mHomePageClass == null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showDataError(response.getMsg());
                    mContentView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
