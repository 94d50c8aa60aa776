/*
 * Base for the app's activities. onCreate registers the screen with ActivityManager, reloads the
 * logged-in user from the database into DataManager when memory holds none, and tints the status
 * bar; onDestroy unregisters it and dismisses a progress dialog that is still showing. Resume and
 * pause report to MobclickAgent analytics, and resume also refreshes Constants.NETWORK_TYPE.
 * Subclasses turn off the user reload or the tint by overriding the two boolean hooks.
 */
package com.pritatra.wueryun.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.global.ActivityManager;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	
	/** The last progress dialog that UiUtils built on this screen. */
	private Dialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with popActivity in onDestroy, so the ActivityManager stack holds this screen
		// while it is alive.
		ActivityManager.getInstance().pushActivity(this);
		
		if(isNeedCheckLoginInfo()) {
			UserInfo userInfo = DataManager.getInstance().getUserInfo();
			// When memory has no user, fall back to the copy UserInfoDao keeps in the local
			// database and cache it; a null result leaves DataManager empty, which HomeActivity
			// treats as logged out.
			if(userInfo == null) {
				UserInfoDao dao = new UserInfoDao(getApplicationContext());
				userInfo = dao.getUserInfo();
				if(userInfo != null) {
					DataManager.getInstance().setUserInfo(userInfo);
				}
			}
		}
		
		if(isNeedChangeStatusBar()) {
			setDefaultStatusBar();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume so the shared static reflects a network change made while this
		// screen was in the background.
		Constants.NETWORK_TYPE = CommUtils.getNetworkType(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popActivity(this);
		// Android reports a leaked window when a dialog is still showing as its activity is
		// destroyed, so it is dismissed here.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Only the latest dialog is kept; a dialog replaced here is no longer dismissed by onDestroy.
	 */
	public void setProgressDialog(Dialog dialog) {
		mProgressDialog = dialog;
	}
	
	protected void toastNetworkErr() {
		UiUtils.toast(this, false, R.string.network_err_info);
	}
	
	protected void toastMsg(String msg) {
		UiUtils.toast(this, false, StringUtils.getUnnullString(msg));
	}
	
	protected void toastMsg(int msgRes) {
		UiUtils.toast(this, false, msgRes);
	}
	
	protected void showKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so a keyboard that is already open gets closed
		// instead.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void hideKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View focusView = getWindow().getCurrentFocus();
			// Without a focused view there is no window token to pass, so only the soft input mode
			// set above applies.
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only this flag and then re-applies the attributes; the other window flags
		// keep their values.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	protected SystemBarTintManager setStatusBarBg(int bgRes) {
		// The translucent status flag needs API 19, so older devices get no tint and callers
		// receive null.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(bgRes);// 通知栏所需颜色
			return tintManager;
		}
		return null;
	}
	
	protected SystemBarTintManager setStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(color);
			return tintManager;
		}
		return null;
	}
	
	protected void setDefaultStatusBar() {
		setStatusBarBg(R.color.color_primary);
	}
	
	protected void setGrayStatusBar() {
		setStatusBarColor(0xfff5f6f7);
	}
	
	protected void toastCameraPermission() {
		toastMsg("请到系统设置里开启相关权限, 否则不能继续使用");
	}

	protected void toastStoragePermission() {
		toastMsg("请到系统设置里开启相关权限, 否则不能继续使用");
	}

	protected boolean isNeedChangeStatusBar() {
		return true;
	}
	
	protected boolean isNeedCheckLoginInfo() {
		return true;
	}
}
