/*
 * Shows one article's web page in the inherited H5 screen and, for managers, offers an edit
 * action. The article, manage flag, column or class id and type come from the launching intent and
 * are overwritten by saved state after recreation. The right title label passes them to
 * EditArticleActivity. A CODE_ARTICLE_EDIT_SUCC message from MessageManager updates the title and
 * reloads the web view.
 */
package com.pritatra.wueryun.ui.column.article;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.view.TitleLayout;

public class ArticleH5DetailActivity extends BaseH5Activity {

    /**
     * Keys for both the launching intent's extras and the saved instance state, so both restore
     * paths read the same names.
     */
    public static final String EXTRA_KEY_ARTICLE_ITEM = "article_item";
    public static final String EXTRA_KEY_CAN_MANAGE = "can_manager";
    public static final String EXTRA_COLUMN_OR_CLASS_ID = "column_class_id";
    public static final String EXTRA_TYPE = "type";

    private ArticleInfo mArticleItem;
    private String mCanManage;
    private String mColumnOrClassId;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Type falls back to 1 when the launcher omits it.
        mType = getIntent().getIntExtra(EXTRA_TYPE, 1);
        mArticleItem = getIntent().getParcelableExtra(EXTRA_KEY_ARTICLE_ITEM);
        mCanManage = getIntent().getStringExtra(EXTRA_KEY_CAN_MANAGE);
        mColumnOrClassId = getIntent().getStringExtra(EXTRA_COLUMN_OR_CLASS_ID);

        // onSaveInstanceState writes all four keys, so after recreation getInt's default of 0 is
        // not reached.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt(EXTRA_TYPE);
            mArticleItem = savedInstanceState.getParcelable(EXTRA_KEY_ARTICLE_ITEM);
            mCanManage = savedInstanceState.getString(EXTRA_KEY_CAN_MANAGE);
            mColumnOrClassId = savedInstanceState.getString(EXTRA_COLUMN_OR_CLASS_ID);
        }

        // Only the manage flag string "1" sets the right label; null or any other value sets none.
        if ("1".equals(mCanManage)) {
            mTitleLayout.setRightLabel("编辑");
        }
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {

            @Override
            public void onTitleClick(int position) {
                // Position 0 closes the screen and position 1 opens the editor with the current
                // values.
                if (position == 0) {
                    finish();
                } else if (position == 1) {
                    Intent intent = new Intent(ArticleH5DetailActivity.this, EditArticleActivity.class);
                    // The cast selects the Parcelable overload of putExtra, so ArticleInfo must
                    // implement Parcelable.
                    intent.putExtra("article_item", (Parcelable) mArticleItem);
                    intent.putExtra("column_class_id", mColumnOrClassId);
                    intent.putExtra("type", mType);
                    startActivity(intent);
                }
            }
        });

        // the url carries the session token, so only the part before the query is logged
        Logger.d("H5", mUrl == null ? null : mUrl.split("\\?")[0]);

        MessageManager.getInstance().registerListener(mOnMessageListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(EXTRA_TYPE, mType);
        outState.putParcelable(EXTRA_KEY_ARTICLE_ITEM, mArticleItem);
        outState.putString(EXTRA_KEY_CAN_MANAGE, mCanManage);
        outState.putString(EXTRA_COLUMN_OR_CLASS_ID, mColumnOrClassId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MessageManager.getInstance().unRegisterListener(mOnMessageListener);
    }

    private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener() {

        @Override
        public void handleMessage(MsgInfo msg) {
            if (msg.code == MsgConstants.CODE_ARTICLE_EDIT_SUCC) {
                // For this code the payload is the new title as a String; a null title keeps the
                // current one but the page is still reloaded.
                String title = (String) msg.data;
                if (title != null) {
                    mTitleLayout.setTitle(title);
                }
                mWebView.reload();
            }
        }
    };

}
