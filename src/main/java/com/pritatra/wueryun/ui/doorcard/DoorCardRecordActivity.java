/*
 * Shows the user's purchase history of orders in a list backed by DoorCardAdapter. Orders passed
 * in the intent under KEY_PAYORFERINFOS, or restored from saved state, are shown directly; when
 * there are none it fetches the history from the server with the user's token and shows loading,
 * no-network or data-error states in a LoadingView. Between onCreate and onDestroy it listens on
 * MessageManager for payment results, closing on a result code of 1 and redrawing the list
 * otherwise.
 */
package com.pritatra.wueryun.ui.doorcard;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PayApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfo;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfoHistory;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfoHistoryResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;

public class DoorCardRecordActivity extends BaseActivity implements MessageManager.OnMessageListener{

    /**
     * Key shared by the launching intent's extra and the saved-state bundle.
     */
    public static final String KEY_PAYORFERINFOS = "payOrderInfos";

    private TitleLayout mTitleLayout;
    private ListView mListView;
    private LoadingView mLoadingView;
    private DoorCardAdapter mAdapter;

    /**
     * Holds only the passed-in or restored list; orders fetched from the server go straight to the
     * adapter and are not stored here, so saved state keeps this list and a recreated screen
     * without one fetches again.
     */
    private ArrayList<PayOrderInfo> payOrderInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_card_list);
        payOrderInfos = getIntent().getParcelableArrayListExtra(KEY_PAYORFERINFOS);

        // Saved state takes precedence over the intent extra when the activity is recreated.
        if (savedInstanceState != null){
            payOrderInfos = savedInstanceState.getParcelableArrayList(KEY_PAYORFERINFOS);
        }

        // Views must be looked up before initTitle and initViews use them.
        findViews();
        initTitle();
        initViews();

        // Paired with the unregister in onDestroy so the manager stops calling back into a
        // destroyed activity.
        MessageManager.getInstance().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_PAYORFERINFOS,payOrderInfos);
    }

    @Override
    public void handleMessage(MsgInfo msgInfo) {
        if (msgInfo.code == MsgConstants.CODE_PAY_RESULT){
            int code = msgInfo.arg1;
            // An arg1 of 1 closes the history screen; any other payment result keeps it open.
            if (code == 1){
                finish();
            }else{
                //刷新界面
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void findViews(){
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mListView = (ListView) findViewById(R.id.ListView_Record_List);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
    }

    private void initTitle(){
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int what) {
                // A what of 0 is handled as the back action; other values are ignored.
                if (what == 0){
                    finish();
                }
            }
        });
        mTitleLayout.setTitle("购买记录");
    }

    private void initViews(){
        mAdapter = new DoorCardAdapter(this);
        mListView.setAdapter(mAdapter);

        //如果从上个页面传递过来了订单信息，则直接显示
        if (payOrderInfos != null && payOrderInfos.size() > 0){
            mListView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mAdapter.set(payOrderInfos);
        }else{
            mListView.setVisibility(View.GONE);
            updateHistoryInfo();
        }
    }

    void updateHistoryInfo(){
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The token comes from the user held by DataManager and is read as params[0] in the task.
        new GetPayOrderHistoryTask().execute(userInfo.getToken());
    }

    @Override
    protected boolean isNeedCheckLoginInfo() {
        return true;
    }

    class GetPayOrderHistoryTask extends AsyncTask<String, Void, PayOrderInfoHistoryResponse>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected PayOrderInfoHistoryResponse doInBackground(String... params) {
            return PayApi.getPayOrderInfoHistory(params[0]);
        }

        @Override
        protected void onPostExecute(PayOrderInfoHistoryResponse payOrderInfoHistoryResponse) {
            super.onPostExecute(payOrderInfoHistoryResponse);

            // Three outcomes: null shows the no-network state, success shows the list, and a
            // server failure shows its message; the loading view is made visible first in the two
            // error cases.
            if (payOrderInfoHistoryResponse == null){
                if (mLoadingView.getVisibility() != View.VISIBLE){
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
            }else if (payOrderInfoHistoryResponse.isSuccessful()){
                PayOrderInfoHistory payOrderInfoHistory = payOrderInfoHistoryResponse.getBody();
                // The body's list replaces the adapter's data; a null list there shows zero rows.
                mAdapter.set(payOrderInfoHistory.getHpList());
                mLoadingView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }else{
                if (mLoadingView.getVisibility() != View.VISIBLE){
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(payOrderInfoHistoryResponse.getMsg());
            }
        }
    }
}
