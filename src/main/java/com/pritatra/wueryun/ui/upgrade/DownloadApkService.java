/*
 * Downloads an APK from the URL in the start intent, shows progress in a custom notification, and
 * opens the installer only if the file has this app's package name and signatures. onStart builds
 * the notification on each start, then onHandleIntent runs the blocking download on the
 * IntentService worker thread. Progress, failures and the result are sent to mHandler as messages,
 * so notification updates, toasts and the install run on the main thread. A cancel message sent
 * 500 ms after the download ends clears queued progress updates and the notification.
 */
package com.pritatra.wueryun.ui.upgrade;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.FileDownloadTask;
import com.galderel.http.download.listener.OnDownloadProgressListener;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.ui.launch.SplashActivity;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;

import java.io.File;
import java.util.Arrays;

public class DownloadApkService extends IntentService {

	public static final String EXTRA_KEY_URL = "download_url";
	
	private static final int MSG_CODE_PUBLISH_PROGRESS = 1;
	private static final int MSG_CODE_NETWORK_ERROR = 2;
	private static final int MSG_CODE_DOWNLOAD_FAIL = 3;
	private static final int MSG_CODE_CANCEL_NOTIFICATION = 4;
	private static final int MSG_CODE_SUCCESS = 5;
	
	/**
	 * Created without a Looper while the service is constructed, so it binds to the main thread,
	 * and every message below is handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CODE_PUBLISH_PROGRESS) {
				// arg1 is the percentage from publishProgress, shown both as text and as the bar's
				// value on a 0 to 100 scale.
				int percent = msg.arg1;
				Log.d("DownloadApkService", "update progress : " + percent);
				String style = getString(R.string.download_progress, percent + "%");
				mUpdateNotification.contentView.setTextViewText(R.id.TextView_Download_Msg, style);
				mUpdateNotification.contentView.setProgressBar(R.id.ProgressBar_Download, 100, percent, false);
				// The app_name resource id is the notification id, the same id cancelled later, so
				// each update replaces the single notification.
				mUpdateNotificationMgr.notify(R.string.app_name, mUpdateNotification);
			} else if (msg.what == MSG_CODE_NETWORK_ERROR) {
				UiUtils.toast(DownloadApkService.this, true, R.string.network_err_info);
			} else if (msg.what == MSG_CODE_DOWNLOAD_FAIL) {
				UiUtils.toast(DownloadApkService.this, true, R.string.download_fail);
			} else if (msg.what == MSG_CODE_CANCEL_NOTIFICATION) {
				// Queued progress messages are dropped first so that a late update cannot post the
				// notification again after it is cancelled.
				removeMessages(MSG_CODE_PUBLISH_PROGRESS);
				mUpdateNotificationMgr.cancel(R.string.app_name);
			} else if (msg.what == MSG_CODE_SUCCESS) {
				File file = (File) msg.obj;
				// The file is installed only if it passes the package and signature check;
				// otherwise the same toast as a failed download is shown.
				if (isSignedAsThisApp(file)) {
					CommUtils.installApk(DownloadApkService.this, file);
				} else {
					UiUtils.toast(DownloadApkService.this, true, R.string.download_fail);
				}
			}
		}
		
	};
	
	private NotificationManager mUpdateNotificationMgr;
	private Notification mUpdateNotification;
	/**
	 * Time of the last progress message in milliseconds; publishProgress uses it to send at most
	 * one update per 500 ms.
	 */
	private long mTmpTime;
	
	public DownloadApkService() {
		super("DownloadApk");
	}

