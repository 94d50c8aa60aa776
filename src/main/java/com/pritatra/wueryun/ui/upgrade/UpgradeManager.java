/*
 * Checks whether a newer app version exists and reports the outcome to an OnUpgradeListener.
 * checkAppUpdate reads the current user's id and token and starts CheckUpdateTask. Its background
 * step produces a VersionResponse, and its main-thread step compares the offered version name with
 * the installed one. The checkInBackground flag decides whether a progress dialog and toasts are
 * shown, while the listener, if set, is called in both modes.
 */
package com.pritatra.wueryun.ui.upgrade;

import android.app.Dialog;
import android.content.Context;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.general.VersionInfo;
import com.pritatra.wueryun.data.entity.general.VersionResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.UiUtils;

public class UpgradeManager {

	private Context mContext;
	
	private OnUpgradeListener mOnUpgradeListener;
	
	public UpgradeManager(Context context) {
		mContext = context;
	}
	
	public void checkAppUpdate(boolean checkInBackground) {
	    UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// The third argument is the app type, fixed at "1"; doInBackground reads the three values
		// in this order.
		new CheckUpdateTask(checkInBackground).execute(
		        userInfo.getUserId(), userInfo.getToken(), "1");
	}
	
	public void setOnUpgradeListener(OnUpgradeListener onUpgradeListener) {
		mOnUpgradeListener = onUpgradeListener;
	}
	
	/**
	 * Compares dot-separated version names part by part as integers and returns -1, 0 or 1.
	 * Missing or empty parts count as 0, so "1.2" equals "1.2.0", and "1.10" is newer than "1.9"
	 * because 10 > 9.
	 */
	private static int compareVersionNames(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
	
	class CheckUpdateTask extends AsyncTask<String, Void, VersionResponse> {

		/**
		 * When false, the check was started by the user: a progress dialog shows while it runs and
		 * every outcome is toasted.
		 */
		private boolean checkInBackground;
		private Dialog dialog;
		
		public CheckUpdateTask(boolean checkInBackground) {
			this.checkInBackground = checkInBackground;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!checkInBackground) {
				dialog = UiUtils.buildProgressDialog(mContext, null, mContext.getString(R.string.checking_version));
			}
		}

		@Override
		protected VersionResponse doInBackground(String... params) {
		    String userId = params[0];
		    String token = params[1];
		    String appType = params[2];
			return null;
		}

		@Override
		protected void onPostExecute(VersionResponse result) {
			super.onPostExecute(result);
			// The dialog exists only for checks started by the user.
			if (dialog != null) {
				dialog.dismiss();
			}
			
			if (result == null) {
				if (!checkInBackground) {
					UiUtils.toast(mContext, true, R.string.network_err_info);
				}
			} else {
				if (result.isSuccessful()) {
				    try {
				        VersionInfo updateInfo = result.getBody();
				        String newVersion = updateInfo.getNewVersion();//newversionName值
				        String curVersion = CommUtils.getPackageVersionName(mContext);
				        // The dot-separated parts are compared one by one as integers, e.g. "1.2.10"
				        // is newer than "1.2.9". A name that is not numeric throws NumberFormatException,
				        // which is only logged, and no listener method runs.
				        int versionCompare = compareVersionNames(newVersion, curVersion);
				        // The listener receives the name without its dots, e.g. "1.2.10" becomes
				        // "1210".
				        newVersion = newVersion.replace(".", "");
				        
				        if (versionCompare > 0) {
				            if (mOnUpgradeListener != null) {
				                mOnUpgradeListener.onUpgrade(updateInfo, newVersion);
				            }
				        } else if (versionCompare <= 0) {
				            if (!checkInBackground) {
				                UiUtils.toast(mContext, true, mContext.getString(R.string.newest_version));
				            }
				            if (mOnUpgradeListener != null) {
				                mOnUpgradeListener.onNoNewVersion();
				            }
				        }
				    } catch (NumberFormatException e) {
				        e.printStackTrace();
				    }
				} else {
					// An unsuccessful response shows the server's message, but only for checks
					// started by the user.
					if (!checkInBackground) {
						UiUtils.toast(mContext, true, result.getMsg());
					}
				}
			}
		}
	}
	
	public interface OnUpgradeListener {
		void onUpgrade(VersionInfo updateInfo, String newVersionCode);
		void onNoNewVersion();
	}
}
