/*
 * Bound service that uploads stored UploadPicInfo records through FileUploadManager, one upload
 * per record. Each upload raises mTaskCount before it starts. Its callback deletes the record on
 * success or marks it failed on error, posts a CODE_UPLOAD_PIC_UPDATE refresh, and lowers the
 * count. Album uploads also post an album update on success. All uploads share the UploadOptions
 * built in onCreate, so uploads must be requested after the service is created.
 */
package com.pritatra.wueryun.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.data.database.UploadPicInfoDao;
import com.pritatra.wueryun.data.entity.kindergarten.UploadPicInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadPictureService extends Service {
	/**
	 * Counts outstanding uploads. Whichever callback brings it to zero stops the service and posts
	 * message 20.
	 */
	private AtomicInteger mTaskCount = new AtomicInteger(0);
	private UploadOptions mUploadOptions;
	private final IBinder mLocalBinder = new LocalBinder();
	private UploadPicInfoDao mUploadPicDao;

	@Override
	public void onCreate() {
		super.onCreate();
		// Every upload passes through an ImagePreProcessor given the image cache directory and the
		// maximum upload width and height constants.
		mUploadOptions = new UploadOptions.Builder()
				.setPreProcessor(new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
				.build();

		mUploadPicDao = new UploadPicInfoDao(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mLocalBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void uploadPic(List<UploadPicInfo> images, String authToken) {
		// A null or empty list starts nothing and leaves the count unchanged, so this call never
		// stops the service.
		if (images != null && !images.isEmpty()) {
			for (UploadPicInfo item : images) {
				uploadPic(item, authToken);
			}
		}
	}

	public void uploadPic(UploadPicInfo data, String authToken) {
		// The upload is counted before it starts, so its own callback's decrement cannot take the
		// count below zero.
		mTaskCount.incrementAndGet();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", authToken);
		params.put("desc", data.getDesc());
		// A task type other than 0 or 1 sends only token and desc, with no code and no target id.
		if(data.getTaskType() == 0){
			params.put("code", "319");
			params.put("columnId", data.getColumnOrAlbumId());
		}else if(data.getTaskType() == 1){
			params.put("code", "339");
			params.put("albumId", data.getColumnOrAlbumId());
		}

		FileUploadManager.getInstance().uploadFile(params, getUploadTaskKey(data), data.getFile(), "image/*", "https://upload.example/apps/uploadserv", new OnUploadListener() {
			@Override
			public void onSuccess(FileUploadInfo fileUploadInfo, Object response) {
				Logger.d("AddArticle", "upload file succ");
				try {
					// A failed delete is only printed, and the record then stays stored even
					// though the upload succeeded.
					mUploadPicDao.delete(data);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				//刷新幼儿园首页
				MsgInfo msg = new MsgInfo(MsgConstants.CODE_UPLOAD_PIC_UPDATE);
				MessageManager.getInstance().sendMessage(msg);

				if(data.getTaskType() == 1){
					//相册封面
					MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_UPDATE_ALBUM_AFTER_UPLOAD_IMAGE);
					// Only type 1 uploads post this message, carrying the album id in data.
					msgInfo.data = data.getColumnOrAlbumId();
					msgInfo.arg1 = 1;//标识来自上传完成
					MessageManager.getInstance().sendMessage(msgInfo);
				}

				//if所有上传完成stop自己
				if (mTaskCount.decrementAndGet() == 0) {
					// stopSelf does not destroy the service while clients are still bound; the
					// service ends once they unbind.
					stopSelf();
					MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_UPDATE_PHOTO_LIST);
					MessageManager.getInstance().sendMessage(msgInfo);
				}
			}

			@Override
			public void onError(FileUploadInfo fileUploadInfo, int errCode, String errMsg) {
				Logger.d("AddArticle", "upload file fail:\n" + errMsg);
				try {
					// The failed state is saved on the record and kept, whereas success deletes
					// the record.
					data.setUploadState(1);//更新状态为失败
					mUploadPicDao.update(data);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				//刷新幼儿园首页
				MsgInfo msg = new MsgInfo(MsgConstants.CODE_UPLOAD_PIC_UPDATE);
				MessageManager.getInstance().sendMessage(msg);

				//if所有上传完成stop自己
				if (mTaskCount.decrementAndGet() == 0) {
					MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_UPDATE_PHOTO_LIST);
					MessageManager.getInstance().sendMessage(msgInfo);
					stopSelf();
				}
			}
		}, mUploadOptions);
	}

	public static String getUploadTaskKey(UploadPicInfo data) {
		// For example, a record with id 42 gets the key "42_gallery". Being static, the key can be
		// built without a service instance.
		return data.getId() + "_gallery";
	}

	public class LocalBinder extends Binder {
		public UploadPictureService getService() {
			return UploadPictureService.this;
		}
	}
}
