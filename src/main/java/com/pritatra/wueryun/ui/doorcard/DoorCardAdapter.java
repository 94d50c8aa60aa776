/*
 * Renders a list of payment orders as rows showing product, quantity, prices, recipient and a
 * status label, and lets the user delete or pay for an order that is still unpaid. The adapter
 * holds the list given to set and hands each item to a ViewHolder cached in the row's tag, which
 * fills the views and keeps the item its buttons act on. Deleting runs DeletePayOrderInfoTask with
 * the logged-in user's token; on success it opens DoorCardActivity for the order's price name and
 * closes the hosting activity. Paying starts ActivityPay with the order as an extra.
 */
package com.pritatra.wueryun.ui.doorcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PayApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.payment.ActivityPay;
import com.pritatra.wueryun.util.UiUtils;

import java.util.List;

public class DoorCardAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Replaced wholesale by set and null until then, which getCount reports as zero rows.
     */
    private List<PayOrderInfo> mPayOrderInfos;

    public DoorCardAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Keeps the given list itself and redraws at once; passing null empties the list view.
     */
    public void set(List<PayOrderInfo> payOrderInfos){
        this.mPayOrderInfos = payOrderInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPayOrderInfos != null ? mPayOrderInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPayOrderInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id names a different order once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a view is inflated and given its ViewHolder only the first time, and
        // a reused view is rebound through the holder kept in its tag.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_doorcard,null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.set(mPayOrderInfos.get(position));
        return convertView;
    }

    class ViewHolder{

        private TextView mTextViewTitle;
        private TextView mTextViewCount;
        private TextView mTextViewPrice;
        private TextView mTextViewTotal;
        private TextView mTextViewStatus;
        private TextView mTextViewName;
        private TextView mTextViewPhone;
        private TextView mTextViewAddress;
        private TextView mTextViewOrderNumber;
        private TextView mTextViewOrderTime;

        private LinearLayout mLinearLayoutTool;
        private TextView mTextViewOrderEdit;
        private TextView mTextViewOrderPay;

        /**
         * The order currently bound to this row; both click handlers read it at click time, so
         * they act on whatever order the row shows after recycling.
         */
        private PayOrderInfo mPayOrderInfo;

        ViewHolder(View itemView) {
            mTextViewTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTextViewCount = (TextView) itemView.findViewById(R.id.tv_count);
            mTextViewPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mTextViewTotal = (TextView) itemView.findViewById(R.id.tv_total);
            mTextViewStatus = (TextView) itemView.findViewById(R.id.tv_status);
            mTextViewName = (TextView) itemView.findViewById(R.id.tv_username);
            mTextViewPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            mTextViewAddress = (TextView) itemView.findViewById(R.id.tv_address);
            mTextViewOrderNumber = (TextView) itemView.findViewById(R.id.tv_order);
            mTextViewOrderTime = (TextView) itemView.findViewById(R.id.tv_date);

            mTextViewOrderEdit = (TextView) itemView.findViewById(R.id.tv_edit);
            mTextViewOrderPay = (TextView) itemView.findViewById(R.id.tv_pay);
            mLinearLayoutTool = (LinearLayout) itemView.findViewById(R.id.layout_tool);

            // Tapping the tv_edit view deletes the order on the server rather than opening an
            // editor.
            mTextViewOrderEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo userInfo = DataManager.getInstance().getUserInfo();
                    // The task captures the order now, so rebinding the row while the request runs
                    // does not change which order is deleted.
                    new DeletePayOrderInfoTask(mPayOrderInfo).execute(userInfo.getToken());
                }
            });

            mTextViewOrderPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ActivityPay.class);
                    // ActivityPay receives the whole order under the "PayOrderInfo" key.
                    intent.putExtra("PayOrderInfo",mPayOrderInfo);
                    mContext.startActivity(intent);
                }
            });

        }

        public void set(PayOrderInfo payOrderInfo){
            // Assigned before the null check so a null item also clears the order the buttons act
            // on; the views then keep the text the previous item left.
            mPayOrderInfo = payOrderInfo;

            if (payOrderInfo == null)
                return;

            mTextViewTitle.setText(payOrderInfo.getPriceName());
            mTextViewName.setText("收货人：" + payOrderInfo.getUserName());
            mTextViewPhone.setText(payOrderInfo.getPhone());
            mTextViewAddress.setText(payOrderInfo.getAddress());
            mTextViewOrderNumber.setText("订单号：" + payOrderInfo.getOrderNum());
            mTextViewOrderTime.setText(payOrderInfo.getPayTime());
            mTextViewCount.setText("*" + payOrderInfo.getNum());
            mTextViewPrice.setText("¥" + payOrderInfo.getUnivalent());
            // Example: price 30 and freight 5 give "合计¥30元（含运费5元）", so the total shown is the
            // stored price with the freight only noted, not added.
            mTextViewTotal.setText("合计¥" + payOrderInfo.getPrice() + "元（含运费" + payOrderInfo.getFreight() + "元）");

            // Hidden first because the row may be recycled from an unpaid order; without this
            // reset a paid order could show the delete and pay buttons.
            mLinearLayoutTool.setVisibility(View.GONE);

            // Type "0" (unpaid) shows red text and the only visible tool row; "1" and "2" are
            // green, "3" grey; any other type leaves the status text and color from the row's
            // previous use.
            if ("0".equals(payOrderInfo.getType())){
                mTextViewStatus.setText("未支付");
                mTextViewStatus.setTextColor(0xffff0000);
                mLinearLayoutTool.setVisibility(View.VISIBLE);
            }else if("1".equals(payOrderInfo.getType())){
                mTextViewStatus.setTextColor(0xff00c572);
                mTextViewStatus.setText("已支付");
            }else if ("2".equals(payOrderInfo.getType())){
                mTextViewStatus.setTextColor(0xff00c572);
                mTextViewStatus.setText("已发货");
            }else if ("3".equals(payOrderInfo.getType())){
                mTextViewStatus.setTextColor(0xff444444);
                mTextViewStatus.setText("已关闭");
            }
        }
    }

    class DeletePayOrderInfoTask extends AsyncTask<String, Void, BaseHttpResponse>{

        private PayOrderInfo payOrderInfo;

        DeletePayOrderInfoTask(PayOrderInfo payOrderInfo){
            this.payOrderInfo = payOrderInfo;
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            // params[0] is the user token passed to execute.
            return PayApi.deletePayOrderInfo(params[0],payOrderInfo.getId());
        }

        @Override
        protected void onPostExecute(BaseHttpResponse resultMsg) {
            super.onPostExecute(resultMsg);
            // A null response and one the server flags unsuccessful both toast a retry message and
            // leave the list unchanged.
            if (resultMsg == null || !resultMsg.isSuccessful()){
                UiUtils.toast(mContext,true,"删除订单失败，请重试");
            }else{
                // On success the list is not edited in place; DoorCardActivity is opened for the
                // same price name and the current activity is finished if the context is one.
                Intent intent = new Intent(mContext,DoorCardActivity.class);
                intent.putExtra("price_name",payOrderInfo.getPriceName());
                mContext.startActivity(intent);

                if (mContext instanceof Activity){
                    ((Activity)mContext).finish();
                }
            }
        }

    }

}
