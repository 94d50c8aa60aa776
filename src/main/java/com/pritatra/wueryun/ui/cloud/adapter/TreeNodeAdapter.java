/*
 * Shows a tree of receivers as a flat list whose rows can be expanded, collapsed and checked. The
 * roots passed in are kept in mNodeList, while mDataList holds the rows currently visible.
 * mDataList starts as the roots and is rebuilt from them by TreeNodeHelper.filterNodeList after
 * each arrow tap. getView stamps each row's position into the tags of its clickable views, and the
 * shared click listeners read that tag to find the node to toggle. After a check change, the whole
 * tree is walked for checked leaves, and the selected and subscribed counts are reported through
 * OnUserSelectListener.
 */
package com.pritatra.wueryun.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.cloudwork.Node;
import com.pritatra.wueryun.data.entity.cloudwork.SmsReqUserInfo;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeAdapter extends BaseAdapter{

    /**
     * Callbacks to the hosting screen. onUserCheckedChanged gets the number of checked leaves and
     * how many of them have subscribeUser "1". onUserExpandChanged follows each arrow tap.
     */
    public interface OnUserSelectListener {
        void onUserCheckedChanged(int selectCount, int attentionCount);
        void onUserExpandChanged();
    }

    private Context mContext;
    /**
     * Holds the root nodes only. Selection is gathered from here, so rows hidden by collapsing
     * still count.
     */
    private List<Node> mNodeList;
    /**
     * Holds the visible rows in display order. List positions and view tags index into this list,
     * not into mNodeList.
     */
    private List<Node> mDataList;

    private OnUserSelectListener mOnUserSelectListener;

    public TreeNodeAdapter(Context context, List<Node> nodeList) {
        mContext = context;
        mNodeList = nodeList;
        if (mNodeList == null) {
            mNodeList = new ArrayList<Node>();
        }
        // Both fields share one list until the first expand or collapse, so only roots are shown
        // until then, even if some start expanded.
        mDataList = mNodeList;
    }

    public void setOnUserSelectListener(OnUserSelectListener onUserSelectListener) {
        mOnUserSelectListener = onUserSelectListener;
    }

    public List<SmsReqUserInfo> getSelectedUsers() {
        List<SmsReqUserInfo> selectedUserList = new ArrayList<>();
        if (mNodeList != null) {
            for (Node node : mNodeList) {
                getSelectedNode(node, selectedUserList);
            }
        }

        return selectedUserList;
    }

    /**
     * Walks the tree depth-first. A checked leaf is recorded with its id, mobile and subscribe
     * flag, and any other node is descended into. A checked parent therefore contributes only
     * through its own checked leaves.
     */
    private void getSelectedNode(Node node, List<SmsReqUserInfo> selectedUserList) {
        if (node.isChecked() && node.isLeaf()) {
            SmsReqUserInfo info = new SmsReqUserInfo();
            info.setId(node.getUserId());
            info.setMobile(node.getMobile());
            info.setSubscribeUser(node.getSubscribeUser());
            selectedUserList.add(info);
        } else {
            List<Node> childrenList = node.getChildren();
            for (Node n : childrenList) {
                getSelectedNode(n, selectedUserList);
            }
        }
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private View.OnClickListener mOnExpandClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the row position set in getView and indexes the current mDataList.
            int position = (Integer) v.getTag();
            if (mDataList != null && position < mDataList.size()) {
                Node node = mDataList.get(position);
                Logger.d("Tree", "expand or collapse : " + node);
                
                //expand or collapse
                expandOrCollapse(node);
            }

            mOnUserSelectListener.onUserExpandChanged();
        }
    };

    private void expandOrCollapse(Node node) {
        node.expand(!node.isExpand());
        // Rebuilds the visible rows from the roots after the toggle, so rows below this node shift
        // position. The redraw then rewrites every tag with the new positions.
        mDataList = TreeNodeHelper.filterNodeList(mNodeList);

        notifyDataSetChanged();
    }

    private View.OnClickListener mOnCheckClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (mDataList != null && position < mDataList.size()) {
                Node node = mDataList.get(position);
                node.setChecked(!node.isChecked());

                if (!node.isChecked()) {
                    node.checkParentState(false);
                } else {
                    node.checkParentState(true);
                }

                notifyDataSetChanged();

                if (mOnUserSelectListener != null) {
                    // checkCount is only the fallback used if selectedUsers were null, which
                    // getSelectedUsers never returns. The reported count is therefore the list
                    // size.
                    int checkCount = 0;
                    int subscribeUserCount = 0;//关注用户数
                    List<SmsReqUserInfo> selectedUsers = getSelectedUsers();
                    if (selectedUsers != null && selectedUsers.size() > 0) {
                        int size = selectedUsers.size();
                        for (int i = 0; i < size; i++) {
                            // Only the exact string "1" counts as subscribed; a null or any other
                            // value is not counted.
                            if ("1".equals(selectedUsers.get(i).getSubscribeUser())) {
                                subscribeUserCount++;
                            }
                        }
                    }

                    Logger.d("Sms", "user checked changed");
                    mOnUserSelectListener.onUserCheckedChanged(selectedUsers != null ? selectedUsers.size() : checkCount,
                            subscribeUserCount);
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Listeners are attached only when a row is inflated. They read the position from tags, so
        // recycled rows only need their tags refreshed, which happens on every bind below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_tree_node, null);
            viewHolder = new ViewHolder();
            viewHolder.imgCheckedIcon = (ImageView) convertView.findViewById(R.id.ImageView_Node_CheckedIcon);
            viewHolder.tVName = (TextView) convertView.findViewById(R.id.TextView_Node_Name);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.TextView_Node_Children_Count);
            viewHolder.imgArr = (ImageView) convertView.findViewById(R.id.ImageView_Node_Arrow);
            viewHolder.imgArr.setOnClickListener(mOnExpandClickListener);
            viewHolder.imgCheckedIcon.setOnClickListener(mOnCheckClickListener);
            viewHolder.layoutContent = convertView.findViewById(R.id.LinearLayout_Node_Content);
            // Tapping anywhere in the row content toggles the check, just as the icon does.
            viewHolder.layoutContent.setOnClickListener(mOnCheckClickListener);

            convertView.setTag(viewHolder);
        }
        
        viewHolder = (ViewHolder) convertView.getTag();
        
        Node node = (Node) getItem(position);
        String nodeName = StringUtils.getUnnullString(node.getName());
        viewHolder.tVName.setText(nodeName);

        if (node.isLeaf()) {
            //无子节点：不显示子节点数，不显示箭头
            viewHolder.tvCount.setVisibility(View.INVISIBLE);
            viewHolder.imgArr.setVisibility(View.INVISIBLE);
        } else {
            //否则，显示子节点数
            //若已展开，设置上箭头，若未展开，设置下箭头
            viewHolder.tvCount.setText("(" + node.getTotalLeafCount() + ")");
            viewHolder.tvCount.setVisibility(View.VISIBLE);
            viewHolder.imgArr.setVisibility(View.VISIBLE);

            if (node.isExpand()) {
                //已展开
                viewHolder.imgArr.setImageResource(R.drawable.ico_blue_arrow_up);
            } else {
                //未展开
                viewHolder.imgArr.setImageResource(R.drawable.ico_blue_arrow_down);
            }
        }

        //取消子节点数显示
        viewHolder.tvCount.setVisibility(View.GONE);

        //按等级计算边距
        int level = node.getLevel();
        // Indentation is level × 20 scaled by the screen density. Level 2 at density 3.0 gives a
        // 120 px left margin on the check icon.
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) viewHolder.imgCheckedIcon.getLayoutParams();
        imgParams.leftMargin = (int)(level * 20 * Constants.SCREEN_DENSITY);
        viewHolder.imgCheckedIcon.setLayoutParams(imgParams);

        // Tags are reset on every bind because a recycled view may last have shown another
        // position.
        viewHolder.imgArr.setTag(position);
        viewHolder.imgCheckedIcon.setTag(position);
        viewHolder.layoutContent.setTag(position);
        if (node.isChecked()) {
            viewHolder.imgCheckedIcon.setImageResource(R.drawable.sms_checked);
        } else {
            viewHolder.imgCheckedIcon.setImageResource(R.drawable.sms_unchecked);
        }

        return convertView;
    }


    static class ViewHolder {
        ImageView imgCheckedIcon;
        TextView tVName;
        TextView tvCount;
        ImageView imgArr;
        View layoutContent;
    }
}
