/*
 * Backs a ListView of PaymentInfo rows where each row can be toggled in or out of a selection, and
 * every item starts out selected. Spend values are in hundredths and are shown and totalled in
 * yuan. A row click flips that item's membership in selectedList, updates its icon, and reports
 * the new total to the OnSelectedListener. getSelected returns the list that checkout uses.
 */
package com.pritatra.wueryun.ui.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.pay.PaymentInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends BaseAdapter implements View.OnClickListener {
    public interface OnSelectedListener {
        void onSelectChanged(String price);
    }

    private Context context;
    private List<PaymentInfo> paymentInfos;
    private ArrayList<PaymentInfo> selectedList = new ArrayList<>();
    private OnSelectedListener selectedListener;

    public PaymentAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Replacing the data resets the selection to every item, so the first total covers all rows.
     * The listener is not called here.
     */
    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
        selectedList.clear();
        selectedList.addAll(paymentInfos);
        notifyDataSetChanged();
    }

    /**
     * Sums the spend of the selected items, printing and skipping any that fail to parse, then
     * scales by 0.01 and formats to two decimals. For example, 1500 and 250 give "17.50", and an
     * empty selection gives "0.00".
     */
    public String getTotalPrice() {
        float price = 0;
        for (PaymentInfo info : selectedList) {
            try {
                float cost = Float.valueOf(info.getSpend());
                price += cost;
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return new DecimalFormat("0.00").format(price * 0.01);
    }

    public ArrayList<PaymentInfo> getSelected() {
        // Returns the adapter's own list, so later toggles change what a caller already holds.
        return selectedList;
    }

    @Override
    public int getCount() {
        return paymentInfos != null ? paymentInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return paymentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_payment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag whether the view is new or recycled. The selection
        // icon is recomputed on every bind, so a recycled view does not keep the previous row's
        // state.
        holder = (ViewHolder) convertView.getTag();
        PaymentInfo paymentInfo = paymentInfos.get(position);
        holder.set(paymentInfo);
        holder.setSelected(selectedList.contains(paymentInfo));
        // The adapter itself handles row clicks and finds the row's item through the holder in the
        // view tag.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // contains and remove match items through equals.
        if (selectedList.contains(holder.paymentInfo)) {
            selectedList.remove(holder.paymentInfo);
            holder.setSelected(false);
        }else {
            selectedList.add(holder.paymentInfo);
            holder.setSelected(true);
        }

        if (selectedListener != null) {
            selectedListener.onSelectChanged(getTotalPrice());
        }
    }

    class ViewHolder {
        ImageView iv_selected;
        TextView tv_content;
        TextView tv_price;
        PaymentInfo paymentInfo;

        ViewHolder(View view) {
            this.iv_selected = (ImageView)view.findViewById(R.id.iv_selected);
            this.tv_content = (TextView)view.findViewById(R.id.tv_content);
            this.tv_price = (TextView)view.findViewById(R.id.tv_price);
        }

        void set(PaymentInfo paymentInfo) {
            this.paymentInfo = paymentInfo;
            tv_content.setText(paymentInfo.getPayname());
            float price = Float.valueOf(paymentInfo.getSpend());
            // Uses Java's default number-to-string conversion, not the two-decimal format of
            // getTotalPrice.
            tv_price.setText(price * 0.01 + "元");
        }

        void setSelected(boolean selected) {
            iv_selected.setSelected(selected);
        }
    }
}
