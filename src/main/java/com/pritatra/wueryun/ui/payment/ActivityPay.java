/*
 * Runs a checkout screen where the user picks Alipay or WeChat and pays either one order or a
 * bundle of pending payments passed in by the launching Intent. onCreate reads a PayOrder, a
 * PayOrderInfo or a PaymentInfo list, in that priority, and flattens the first one present into
 * paymentId, payName, orderFee and orderNum, which both order tasks send to PayApi. Tapping pay
 * starts an order task with the user's token. Its result either runs the Alipay PayTask on a new
 * thread or sends a WeChat PayReq. A successful Alipay result is broadcast through MessageManager
 * as CODE_PAY_RESULT with arg1 1, and this activity's own handleMessage shows a toast and
 * finishes.
 */
package com.pritatra.wueryun.ui.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PayApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.pay.PayOrder;
import com.pritatra.wueryun.data.entity.pay.PayOrderAli;
import com.pritatra.wueryun.data.entity.pay.PayOrderAliResponse;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfo;
import com.pritatra.wueryun.data.entity.pay.PayOrderWechat;
import com.pritatra.wueryun.data.entity.pay.PayOrderWechatResponse;
import com.pritatra.wueryun.data.entity.pay.PaymentInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

public class ActivityPay extends BaseActivity implements MessageManager.OnMessageListener {
    /**
     * These keys serve both as Intent extra names and as saved-state keys; PaymentManager puts its
     * selection under KEY_PAYMENTS.
     */
    public static final String KEY_PAYORDER = "PayOrder";
    public static final String KEY_PAYORDERINFO = "PayOrderInfo";
    public static final String KEY_PAYMENTS = "Payments";

    private PayOrder payOrder;
    private PayOrderInfo payOrderInfo;
    private ArrayList<PaymentInfo> paymentInfos;
    /**
     * These four fields are derived in onCreate and read by both doInBackground methods on a
     * worker thread. They are not saved; they are rebuilt from the saved parcelables on
     * re-creation.
     */
    private String paymentId;
    private String payName;
    private String orderFee;
    private String orderNum;