	/**
	 * Reads the archive's package info with signatures and compares it with the installed
	 * package's. The archive must name this app's package, and the two signature arrays must match
	 * in length, order and content.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this package's own info cannot be found, the APK is rejected.
			return false;
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		mUpdateNotificationMgr = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		// A new notification is built on every start, using the custom layout with the progress
		// bar at zero.
		mUpdateNotification = new Notification();
		mUpdateNotification.icon = R.mipmap.ic_launcher;
		mUpdateNotification.tickerText = getString(R.string.start_download);
		mUpdateNotification.when = System.currentTimeMillis();
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.apk_download_notification);
		mUpdateNotification.contentView = rv;
		mUpdateNotification.contentView.setTextViewText(
				R.id.TextView_Download_Msg, getString(R.string.downloading));
		mUpdateNotification.contentView.setProgressBar(
				R.id.ProgressBar_Download, 100, 0, false);
		// Auto cancel removes the notification when the user taps it, and the tap opens
		// SplashActivity.
		mUpdateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent in = new Intent(this, SplashActivity.class);
		// The request code is the hash of the current time as text, so it changes from one start
		// to the next.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				(System.currentTimeMillis() + "").hashCode(), in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mUpdateNotification.contentIntent = contentIntent;
		//notify message
		mUpdateNotificationMgr.notify(R.string.app_name, mUpdateNotification);
		mTmpTime = 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The service stops itself once no intents remain, which can happen before the delayed
		// cancel message is handled, so the notification is cleared here as well.
		mUpdateNotificationMgr.cancel(R.string.app_name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra(EXTRA_KEY_URL);
		Logger.d("Download", "apk url = " + url);
		// An empty or missing URL does nothing, and no result or cancel message is sent.
		if (!StringUtils.isEmpty(url)) {
			mTmpTime = System.currentTimeMillis();
			//create cache dir
			String fileDir = AppConfig.CACHE_PATH;
			File cacheDir = StorageUtils.getOwnCacheDirectory(
					DownloadApkService.this.getApplicationContext(), fileDir);
			//delete older temp file
			File file = new File(cacheDir, "tmp_wueryun.apk");
			// A file left by an earlier run is deleted so that the download writes fresh to this
			// fixed name.
			if (file.exists()) {
				file.delete();
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			// downloadFileSync blocks this worker thread until the download ends, and a null
			// result is treated as failure. The service's hash code is the task key.
			File downloadFile = DownloadManager.getInstance(this.getApplicationContext()).downloadFileSync(file, "" + hashCode(), url, new OnDownloadProgressListener() {
				@Override
				public void onProgressUpdate(FileDownloadTask task, final long currLen, final long totalLen) {
					 publishProgress(currLen, totalLen);
				}
			});

			
			if (downloadFile != null) {
				Message message = mHandler.obtainMessage(MSG_CODE_SUCCESS);
				message.obj = downloadFile;
				mHandler.sendMessage(message);
			} else {
				mHandler.sendEmptyMessage(MSG_CODE_DOWNLOAD_FAIL);
			}
			// Sent after either outcome; the 500 ms delay lets the last progress update appear
			// first.
			mHandler.sendEmptyMessageDelayed(MSG_CODE_CANCEL_NOTIFICATION, 500);
		}
	}
	
	/**
	 * Runs on the download thread. For example, currLen 3,000,000 of totalLen 12,000,000 gives 25
	 * percent; a total of 0 or less leaves the percentage at 0.
	 */
	public void publishProgress(long currLen, long totalLen) {
		Log.d("DownloadApkService", "currLen = " + currLen + ", totalLen = " + totalLen);
		int percent = 0;
		if (totalLen > 0) {
			percent = (int) ((0.0f + currLen) / totalLen * 100);
		}

		long currentTime = System.currentTimeMillis();
		Log.d("DownloadApkService", "time interval : " + (mTmpTime - currentTime));
		// Sends at most one update per 500 ms but always lets 100 percent through, so the bar ends
		// full.
		if (currentTime - mTmpTime >= 500 || percent >= 100) {
			mTmpTime = currentTime;
			Message message = mHandler.obtainMessage(MSG_CODE_PUBLISH_PROGRESS);
			message.arg1 = percent;
			mHandler.sendMessageDelayed(message, 0);
		}
	}

}
