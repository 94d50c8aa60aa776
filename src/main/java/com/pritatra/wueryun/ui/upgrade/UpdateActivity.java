/*
 * Shows the new version name and its description from the VersionInfo in the intent, and lets the
 * user start or decline the upgrade. Accepting starts DownloadApkService with the update URL and
 * closes this screen. When isForce is "1" the update is mandatory: the cancel button is relabelled
 * to exit the app, pressing it closes all activities, and Back is ignored.
 */
package com.pritatra.wueryun.ui.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.general.VersionInfo;
import com.pritatra.wueryun.global.ActivityManager;
import com.pritatra.wueryun.ui.BaseActivity;

/**
 * <p>文件描述：应用升级界面<p>
 */
public class UpdateActivity extends BaseActivity {

    /**
     * Intent key under which the caller passes the parcelable VersionInfo.
     */
    public static final String EXTRA_KEY_UPDATE_INFO = "update_info";
    private VersionInfo updateInfo;

    private Button mBtnCancel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        mBtnCancel = (Button) findViewById(R.id.Button_Cancel);
        updateInfo = getIntent().getParcelableExtra(EXTRA_KEY_UPDATE_INFO);
        // With no update info there is nothing to show, so the screen closes at once.
        if(updateInfo == null) {
            finish();
            return;
        }
        // 是否强制升级
        if("1".equals(updateInfo.getIsForce())) {
            mBtnCancel.setText("退出应用");
        }
        ((TextView) findViewById(R.id.TextView_Update_Version)).setText(updateInfo.getNewVersion());
        ((TextView) findViewById(R.id.TextView_Update_Content)).setText(updateInfo.getUpdateDesc());
        
    	mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 强制升级时取消即退出应用
				if("1".equals(updateInfo.getIsForce())) {
					finish();
					// For a forced update, declining closes every activity through
					// ActivityManager, not only this screen.
					ActivityManager.getInstance().finishAllActivity();
				} else {
					finish();
				}
			}
		});
    	
    	findViewById(R.id.Button_Ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 启动下载service
		    	Intent intent = new Intent();
		        intent.setClass(UpdateActivity.this, DownloadApkService.class);
		        intent.putExtra(DownloadApkService.EXTRA_KEY_URL, updateInfo.getUpdateUrl());
		        startService(intent);
		        // The download continues in the service, so this screen can close right away.
		        finish();
			}
		});
    }
    
	@Override
	public void onBackPressed() {
		// Back closes the screen only for an optional update; for a forced one it does nothing, so
		// the user has to press one of the buttons.
		if (!"1".equals(updateInfo.getIsForce())) {
			super.onBackPressed();
		}
	}

	@Override
    protected void setDefaultStatusBar() {
        setStatusBarBg(R.drawable.bg_status_bar_gray);
    }
}
