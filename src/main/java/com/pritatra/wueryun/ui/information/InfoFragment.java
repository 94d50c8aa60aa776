/*
 * Shows a home-page information feed in a list, first from a copy read from disk in onCreate, then
 * refreshed from the network by LoadInfoPageTask. The task reads the logged-in user's token when
 * it is built and fetches the page through HomeApi. On success it stores the body in
 * mHomePageInfo, saves it to disk and hands it to InfoAdapter through initData. The loading view
 * covers the list only while no page is held, so with cached data a failed refresh leaves the old
 * list showing. The fragment receives messages from onCreate until onDestroy, and a user-login
 * message rebuilds the title bar and rebinds the data.
 */
package com.pritatra.wueryun.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.HomeApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.information.HomePageInformation;
import com.pritatra.wueryun.data.entity.information.HomePageInformationResponse;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.information.adapter.InfoAdapter;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

public class InfoFragment extends BaseFragment implements MessageManager.OnMessageListener{
    private TitleLayout mTitleLayout;
    private RecyclerView mRecyclerView;
    private InfoAdapter mInfoAdapter;
    private LoadingView mLoadingView;
    private HomePageInformation mHomePageInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so handleMessage can run at any point
        // between the two, including before the views exist.
        MessageManager.getInstance().registerListener(this);

        // This is null when nothing has been saved yet, and that null decides whether the loading
        // view or the list is shown while a fetch runs and after it fails.
        mHomePageInfo = new DataSerializationManager(getActivity()).getHomePageInformation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout goes into the inherited mView field before delegating, and whatever
        // BaseFragment.onCreateView returns is passed back unchanged.
        mView = inflater.inflate(R.layout.fragment_information, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
    }

    @Override
    protected void initViews() {
        mTitleLayout.hideLeftTitle();
        mTitleLayout.setTitle("资讯");

        // A logged-in user gets no right-hand title; otherwise it becomes a login label, and only
        // a click with index 1 opens LoginActivity.
        if (DataManager.getInstance().getUserInfo() != null) {
            mTitleLayout.hideRightTitle();
        } else {
            mTitleLayout.setRightLabel(R.string.login);
            mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
                @Override
                public void onTitleClick(int titleIndex) {
                    if (titleIndex == 1) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        mInfoAdapter = new InfoAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mInfoAdapter);

        // Tapping the error state simply starts another fetch.
        mLoadingView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfoPage();
            }
        });

        // Every initViews call starts a fetch, including the one from handleMessage after login,
        // so the new user's token is used.
        loadInfoPage();
    }

    @Override
    protected void initData() {
        // Skipped while no page has been loaded from disk or fetched.
        if (mHomePageInfo != null) {
            mInfoAdapter.set(mHomePageInfo);
        }
    }

    @Override
    public void handleMessage(MsgInfo info) {
        // Only the login code is handled. Rerunning initViews replaces the adapter and starts a
        // new fetch, and initData fills the new adapter with the page already held.
        if (info.code == MsgConstants.CODE_USER_LOGIN) {
            initViews();
            initData();
        }
    }

    private void loadInfoPage() {
        // A new task per call, so the token is read at the moment of each load.
        LoadInfoPageTask task = new LoadInfoPageTask();
        task.execute();
    }

    class LoadInfoPageTask extends AsyncTask<String, Void, HomePageInformationResponse> {
        /**
         * Stays null when no user is logged in and is passed to HomeApi as it is.
         */
        String token;

        public LoadInfoPageTask() {
            UserInfo userInfo = DataManager.getInstance().getUserInfo();
            if (userInfo != null) {
                token = userInfo.getToken();
            }
        }

        @Override
        protected HomePageInformationResponse doInBackground(String... params) {
            return HomeApi.getHomePageInfo(token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With a page already held, the refresh runs silently behind the existing list.
            if (mHomePageInfo == null) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoading();
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                mLoadingView.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(HomePageInformationResponse response) {
            super.onPostExecute(response);
            // The fragment is no longer attached, so views and the activity context are not
            // touched.
            if (getActivity() == null) {
                return;
            }

            // There are three outcomes: a successful response replaces and saves the page; an
            // unsuccessful one shows its message; a null response shows a connection error. The
            // two error states appear only when no page is held. For example, with a cached page
            // and a failed response, the list stays visible and the loading view stays hidden from
            // onPreExecute.
            if (response != null) {
                if (response.isSuccessful()) {
                    mLoadingView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mHomePageInfo = response.getBody();
                    // Saved before rebinding, so the next onCreate starts from this body.
                    new DataSerializationManager(getActivity()).saveHomePageInformation(mHomePageInfo);
                    initData();
                } else {
                    if (mHomePageInfo == null) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showDataError(response.getMsg());
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (mHomePageInfo == null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showServerConnectError();
                    mRecyclerView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