    private TitleLayout titleLayout;
    private TextView tv_alipay;
    private TextView tv_wechat;
    private TextView tv_pay;
    private IWXAPI api;
    private Handler handler;
    /**
     * Set in onDestroy so that an order task finishing later returns before touching its dialog or
     * showing a toast.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Created on the main thread, so runnables posted from the Alipay thread run on the UI
        // thread.
        handler = new Handler();

        payOrder = getIntent().getParcelableExtra(KEY_PAYORDER);
        payOrderInfo = getIntent().getParcelableExtra(KEY_PAYORDERINFO);
        paymentInfos = getIntent().getParcelableArrayListExtra(KEY_PAYMENTS);

        // On re-creation the saved copies replace the Intent extras. onSaveInstanceState always
        // writes all three keys, so a saved null also clears the value read from the Intent.
        if (savedInstanceState != null) {
            payOrder = savedInstanceState.getParcelable(KEY_PAYORDER);
            payOrderInfo = savedInstanceState.getParcelable(KEY_PAYORDERINFO);
            paymentInfos = savedInstanceState.getParcelableArrayList(KEY_PAYMENTS);
        }

        // Registration has to happen before any payment, so that the CODE_PAY_RESULT message sent
        // by alipay() reaches handleMessage.
        MessageManager.getInstance().registerListener(this);

        titleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
        titleLayout.setTitle("在线支付");
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int buttonId) {
                // Only button id 0 closes the screen; other ids are ignored.
                if (buttonId == 0) {
                    finish();
                }
            }
        });

        tv_alipay = (TextView)findViewById(R.id.tv_alipay);
        tv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two method buttons act as a radio pair: each click selects one and clears
                // the other.
                tv_alipay.setSelected(true);
                tv_wechat.setSelected(false);
            }
        });

        tv_wechat = (TextView)findViewById(R.id.tv_wechat);
        tv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_alipay.setSelected(false);
                tv_wechat.setSelected(true);
            }
        });

        tv_pay = (TextView)findViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_alipay.isSelected()) {
                    onAlipay();
                }else {
                    onWechatPay();
                }
            }
        });

        tv_alipay.setSelected(true);
        tv_wechat.setSelected(false);

        // Priority is PayOrder, then PayOrderInfo, then a non-empty list. If none of them is
        // present, the four order fields stay null and the pay button keeps its layout text.
        if (payOrder != null) {
            tv_pay.setText("确认支付¥" + payOrder.getPrice());
            paymentId = payOrder.getId();
            payName = payOrder.getPriceName();
            orderFee = payOrder.getPrice();
            orderNum = payOrder.getOrderNum();
        }else if (payOrderInfo != null) {
            tv_pay.setText("确认支付¥" + payOrderInfo.getPrice());
            paymentId = payOrderInfo.getId();
            payName = payOrderInfo.getPriceName();
            orderFee = payOrderInfo.getPrice();
            orderNum = payOrderInfo.getOrderNum();
        }else if (paymentInfos != null && paymentInfos.size() > 0){
            // Spend values are in hundredths and are divided by 100. For example, spends "1500"
            // and "250" give 17.5, and ids a and b build "a,b," before trimming. A bundle has no
            // order number, so orderNum is null.
            float price = 0;
            paymentId = "";
            payName = "";
            orderFee = "";
            for (PaymentInfo info : paymentInfos) {
                price += Float.valueOf(info.getSpend()) / 100f;
                paymentId += info.getId() + ",";
                payName += info.getPayname() + ",";
            }

            // The same formatted total is displayed and sent as orderFee.
            tv_pay.setText("确认支付¥" + StringUtils.priceOfYuan(price));
            orderFee = StringUtils.priceOfYuan(price);
            orderNum = null;
            // The loop appends a comma after every item, so a non-empty list always leaves one
            // trailing comma to strip from paymentId and from payName.
            if (paymentId.endsWith(",")) {
                paymentId = paymentId.substring(0, paymentId.lastIndexOf(","));
            }

            if (payName.endsWith(",")) {
                payName = payName.substring(0, payName.lastIndexOf(","));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PAYORDER, payOrder);
        outState.putParcelable(KEY_PAYORDERINFO, payOrderInfo);
        outState.putParcelableArrayList(KEY_PAYMENTS, paymentInfos);
    }

    @Override
    protected boolean isNeedCheckLoginInfo() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The flag is set before anything else, so any task completing after this point skips its
        // UI work.
        destroyed = true;
        // api is non-null only after wechatPay has run.
        if (api != null) {
            api.unregisterApp();
        }
        MessageManager.getInstance().unRegisterListener(this);
        super.onDestroy();
    }

    @Override
    public void handleMessage(MsgInfo msgInfo) {
        // 24: payment result message
        if (msgInfo.code == MsgConstants.CODE_PAY_RESULT) {
            // An arg1 of 1 means success and closes the screen. Any other value shows a failure
            // toast and leaves the screen open for another try.
            if (msgInfo.arg1 == 1){
                toastMsg("支付成功！");
                finish();
            }else {
                toastMsg("支付失败！");
            }
        }
    }

    private void onAlipay() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The token is the task's only parameter; the other order fields are read from the
        // activity.
        new AliPayOrderTask().execute(userInfo.getToken());
    }

    /**
     * payV2 blocks until the user completes or leaves the Alipay flow, so it runs on its own
     * thread. The outcome is wrapped in PayResult and posted back to the main thread after 100 ms.
     * On success, the message sent here makes handleMessage show a second toast and finish the
     * activity.
     */
    private void alipay(PayOrderAli orderInfo) {
        final String strCode = orderInfo.getStrCode();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ActivityPay.this);
                Map<String, String> result = alipay.payV2(strCode, true);
                Log.i("msp", result.toString());
                final PayResult payResult = new PayResult(result);
                // Posting through the handler moves the toast and the broadcast off the payment
                // thread and onto the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (payResult.isSuccess()) {
                            toastMsg("支付成功！");
                            MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_PAY_RESULT);
                            msgInfo.arg1 = 1;
                            MessageManager.getInstance().sendMessage(msgInfo);
                        }else {
                            toastMsg("支付失败！");
                        }
                    }
                }, 100);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shows a progress dialog, requests a server-signed Alipay order off the main thread, and
     * hands the order's body to alipay(). A null response shows the network error hint. A non-null
     * response with a null body only closes the dialog.
     */
    class AliPayOrderTask extends AsyncTask<String, Void, PayOrderAliResponse> {
        private Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(ActivityPay.this, null, "正在下单中......");
            dialog.show();
        }

        @Override
        protected void onPostExecute(PayOrderAliResponse payOrderAliResponse) {
            super.onPostExecute(payOrderAliResponse);
            if (destroyed) {
                return;
            }
            dialog.dismiss();
            if (payOrderAliResponse != null) {
                PayOrderAli payOrderAli = payOrderAliResponse.getBody();
                if (payOrderAli != null) {
                    alipay(payOrderAli);
                }
            }else {
                toastMsg(getString(R.string.network_error_hint1));
            }
        }

        @Override
        protected PayOrderAliResponse doInBackground(String... params) {
            return PayApi.getAliOrderInfo(params[0], paymentId, orderFee, orderNum, payName);
        }
    }

    /**
     * WeChat counterpart of onAlipay, also passing only the token.
     */
    private void onWechatPay() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new WechatOrderTask().execute(userInfo.getToken());
    }

    /**
     * The PayReq is filled entirely from the server-issued order fields plus the app id registered
     * just above. api is kept so that onDestroy can unregister it. sendReq only reports whether
     * the request was handed to WeChat; the payment outcome is not received in this method.
     */
    private void wechatPay(PayOrderWechat orderInfo) {
        if (orderInfo == null) {
            toastMsg("充值失败，请重试！");
            return;
        }

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = orderInfo.getPartnerid();
        request.prepayId = orderInfo.getPrepayid();
        request.packageValue = orderInfo.getPackAge();
        request.nonceStr = orderInfo.getNoncestr();
        request.timeStamp = orderInfo.getTimestamp();
        request.sign = orderInfo.getSign();
        request.options = new PayReq.Options();

        boolean send = api.sendReq(request);
        if (!send) {
            //调起微信失败
            toastMsg("调用微信失败，请重试！");
        }
    }

    /**
     * Mirrors AliPayOrderTask: a dialog before the request, nothing done after onDestroy, a
     * network hint on a null response, and wechatPay only when the body is non-null.
     */
    class WechatOrderTask extends AsyncTask<String, Void, PayOrderWechatResponse> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(ActivityPay.this, null, "正在下单中......");
            dialog.show();
        }

        @Override
        protected void onPostExecute(PayOrderWechatResponse payOrderWechatResponse) {
            super.onPostExecute(payOrderWechatResponse);
            if (destroyed) {
                return;
            }
            dialog.dismiss();
            if (payOrderWechatResponse != null) {
                PayOrderWechat payOrderWechat = payOrderWechatResponse.getBody();
                if (payOrderWechat != null) {
                    wechatPay(payOrderWechat);
                }
            }else {
                toastMsg(getString(R.string.network_error_hint1));
            }
        }

        @Override
        protected PayOrderWechatResponse doInBackground(String... params) {
            return PayApi.getWechatOrderInfo(params[0], paymentId, orderFee, orderNum, payName);
        }
    }
}
