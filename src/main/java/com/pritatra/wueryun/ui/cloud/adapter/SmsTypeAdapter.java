/*
 * Shows four fixed message send types as single-choice rows, followed by one extra row with an
 * attention count. The constructor builds the options and a position-to-checked map with row 0
 * selected. setTypeCheck moves the selection and setAttentionCount updates the last row, and both
 * force a redraw. getView reads the option list and the map to draw check icons, and getSendType
 * reads the same map to return the code of the selected option.
 */
package com.pritatra.wueryun.ui.cloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.cloudwork.SmsTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmsTypeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//视图容器
    private Context mContent;
    private List<SmsTypeInfo> mDataList;//数据
    /**
     * Holds the selection state, keyed by option index 0..3 rather than by send-type code. getView
     * unboxes map.get(position), so every index in mDataList needs an entry.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    private int mAttentionCount;


    public SmsTypeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContent = context;
        mAttentionCount = 0;

        mDataList = new ArrayList<>();

        //创建数据
        SmsTypeInfo bothSms = new SmsTypeInfo("0", "短信+微信和APP", "短信、微信和APP同步发送，其中短信发送需扣除短信钱包金额。");
        SmsTypeInfo unsubscribeSmsApp = new SmsTypeInfo("1", "微信和APP发送", "微信和APP都未关注用户无法收到通知。");
        SmsTypeInfo smsFeePayer = new SmsTypeInfo("3", "短信/微信和APP", "微信和APP都未关注用户发送短信且扣除钱包金额，微信或APP关注用户免费发送。");
        SmsTypeInfo smsOnly = new SmsTypeInfo("4", "短信发送", "短信发送需扣除短信钱包金额。");

        // Insertion order fixes each option's index, which is what setTypeCheck takes. The codes
        // are not contiguous, so index 2 maps to code "3" and index 3 maps to "4".
        mDataList.add(bothSms);
        mDataList.add(unsubscribeSmsApp);
        mDataList.add(smsFeePayer);
        mDataList.add(smsOnly);

        for (int i = 0; i < mDataList.size(); i++) {
            map.put(i, false);
        }
        // Row 0 starts selected, so getSendType returns "0" before any choice is made.
        map.put(0, true);

        notifyDataSetChanged();
    }

    public void setAttentionCount(int attentionCount) {
        this.mAttentionCount = attentionCount;
        notifyDataSetChanged();
    }

    /**
     * The count is fixed at 5: the four options plus the attention row. It does not follow
     * mDataList.size(), so it must change if options are added.
     */
    @Override
    public int getCount() {
        //发送类型条目之后另加一行关注人数提示
        return 5;
    }

    /**
     * Valid only for positions 0..3, because the attention row at position 4 is drawn without
     * calling this.
     */
    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //自定义视图
        ViewHolder holder;
        // A new row caches its views in a ViewHolder tag so recycled rows skip findViewById. The
        // holder is then read back from the tag for both new and recycled views.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_sms_type, null);

            holder = new ViewHolder();

            //获取控件对象
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.ImageView_Node_CheckedIcon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.TextView_Node_Name);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.TextView_Node_desc);
            holder.tvAttention = (TextView) convertView.findViewById(R.id.TextView_Attention);

            //保存到Tag里面
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        // A recycled view may have shown either kind of row, so each branch resets the visibility
        // of all four widgets.
        if (position < mDataList.size()) {
            holder.imgCheck.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvAttention.setVisibility(View.GONE);

            //设置组件属性
            SmsTypeInfo info = (SmsTypeInfo) getItem(position);

            holder.tvTitle.setText(info.getSendTitle());
            holder.tvDesc.setText(info.getSendDesc());

            if (map.get(position)) {
                holder.imgCheck.setImageResource(R.drawable.sms_checked);
            } else {
                holder.imgCheck.setImageResource(R.drawable.sms_unchecked);
            }
        } else if (position == mDataList.size()) {
            holder.imgCheck.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvDesc.setVisibility(View.GONE);
            holder.tvAttention.setVisibility(View.VISIBLE);

            ForegroundColorSpan orangeSpan=new ForegroundColorSpan(Color.RED);
            String att = mContent.getString(R.string.attention_count, mAttentionCount);
            SpannableString spStr=new SpannableString(att);
            // The span colors the count's digits, taken as the characters just before the last
            // character of the text. For 25 in a 10-character text it covers [10-1-2, 9) = [7, 9).
            // A one-digit count, including 0, covers only [length-2, length-1).
            if (mAttentionCount > 9) {
                spStr.setSpan(orangeSpan,spStr.length()-1-String.valueOf(mAttentionCount).length(),spStr.length()-1,0);
            } else {
                spStr.setSpan(orangeSpan,spStr.length()-2,spStr.length()-1,0);
            }
            holder.tvAttention.setText(spStr);
        }


        return convertView;
    }

    /**
     * Takes an option index, not a send-type code. Only the matching key becomes true and every
     * other key becomes false, so a value outside 0..3 clears every selection.
     */
    public void setTypeCheck(int type) {
        for (Integer i: map.keySet()) {
            if (i == type) {
                map.put(i, true);
            } else {
                map.put(i, false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the code of a checked option, for example "3" when index 2 is checked, or "" when
     * none is checked.
     */
    public String getSendType() {
        String sendType = "";

        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer key = (Integer) entry.getKey();
            Boolean val = (Boolean) entry.getValue();

            if (val != null && val) {
                sendType = mDataList.get(key).getSendType();
            }
        }

        return sendType;
    }

    /**
     * 存放控件
     *
     */
    static class ViewHolder {
        ImageView imgCheck;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvAttention;
    }
}
