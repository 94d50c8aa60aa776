/*
 * Lets the user name a new album for one class and creates it through ClassApi. The class id comes
 * in the intent and survives recreation through saved state. The title's create action checks the
 * name and starts CreateAlbumTask, which shows a progress dialog and calls the API in the
 * background. On success it sends CODE_CREATE_ALBUM_SUCC to other listeners and closes the screen.
 */
package com.pritatra.wueryun.ui.classinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;

public class CreateAlbumActivity extends BaseActivity {

    /**
     * Key for both the intent extra and the saved state that hold the target class id.
     */
    public static final String EXTRA_KEY_CLASS_ID = "class_id";

    private TitleLayout mTitleLayout;
    private EditText mEtAlbumName;

    private String mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_album);

        mClassId = getIntent().getStringExtra(EXTRA_KEY_CLASS_ID);
        // Saved state overrides the intent, so a recreated activity keeps the same class.
        if (savedInstanceState != null) {
            mClassId = savedInstanceState.getString(EXTRA_KEY_CLASS_ID);
        }

        findViews();
        initTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_KEY_CLASS_ID, mClassId);
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mEtAlbumName = (EditText) findViewById(R.id.EditText_Album_Name);
    }

    private void initTitle() {
        mTitleLayout.hideLeftTitleIcon();
        mTitleLayout.setLeftLabel("取消");
        mTitleLayout.setTitle("新建相册");
        mTitleLayout.setRightLabel("新建");
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                // Index 0 closes the screen without creating anything; index 1 creates the album.
                if (index == 0) {
                    finish();
                } else if (index == 1) {
                    doCreate();
                }
            }
        });
    }

    private void doCreate() {
        String albumName = mEtAlbumName.getText().toString();
        if (StringUtils.isEmpty(albumName)) {
            toastMsg("请输入相册名称");
            return;
        }

        // The name is measured with StringUtils.length, and anything over 16 is rejected before
        // any network call.
        if (StringUtils.length(albumName) > 16) {
            toastMsg("请勿超出8个中文字或16个英文字");
            return;
        }
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Needs a signed-in user for the token; the three arguments reach doInBackground as params
        // 0 to 2 in this order.
        new CreateAlbumTask().execute(userInfo.getToken(), mClassId, albumName);
    }

    class CreateAlbumTask extends AsyncTask<String, Void, BaseHttpResponse> {

        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(CreateAlbumActivity.this, null, "正在创建相册，请稍后...");
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            return ClassApi.createAlbum(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            // Dismissed first, so the dialog closes on every outcome.
            dialog.dismiss();

            // A null response means no answer arrived and is shown as a network error; a refusal
            // shows the server's own message and keeps the screen open.
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                toastMsg("相册创建成功");
                MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_CREATE_ALBUM_SUCC);
                // Screens listening through MessageManager learn that an album was created.
                MessageManager.getInstance().sendMessage(msgInfo);
                finish();
            } else {
                toastMsg(response.getMsg());
            }
        }
    }
}
