/*
 * Shows the cloud-office page: a banner and a paged column list for a logged-in user, or login and
 * register buttons otherwise. A cached HomePageCloud is read through DataSerializationManager in
 * onCreate, and it stays the held copy until a reply arrives. LoadHomePageCloudTask then fetches a
 * fresh copy with the user's token, saves it back to the cache and calls initData to fill the
 * views. A login message from MessageManager reruns initViews and initData, which swaps the login
 * panel for the content and starts a load. Whether a copy is held also decides if loading and
 * error states replace the content.
 */
package com.pritatra.wueryun.ui.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.cloudwork.HomePageCloud;
import com.pritatra.wueryun.data.entity.cloudwork.HomePageCloudResponse;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.account.RegisterActivity;
import com.pritatra.wueryun.ui.host.BannerViewHolder;
import com.pritatra.wueryun.ui.school.adapter.ColumnAdapter;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

public class CloudOfficeFragment extends BaseFragment implements View.OnClickListener, MessageManager.OnMessageListener {
    private TitleLayout mTitleLayout;
    private LoadingView mLoadingView;
    private LinearLayout mContentView;
    private LinearLayout mLlLogin;
    private BannerViewHolder mBannerViewHolder;
    private ViewPager mPagerViewColumn;
    private ColumnAdapter mColumnAdapter;

    /**
     * Last known page data, from the cache or the latest successful reply; null means nothing to
     * show yet, which lets the task show its loading and error states instead of keeping old
     * content.
     */
    private HomePageCloud mHomePageCloud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so login messages reach the fragment for its
        // whole lifetime rather than only while its view exists.
        MessageManager.getInstance().registerListener(this);
        DataSerializationManager dataSerializationManager = new DataSerializationManager(getActivity());
        mHomePageCloud = dataSerializationManager.getHomePageCloud();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated into mView instead of being returned here; the value returned
        // comes from BaseFragment's onCreateView.
        mView = inflater.inflate(R.layout.fragment_class, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mContentView = (LinearLayout) findViewById(R.id.LinearLayout_Content);
        mLlLogin = (LinearLayout) findViewById(R.id.LinearLayout_Login);

        mBannerViewHolder = new BannerViewHolder(getContext(), findViewById(R.id.layout_banner));
        mPagerViewColumn = (ViewPager) findViewById(R.id.ViewPager_Column);
    }

    @Override
    protected void initViews() {
        mTitleLayout.hideLeftTitle();
        mTitleLayout.setTitle("云办公");
        // A non-null user from DataManager is the only test for being logged in; it picks the
        // visible panel and guards loadHomePageCloud, which reads the token from that user.
        if (DataManager.getInstance().getUserInfo() != null) {
            mContentView.setVisibility(View.VISIBLE);
            mLlLogin.setVisibility(View.GONE);

            DataSerializationManager dataSerializationManager = new DataSerializationManager(getContext());
            // The cache is read again only when no copy is held yet; an existing copy is kept as
            // it is.
            if (mHomePageCloud == null) {
                mHomePageCloud = dataSerializationManager.getHomePageCloud();
            }
            mColumnAdapter = new ColumnAdapter(getContext());
            mColumnAdapter.setPage(2);
            mPagerViewColumn.setAdapter(mColumnAdapter);

            loadHomePageCloud();
        } else {
            mContentView.setVisibility(View.GONE);
            mLlLogin.setVisibility(View.VISIBLE);
            // Button listeners are set only in the logged-out branch, since only this panel is
            // visible then.
            mLlLogin.findViewById(R.id.Button_Login).setOnClickListener(this);
            mLlLogin.findViewById(R.id.Button_Register).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // Does nothing until some data is held; the column adapter is created only in the
        // logged-in branch of initViews, so for a logged-out user it stays null and only the
        // banner is filled.
        if (mHomePageCloud != null) {
            mBannerViewHolder.setData(mHomePageCloud.getAppSet());
            if (mColumnAdapter != null) {
                mColumnAdapter.setData(mHomePageCloud.getColumnList());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button_Login:
                this.startActivity(new Intent(getContext(), LoginActivity.class));
                break;

            case R.id.Button_Register:
                this.startActivity(new Intent(getContext(), RegisterActivity.class));
                break;
        }
    }

    @Override
    public void handleMessage(MsgInfo msg) {
        switch (msg.code) {
            case MsgConstants.CODE_USER_LOGIN:
                // Rerunning initViews after login switches the panels, builds a new ColumnAdapter
                // and starts a fresh load; initData then fills the views from any held copy before
                // the reply comes.
                initViews();
                initData();
                break;
        }
    }

    void loadHomePageCloud() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The token travels to doInBackground as strings[0]; userInfo must be non-null, which
        // initViews checks before calling here.
        new LoadHomePageCloudTask().execute(userInfo.getToken());
    }

    class LoadHomePageCloudTask extends AsyncTask<String, Void, HomePageCloudResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With a held copy, the old content stays visible during the fetch; without one, the
            // loading view replaces the content.
            if (mHomePageCloud == null) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoading();
                mContentView.setVisibility(View.INVISIBLE);
            } else {
                mLoadingView.setVisibility(View.INVISIBLE);
                mContentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected HomePageCloudResponse doInBackground(String... strings) {
            return HomeApi.getHomePageCloud(strings[0]);
        }

        @Override
        protected void onPostExecute(HomePageCloudResponse response) {
            super.onPostExecute(response);
            // Skips all view and cache work once the fragment has no activity, since the cache
            // write below also needs getActivity.
            if (getActivity() == null) return;

            // A null response means no reply arrived; an unsuccessful one carries a message.
            // Either case changes the screen only when no copy is held, so cached content stays on
            // screen after a failed refresh.
            if (response == null) {
                if (mHomePageCloud == null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showServerConnectError();
                    mContentView.setVisibility(View.INVISIBLE);
                }
            } else if (response.isSuccessful()) {
                mLoadingView.setVisibility(View.INVISIBLE);
                mContentView.setVisibility(View.VISIBLE);
                mHomePageCloud = response.getBody();
                DataSerializationManager dataSerializationManager = new DataSerializationManager(getActivity());
                // Saving the new copy means the next onCreate starts from it.
                dataSerializationManager.saveHomePageCloud(mHomePageCloud);
                initData();
            } else {
                if (mHomePageCloud == null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showDataError(response.getMsg());
                    mContentView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
