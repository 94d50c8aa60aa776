/*
 * Shows a message center with five fixed entries, each a ViewGroup wrapped by an ItemViewHolder,
 * and a title bar whose left button closes the screen. After the views are found, the current
 * user's role decides what is shown. Managers and teachers see the approval and task entries.
 * Other roles have those entries set to GONE, so they take no space. The lifecycle overrides only
 * call their super methods.
 */
package com.pritatra.wueryun.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.view.TitleLayout;

public class MessageActivity extends BaseActivity {

    private TitleLayout mTitleLayout;
    private ItemViewHolder scoreViewHolder;
    private ItemViewHolder noticeViewHolder;
    private ItemViewHolder columnViewHolder;
    private ItemViewHolder approvalViewHolder;
    private ItemViewHolder taskViewHolder;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        findViews();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {
        mTitleLayout  = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        // Each id must name a ViewGroup, because ItemViewHolder reads its children by index.
        scoreViewHolder = new ItemViewHolder((ViewGroup) findViewById(R.id.RelativeLayout_Score));
        noticeViewHolder = new ItemViewHolder((ViewGroup) findViewById(R.id.RelativeLayout_Notice));
        columnViewHolder = new ItemViewHolder((ViewGroup) findViewById(R.id.RelativeLayout_Column));
        approvalViewHolder = new ItemViewHolder((ViewGroup) findViewById(R.id.RelativeLayout_Approval));
        taskViewHolder = new ItemViewHolder((ViewGroup) findViewById(R.id.RelativeLayout_Task));
    }
    
    private void initViews() {
        mTitleLayout.setTitle("消息中心");
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                // 0: 左侧返回按钮
                if (position == 0) {
                    finish();
                }
            }
        });

        UserInfo user = DataManager.getInstance().getUserInfo();
        // The role is stored as a string and parsed here, so it must be numeric or Integer.valueOf
        // throws NumberFormatException.
        int role = Integer.valueOf(user.getRole());
        // 角色 1、2 才显示审批和任务
        if (role == UserRole.MANAGER || role == UserRole.TEACHER) {
            approvalViewHolder.setVisibility(View.VISIBLE);
            taskViewHolder.setVisibility(View.VISIBLE);
        } else {
            approvalViewHolder.setVisibility(View.GONE);
            taskViewHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps one entry by child position. Index 0 must be an ImageView and indexes 1 and 2 must be
     * TextViews, or the casts throw ClassCastException.
     */
    class ItemViewHolder {
        ViewGroup mViewGroup;
        ImageView mIvIcon;
        TextView mTvTitle;
        TextView mTvContent;

        ItemViewHolder(ViewGroup vg) {
            mViewGroup = vg;
            mIvIcon = (ImageView) vg.getChildAt(0);
            mTvTitle = (TextView) vg.getChildAt(1);
            mTvContent = (TextView) vg.getChildAt(2);
        }

        /**
         * Shows or hides the whole entry, not just its children. It takes View.VISIBLE,
         * View.INVISIBLE or View.GONE.
         */
        void setVisibility(int status) {
            mViewGroup.setVisibility(status);
        }

        /**
         * Replaces only the third child's text, and the icon and title keep what the layout set.
         */
        void setMessage(String msg) {
            mTvContent.setText(msg);
        }
    }
}
