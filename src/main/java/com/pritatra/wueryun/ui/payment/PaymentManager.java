/*
 * Fetches the logged-in user's pending payments and, when any exist, shows them in a dialog where
 * the user chooses which ones to pay. getPayments runs GetPaymentListAsync with the user's token.
 * A successful, non-empty list goes to showPayments, which connects a PaymentAdapter to the
 * dialog's list and total label. Pressing pay with at least one item selected closes the dialog
 * and starts ActivityPay with the selection under KEY_PAYMENTS.
 */
package com.pritatra.wueryun.ui.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PayApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.pay.PaymentInfo;
import com.pritatra.wueryun.data.entity.pay.PaymentListResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;

import java.util.ArrayList;
import java.util.List;

public class PaymentManager {
    private Context context;

    public PaymentManager(Context context) {
        this.context = context;
    }

    public void getPayments() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Without user info nothing is requested and no dialog appears.
        if (userInfo != null) {
            new GetPaymentListAsync().execute(userInfo.getToken());
        }
    }

    public void showPayments(List<PaymentInfo> paymentInfos) {
        final Dialog dialog = new Dialog(context, R.style.Custom_Dialog);
        // Back and outside touches are both blocked, so the dialog closes only through the close
        // button or a successful pay click.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment);
        ListView listPayments = (ListView)dialog.findViewById(R.id.list_payments);
        final TextView tv_price = (TextView)dialog.findViewById(R.id.tv_price);
        TextView btnPay = (TextView)dialog.findViewById(R.id.btn_pay);
        ImageView btnClose = (ImageView)dialog.findViewById(R.id.btn_close);
        TextView tvServiceNotice = (TextView) dialog.findViewById(R.id.tv_service_notice);

        final PaymentAdapter adapter = new PaymentAdapter(context);
        listPayments.setAdapter(adapter);
        adapter.setPaymentInfos(paymentInfos);
        adapter.setSelectedListener(new PaymentAdapter.OnSelectedListener() {
            @Override
            public void onSelectChanged(String price) {
                // The tag keeps the bare total string, without the unit suffix that the displayed
                // text adds.
                tv_price.setTag(price);
                tv_price.setText(price + "元");
                tv_price.setEnabled(adapter.getSelected().size() > 0);
            }
        });

        tv_price.setTag(adapter.getTotalPrice());
        tv_price.setText(adapter.getTotalPrice() + "元");
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PaymentInfo> selected = adapter.getSelected();
                // With nothing selected, the click is ignored and the dialog stays open.
                if (selected.isEmpty()) {
                    return;
                }
                dialog.dismiss();
                gotoPay(selected);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The service notice opens BaseH5Activity with the page address passed in the "url" extra.
        tvServiceNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BaseH5Activity.class);
		        intent.putExtra("url", "http://service.example/mini/protectOne.html");
		        context.startActivity(intent);
			}
		});
        
        dialog.show();
    }

    private void gotoPay(ArrayList<PaymentInfo> selected) {
        Intent intent = new Intent(context, ActivityPay.class);
        // The list is passed as a parcelable ArrayList, which ActivityPay reads back with
        // getParcelableArrayListExtra.
        intent.putExtra(ActivityPay.KEY_PAYMENTS, selected);
        context.startActivity(intent);
    }

    class GetPaymentListAsync extends AsyncTask<String, Void, PaymentListResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(PaymentListResponse paymentListResponse) {
            super.onPostExecute(paymentListResponse);
            // A null, unsuccessful or empty response is dropped silently, and no dialog is shown.
            if (paymentListResponse != null && paymentListResponse.isSuccessful()) {
                List<PaymentInfo> infos = paymentListResponse.getPaymentList();
                if ( infos != null && !infos.isEmpty()) {
                    showPayments(infos);
                }
            }
        }

        @Override
        protected PaymentListResponse doInBackground(String... params) {
            return PayApi.getPaymentList(params[0]);
        }
    }
}
