/*
 * Lets the user buy a card product. It loads the product, its style options and a shipping-fee
 * table from PayApi on background tasks, then prices the order from the chosen style, the quantity
 * and the picked region. onCreate starts the product and fee loads, and each onResume reloads the
 * purchase history that decides whether the record link shows. Edits, picks, style selections and
 * the quantity buttons all end in updateViews, which clamps the quantity, resolves the shipping
 * fee, redraws the total and sets the buy button's state. Buying posts an order built from the
 * current field state and, on success, opens the payment screen; a pay-result message closes this
 * screen.
 */
package com.pritatra.wueryun.ui.doorcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.AddressPicker;

import com.alibaba.fastjson.JSON;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PayApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.pay.CardMsgInfo;
import com.pritatra.wueryun.data.entity.pay.CardMsgResponse;
import com.pritatra.wueryun.data.entity.pay.DeliverMapInfo;
import com.pritatra.wueryun.data.entity.pay.DeliverMapResponse;
import com.pritatra.wueryun.data.entity.pay.PayExplain;
import com.pritatra.wueryun.data.entity.pay.PayOrder;
import com.pritatra.wueryun.data.entity.pay.PayOrderAddResponse;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfoHistory;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfoHistoryResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.payment.ActivityPay;
import com.pritatra.wueryun.util.AssetsUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as a MessageManager listener from onCreate to onDestroy, and as the click
 * listener for the buy, record, city and quantity views.
 */
