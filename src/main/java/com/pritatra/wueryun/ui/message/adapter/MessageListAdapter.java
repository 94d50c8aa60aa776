/*
 * Backs a message list: setData stores the rows and seeds map with false for each message id, and
 * getView binds each row's text and a reformatted timestamp. Rows whose type is "5" show an accept
 * button instead of an icon. Tapping the button starts AcceptInviteTask with the current user's
 * token and that row's message id. On success the task sets that id's map entry to true and
 * refreshes the list, so the button is redrawn disabled and gray. A null response or a server
 * error message is shown as a toast instead.
 */
package com.pritatra.wueryun.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.MessageApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.message.MessageInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MessageInfo> mDataList;

    /**
     * Accepted state per message id, read by getView and written by AcceptInviteTask. setData only
     * adds or overwrites ids with false and never removes any, so an id accepted earlier goes back
     * to false if it appears in a later list.
     */
    private Map<String, Boolean> map = new HashMap<String, Boolean>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference. Passing null empties the rows, because getCount then returns
     * 0, and leaves map unchanged.
     */
    public void setData(List<MessageInfo> dataList) {
        mDataList = dataList;
        if (dataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                map.put(mDataList.get(i).getMsgId(), false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mDataList != null) ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list, or a position at or past the end of the list, yields null instead of
        // throwing.
        if (mDataList != null && position < mDataList.size()) {
            return mDataList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The four child views are inflated and looked up only when no recycled row is given. A
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_message_info, null);
            ViewHolder holder = new ViewHolder();
            holder.tvCont = (TextView) convertView
                    .findViewById(R.id.TextView_Message_Cont);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.TextView_Message_Time);
            holder.imgAccept = (ImageView) convertView
                    .findViewById(R.id.ImageView_Accept);
            holder.btnAccept = (Button) convertView
                    .findViewById(R.id.Button_Accept);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final MessageInfo data = (MessageInfo) getItem(position);

        holder.tvCont.setText(data.getCont());
        holder.tvTime.setText(timeFormat(data.getTime()));

        // 类型为“5”时显示“接受”按钮，否则显示图标
        if ("5".equals(data.getType())) {
            holder.imgAccept.setVisibility(View.GONE);
            holder.btnAccept.setVisibility(View.VISIBLE);

            // A null entry, for an id never passed to setData, counts as not accepted.
            Boolean isAccept = map.get(data.getMsgId());
            if (isAccept != null && isAccept) {
                holder.btnAccept.setText("已接受");
                holder.btnAccept.setEnabled(false);
                holder.btnAccept.setFocusable(false);
                holder.btnAccept.setBackgroundResource(R.drawable.btn_gray);
            } else {
                holder.btnAccept.setText("接受");
                holder.btnAccept.setEnabled(true);
                holder.btnAccept.setFocusable(true);
                holder.btnAccept.setBackgroundResource(R.drawable.btn_blue_re);
            }

        } else {
            holder.btnAccept.setVisibility(View.GONE);
            holder.imgAccept.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind, even for rows that hide the button. A recycled
        // row therefore always accepts the message it now shows, not the one it showed before.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo user = DataManager.getInstance().getUserInfo();
                // The token goes in params[0] and the message id in params[1], the order in which
                // doInBackground reads them.
                new AcceptInviteTask().execute(user.getToken(), data.getMsgId());
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView tvCont;
        TextView tvTime;
        ImageView imgAccept;
        Button btnAccept;
    }

    /**
     * 接受请帖
     * 
     */
    class AcceptInviteTask extends AsyncTask<String, Void, BaseHttpResponse> {

        /**
         * Stored in doInBackground so that onPostExecute knows which map entry to mark as
         * accepted.
         */
        private String msgId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            String token = params[0];
            msgId = params[1];
            return MessageApi.acceptInvite(token, msgId);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);

            // A null response is reported as a network error. A non-successful one shows the
            // server's message, passed through getUnnullString before the toast.
            if (result == null) {
                UiUtils.toast(mContext, true, R.string.network_err_info);
            } else if (result.isSuccessful()) {

                // 修改接受按钮状态
                Iterator iter = map.entrySet().iterator();
                // Walks every entry and sets the one whose key equals msgId to true. Putting to an
                // existing key replaces only the value and does not change the map's structure, so
                // the iterator stays valid.
                while (iter.hasNext()) {
                    @SuppressWarnings("rawtypes")
                    Map.Entry entry = (Map.Entry) iter.next();
                    String msgId2 = (String) entry.getKey();

                    if (msgId.equals(msgId2)) {
                        map.put(msgId2, true);
                    }
                }

                // Redraws the rows, so getView reads the new true entry and shows the disabled
                // gray button.
                notifyDataSetChanged();
            } else {
                String msg = StringUtils.getUnnullString(result.getMsg());
                UiUtils.toast(mContext, true, msg);
            }
        }
    }

    /**
     * “2013-06-23 16:13:51”样式字符串简化
     * 
     * @param time
     * @return “2013年06月23日 | 16:13:51”
     */
    private String timeFormat(String time) {
        // Expects a date and a time separated by a space, with the date split by hyphens into
        // year, month and day. For example, "yyyy-MM-dd HH:mm:ss" becomes "yyyy年MM月dd日 |
        // HH:mm:ss". Input with no space, or with fewer than three date parts, throws an index
        // exception, and the catch then returns the input unchanged.
        if (!StringUtils.isEmpty(time)) {
            try {
                String[] strs = time.split(" ");
                String day = strs[0].toString(); // 2013-06-23
                String[] days = day.split("-");

                StringBuilder sb = new StringBuilder();
                sb.append(days[0]);
                sb.append("年");
                sb.append(days[1]);
                sb.append("月");
                sb.append(days[2]);
                sb.append("日 | ");
                sb.append(strs[1]);
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return time;
            }
        } else {
            // Null or empty input is returned as it is.
            return time;
        }
    }
}