public class DoorCardActivity extends BaseActivity implements View.OnClickListener, MessageManager.OnMessageListener {
    /**
     * Intent extra key for the product name shown in the title until the loaded product's name
     * replaces it.
     */
    public static final String PRICE_NAME = "price_name";
    //views
    private TitleLayout mTitleLayout;
    private LinearLayout mLinearLayoutContent;
    private LoadingView mLoadingView;
    private TextView mTextViewCardTitle;
    private TextView mTextViewCardDesc;
    private TextView mTextViewPrice;
    private TextView mTextViewRecord;
    private EditText mEditTextPhone;
    private EditText mEditTextCity;
    private EditText mEditTextAddress;
    private EditText mEditTextCount;
    private TextView mTextViewTotal;
    private TextView mTextViewBuy;
    private ImageButton mButtonDecrease;
    private ImageButton mButtonIncrease;
    private RecyclerView mRecyclerView;
    //data
    private String mCardId;
    /**
     * Unit price of the combination matched in updateCardId, or 0 if its price text does not
     * parse; mCardId holds that combination's id and stays null until a match, which keeps the buy
     * button disabled.
     */
    private float mCardPrice;
    /**
     * Last resolved shipping fee; it is kept as is when no fee table entry matches the current
     * region.
     */
    private float mDeliverFee;
    private float mTotalFee;
    /**
     * Selected names for style numbers 1, 3 and 2 respectively (sNamet holds number 2, sNames
     * number 3), compared against each combination in updateCardId.
     */
    private String sNameo;
    private String sNames;
    private String sNamet;
    /**
     * Parts of the address from the picker; null until the user picks one.
     */
    private String mCity;
    private String mProvince;
    private String mCountry;
    /**
     * Server fee table keyed by "统一", by "province city" or by province name; it starts empty so
     * lookups made before the load simply miss.
     */
    private Map<String, String> mDeliverMap = new HashMap<String, String>();
    /**
     * Fallback fee table keyed by the shortened province name.
     */
    private Map<String, String> mDefaultMap = new HashMap<String, String>();
    //业务数据
    private CardMsgInfo mCardMsg;
    private DoorCardStyleAdapter mAdapter;
    private String mPriceName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_card);

        // Read before initTitle, which uses it in the first title.
        mPriceName=getIntent().getStringExtra(PRICE_NAME);

        // Paired with the unregister in onDestroy.
        MessageManager.getInstance().registerListener(this);

        findViews();
        initTitle();
        initViews();
        // Product info and the fee table load on separate tasks; the history load is left to
        // onResume.
        updateBaseInfo();
        getDeliverList();
    }

    @Override
    protected boolean isNeedCheckLoginInfo() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().unRegisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so orders made from the payment screen show up in
        // the record link.
        getHistoryInfo();
    }

    @Override
    public void handleMessage(MsgInfo msg) {
        // Only a pay result whose arg1 is 1 closes the screen; other messages are ignored.
        if (msg.code == MsgConstants.CODE_PAY_RESULT && msg.arg1 == 1) {
            finish();
        }
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLinearLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mTextViewCardTitle = (TextView) findViewById(R.id.tv_desc_title);
        mTextViewCardDesc = (TextView) findViewById(R.id.tv_desc_content);
        mTextViewPrice = (TextView) findViewById(R.id.tv_price);
        mEditTextCount = (EditText) findViewById(R.id.et_count);
        mEditTextPhone = (EditText) findViewById(R.id.EditText_Phone);
        mEditTextCity = (EditText) findViewById(R.id.et_city);
        mEditTextAddress = (EditText) findViewById(R.id.et_address);
        mTextViewRecord = (TextView) findViewById(R.id.TextView_Buy_Record);
        mTextViewTotal = (TextView) findViewById(R.id.TextView_Total);
        mTextViewBuy = (TextView) findViewById(R.id.TextView_Buy);
        mRecyclerView =(RecyclerView) findViewById(R.id.RecyclerView);

        mButtonDecrease = (ImageButton) findViewById(R.id.Button_Decrease);
        mButtonIncrease = (ImageButton) findViewById(R.id.Button_Increase);

        // Quantity starts at 1; the buy button and record link stay off until updateViews and the
        // history load turn them on.
        mEditTextCount.setText("1");

        mTextViewBuy.setEnabled(false);

        mTextViewRecord.setVisibility(View.GONE);
    }

    private void initTitle() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                // Position 0 is treated as the back action.
                if (position == 0) {
                    finish();
                }
            }
        });

        // Placeholder title from the intent extra; displayBaseInfo replaces it with the product
        // name.
        mTitleLayout.setTitle(mPriceName+"购买");

    }

    private void initViews() {
        mTextViewRecord.setOnClickListener(this);
        mTextViewBuy.setOnClickListener(this);
        mButtonDecrease.setOnClickListener(this);
        mButtonIncrease.setOnClickListener(this);

        // The city field opens the address picker on click rather than taking typed text.
        mEditTextCity.setOnClickListener(this);

        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Defers updateViews by 100 ms on the main thread, so any setText it does on the count
            // field happens outside this callback. Such a setText fires the watcher again, and the
            // second pass finds the count already in range and leaves the field alone.
            public void afterTextChanged(Editable editable) {
                mEditTextCount.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateViews();
                    }
                }, 100);
            }
        };

        // The same watcher serves all four fields, so any edit recomputes the total and the button
        // state.
        mEditTextCity.addTextChangedListener(watcher);
        mEditTextCount.addTextChangedListener(watcher);
        mEditTextAddress.addTextChangedListener(watcher);
        mEditTextPhone.addTextChangedListener(watcher);

        mAdapter = new DoorCardStyleAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnSelectedListener(new DoorCardStyleAdapter.OnCardSelectedListener() {
            @Override
            public void onSelectedChanged(CardMsgInfo.Style style, String name) {
                // The style number picks which of the three name fields is set; numbers other than
                // 1 to 3 change none, though the card id is still re-matched.
                if ("1".equals(style.getNo())) {
                    sNameo = name;
                } else if ("2".equals(style.getNo())) {
                    sNamet = name;
                } else if ("3".equals(style.getNo())) {
                    sNames = name;
                }

                updateCardId();
            }
        });
    }

    private void updateViews() {
        //更新数量值
        String num = mEditTextCount.getText().toString();
        // An empty field counts as 0, which the clamp below lifts to 1.
        int count = Integer.valueOf(StringUtils.isEmpty(num) ? "0" : num);

        // Clamps to 1..9999 and writes the clamped value back; for example, pressing increase at
        // 9999 gives 10000, which becomes 9999 here.
        if (count < 1) {
            count = 1;
            mEditTextCount.setText("" + count);
        } else if (count > 9999) {
            count = 9999;
            mEditTextCount.setText("" + count);
        }

        // Everything below needs the loaded product; before it arrives only the quantity is
        // clamped.
        if (mCardMsg != null) {
            //默认单价
            float price = Float.valueOf(mCardPrice);
            //地址处理（缩小范围）
            String province = mProvince;
            // Shortens the picked province to the key form used by the fallback table, e.g. "浙江省"
            // becomes "浙江" and "北京市" becomes "北京", while names starting with "内蒙古" or one of the
            // other listed prefixes are cut to that prefix.
            if (province != null) {
                if (province.endsWith("省")) {
                    province = province.substring(0, province.lastIndexOf("省"));
                } else if (province.endsWith("市")) {
                    province = province.substring(0, province.lastIndexOf("市"));
                } else if (province.startsWith("内蒙古")) {
                    province = "内蒙古";
                } else if (province.startsWith("广西")) {
                    province = "广西";
                } else if (province.startsWith("西藏")) {
                    province = "西藏";
                } else if (province.startsWith("宁夏")) {
                    province = "宁夏";
                } else if (province.startsWith("香港")) {
                    province = "香港";
                } else if (province.startsWith("澳门")) {
                    province = "澳门";
                } else if (province.startsWith("新疆")) {
                    province = "新疆";
                }
            }

            //运费
            String money = mDeliverMap.get("统一");
            // Lookup order: a "统一" entry wins over all, then the exact "province city" key joined
            // by a space, then the full province, then the shortened province, and finally the
            // fallback table by shortened province.
            if (money == null) {
                money = mDeliverMap.get(mProvince + " "+mCity);
            }
            if (money == null) {
                money = mDeliverMap.get(mProvince);
            }
            if (money == null) {
                money = mDeliverMap.get(province);
            }
            if (money == null) {
                money = mDefaultMap.get(province);
            }
            // With no match, the fee from an earlier lookup (0 at first) stays in use.
            if (money != null) {
                mDeliverFee = Float.valueOf(money);
            }

            //计算结果
            mTotalFee = price * count+mDeliverFee;
            // For example, price 12.5, count 3 and fee 8 give 45.5, shown as "45.50" with a fee of
            // "8.00".
            String totalText = new DecimalFormat("0.00").format(mTotalFee);
            String deliverText = new DecimalFormat("0.00").format(mDeliverFee);
            String totalHint=String.format("总计:%1$s元（含运费%2$s元）" , totalText,deliverText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            SpannableString spannableString = new SpannableString(totalHint);
            // Colors only the total amount red: the span starts right after the "总计:" prefix and
            // runs for the length of the formatted total.
            spannableString.setSpan(foregroundColorSpan, "总计:".length(), "总计:".length() + totalText.length(), 0);
            mTextViewTotal.setText(spannableString);
            //按钮状态
            String phone=mEditTextPhone.getText().toString();
            // Buying needs a picked province, a phone number and a matched combination; the
            // address text is not checked.
            mTextViewBuy.setEnabled(!(count <= 0 || StringUtils.isEmpty(mProvince)|| StringUtils.isEmpty(phone)|| mCardId==null));

            // Shows the bare number, replacing the "¥...元" text set by displayBaseInfo.
            mTextViewPrice.setText(""+price);

        }
    }

    private void updateCardId() {
        // Needs mCardMsg loaded. The loop does not stop at the first match, so if several
        // combinations match all three names, the last one sets the id and price; with no match,
        // the previous id and price stay.
        for (CardMsgInfo.ListSon son : mCardMsg.getListsons()) {
            if (!StringUtils.isEqual(son.sNameo,sNameo)) {
                continue;
            }
            if (!StringUtils.isEqual(son.sNames,sNames)) {
                continue;
            }
            if (!StringUtils.isEqual(son.sNamet,sNamet)) {
                continue;
            }

            mCardId = son.getId();

            // Unparseable price text falls back to 0 rather than aborting the selection.
            try {
                mCardPrice = Float.valueOf(son.getPrice());
            } catch (Throwable e) {
                mCardPrice = 0;
            }
        }

        // Recomputes the total and the buy button for the new id and price.
        updateViews();
    }

    private void updateBaseInfo() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Uses the current user's token from DataManager; the result lands in
        // GetBaseInfoTask.onPostExecute.
        new GetBaseInfoTask().execute(userInfo.getToken());
    }

    private void displayBaseInfo() {
        // Does nothing until the product has loaded.
        if (mCardMsg == null) {
            return;
        }

        // Runs updateViews first, so the price text set below is what shows until the next
        // recompute.
        updateViews();

        mTitleLayout.setTitle(mCardMsg.getGoodsName() + "购买");
        mTextViewCardTitle.setText(mCardMsg.getGoodsName() + "购买须知");
        mTextViewCardDesc.setText(mCardMsg.getDescribe());
        mTextViewPrice.setText("¥" + mCardPrice + "元");

        // createContents is called before the styles go to the adapter, which then reports
        // selections through the listener set in initViews.
        mCardMsg.createContents();
        mAdapter.setStyles(mCardMsg.getLists());
    }

    private void getDeliverList() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new GetDeliverList().execute(userInfo.getToken());
    }

    private void selectAddress() {
        // These defaults are only passed to the picker. The fields stay unset until an address
        // is picked.
        String selProvince = mProvince;
        String selCity = mCity;
        String selCountry = mCountry;
        if (selProvince == null) {
            selProvince = "浙江";
            selCity = "杭州";
            selCountry = "西湖";
        }

        ArrayList<AddressPicker.Province> list = new ArrayList<AddressPicker.Province>();
        // The region list is read from the city.json asset and parsed into picker provinces each
        // time the picker opens.
        list.addAll(JSON.parseArray(AssetsUtils.readText(this, "city.json"), AddressPicker.Province.class));
        AddressPicker picker = new AddressPicker(this, list);
        picker.setAnimationStyle(R.style.Animation_CustomPopup);
        picker.setTextSize(13);
        picker.setTextColor(ContextCompat.getColor(this, R.color.color_primary));
        picker.setSelectedItem(selProvince, selCity, selCountry);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {
                // Stores the picked parts, shows them joined without separators, and recomputes
                // the fee for the new region.
                mProvince = province;
                mCity = city;
                mCountry = county;

                mEditTextCity.setText(province+city+county);

                updateViews();
            }
        });
        picker.show();
    }

    private void onOrder() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Ordering goes through PayExplainTask, which builds the order from the field values at
        // the time it runs.
        new PayExplainTask().execute(userInfo.getToken());
    }

    private void gotoPay(PayOrder payOrder) {
        Intent intent = new Intent(this, ActivityPay.class);
        // The payment screen receives the server order under the "PayOrder" key.
        intent.putExtra("PayOrder", payOrder);

        startActivity(intent);
    }

    void getHistoryInfo() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new GetPayOrderHistoryTask().execute(userInfo.getToken());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TextView_Buy_Record:
                // The tag holds the history list set by GetPayOrderHistoryTask, and the link is
                // only visible after that task set it; the list is copied into an ArrayList for
                // the intent extra.
                List payOrderInfos = (List) mTextViewRecord.getTag();
                Intent intent = new Intent(this, DoorCardRecordActivity.class);
                intent.putExtra("payOrderInfos", new ArrayList(payOrderInfos));
                startActivity(intent);
                break;
            case R.id.TextView_Buy:
                onOrder();
                break;
            case R.id.et_city:
                selectAddress();
                break;
            case R.id.Button_Increase: {
                String num = mEditTextCount.getText().toString();
                // Adds one and relies on updateViews to cap the result at 9999.
                int count = Integer.valueOf(num);
                ++count;

                mEditTextCount.setText("" + count);

                updateViews();
                break;
            }
            case R.id.Button_Decrease: {
                String num = mEditTextCount.getText().toString();
                int count = Integer.valueOf(num);
                // May drop to 0; updateViews then resets it to 1.
                --count;
                mEditTextCount.setText("" + count);

                updateViews();
                break;
            }
        }
    }

    class GetBaseInfoTask extends AsyncTask<String, Void, CardMsgResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the content behind the loading view until the product arrives.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
            mLinearLayoutContent.setVisibility(View.GONE);
        }

        @Override
        protected CardMsgResponse doInBackground(String... params) {
            return PayApi.getCardMsg(params[0]);
        }

        @Override
        protected void onPostExecute(CardMsgResponse response) {
            super.onPostExecute(response);
            // A null response is shown as a network failure; a response that is not successful
            // shows the server message as a data error.
            if (response == null) {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showNoNetwork();
                return;
            }

            if (response.isSuccessful()) {
                mLinearLayoutContent.setVisibility(View.VISIBLE);
                // mCardMsg is set before displayBaseInfo, which returns early while it is null.
                mCardMsg = response.getBody();
                displayBaseInfo();

                mLoadingView.setVisibility(View.GONE);
                mLinearLayoutContent.setVisibility(View.VISIBLE);
            } else {
                if (mLoadingView.getVisibility() != View.VISIBLE) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                mLoadingView.showDataError(response.getMsg());
            }
        }
    }

    class PayExplainTask extends AsyncTask<String, Void, PayOrderAddResponse> {
        @Override
        protected PayOrderAddResponse doInBackground(String... params) {
            //产生订单
            String token = params[0];

            //组织数据
            PayExplain payExplain = new PayExplain();
            // Order fields come from the loaded product and the current view and price state; the
            // address is the picked region text followed by the typed address, and money values
            // pass through StringUtils.priceOfYuan.
            payExplain.setExplainId(mCardMsg.getId());
            payExplain.setAddress(mEditTextCity.getText().toString()+mEditTextAddress.getText().toString());
            payExplain.setFreight(StringUtils.priceOfYuan(mDeliverFee));
            payExplain.setUnivalent(StringUtils.priceOfYuan(mCardPrice));
            payExplain.setAllPay(StringUtils.priceOfYuan(mTotalFee));
            // Quantity is sent as the field's text, already clamped by updateViews.
            payExplain.setNum(mEditTextCount.getText().toString());
            payExplain.setPhone(mEditTextPhone.getText().toString());
            payExplain.setPriceName(mCardMsg.getGoodsName());
            payExplain.setPayName(mCardMsg.getDescribe());
            payExplain.setGoodsName(mCardMsg.getGoodsName());
            payExplain.setChooseId(mCardId);

            // The response carries the created order used for payment.
            return PayApi.addPayOrderInfo(token, payExplain);
        }

        @Override
        protected void onPostExecute(PayOrderAddResponse response) {
            super.onPostExecute(response);
            // A missing response or a missing order body gives a generic failure toast; a rejected
            // request shows the server message.
            if (response != null) {
                if (response.isSuccessful()) {
                    PayOrder payOrder = response.getBody();
                    if (payOrder != null) {
                        gotoPay(payOrder);
                    } else {
                        toastMsg("下单失败，请重试！");
                    }
                } else {
                    toastMsg(response.getMsg());
                }
            } else {
                toastMsg("下单失败，请重试！");
            }
        }
    }

    class GetDeliverList extends AsyncTask<String, Void, DeliverMapResponse> {
        @Override
        protected DeliverMapResponse doInBackground(String... params) {
            return PayApi.getPayDeliverMap(params[0]);
        }

        @Override
        protected void onPostExecute(DeliverMapResponse response) {
            super.onPostExecute(response);
            DeliverMapInfo info;
            if (response != null) {
                if (response.isSuccessful()) {
                    info = response.getBody();
                    if (info != null) {
                        // Replaces both tables with the server's; a null table becomes an empty
                        // map, so updateViews lookups never hit a null table. On failure the
                        // starting empty tables remain. The new fees show on the next updateViews
                        // call, since none is made here.
                        mDeliverMap = info.getMap();
                        mDefaultMap=info.getDefaultMap();
                        if (mDeliverMap == null) {
                            mDeliverMap = new HashMap<String, String>();
                        }
                        if (mDefaultMap==null) {
                            mDefaultMap=new HashMap<String, String>();
                        }
                    }
                }
            }
        }
    }

    class GetPayOrderHistoryTask extends AsyncTask<String, Void, PayOrderInfoHistoryResponse> {
        @Override
        protected PayOrderInfoHistoryResponse doInBackground(String... params) {
            return PayApi.getPayOrderInfoHistory(params[0]);
        }

        @Override
        protected void onPostExecute(PayOrderInfoHistoryResponse response) {
            super.onPostExecute(response);

            PayOrderInfoHistory info;
            if (response != null) {
                if (response.isSuccessful()) {
                    info = response.getBody();
                    if (info != null) {
                        // The record link shows only for a non-empty history, with the list kept
                        // as its tag for onClick.
                        if (info.getHpList() != null && info.getHpList().size() > 0) {
                            mTextViewRecord.setVisibility(View.VISIBLE);
                            mTextViewRecord.setTag(info.getHpList());
                            return;
                        }
                    }
                }
            }

            // Any failure, null body or empty list hides the link.
            mTextViewRecord.setVisibility(View.GONE);
        }
    }
}
