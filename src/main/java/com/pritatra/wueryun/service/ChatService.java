/*
 * Bound service that delivers outgoing chat messages whose rows already exist in ChatMsgDao,
 * identified by their database id. A client binds, gets the instance from LocalBinder.getService
 * and calls one of the send methods. Text runs as a SendTextMsgTask on the service's executor,
 * while image and audio go to ChatApi uploads that report to MyUploadListener. Each outcome either
 * marks the row failed or stores the server id and content, then posts a MessageManager message
 * with arg1 set to the SendingState and arg2 to the row id. The executor and DAO are created in
 * onCreate, so sends only work once the service exists.
 */
package com.pritatra.wueryun.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galderel.http.upload.DefaultConfigurationFactory;
import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.progressaware.ProgressAware;
import com.pritatra.wueryun.api.ChatApi;
import com.pritatra.wueryun.data.database.ChatMsgDao;
import com.pritatra.wueryun.data.entity.chat.AudioMsgBody;
import com.pritatra.wueryun.data.entity.chat.AudioMsgResponse;
import com.pritatra.wueryun.data.entity.chat.SendingState;
import com.pritatra.wueryun.data.entity.chat.TextMsgBody;
import com.pritatra.wueryun.data.entity.chat.TextMsgResponse;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.util.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ChatService extends Service {
	private ChatMsgDao mChatDao;
	private final IBinder mLocalBinder = new LocalBinder();
	/**
	 * This executor is shared by all text sends; image and audio uploads do not use it.
	 */
	private Executor mExecutor;
	@Override
	public void onCreate() {
		super.onCreate();
		mExecutor = DefaultConfigurationFactory.createExecutor(3, 4);
		mChatDao = new ChatMsgDao(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		// shutdown refuses new tasks but lets already queued sends run to completion, so a pending
		// text may still update its row after the service is destroyed.
		if (mExecutor instanceof ExecutorService) {
			((ExecutorService) mExecutor).shutdown();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mLocalBinder;
	}

	/**
	 * Returns at once, and the result arrives only as a CODE_SEND_TEXT_MSG_COMPLETE message.
	 * chatMsgId must be the id of the stored row to update.
	 */
	public void sendTextMsg(int chatMsgId, String token, String classId, String msg) {
		SendTextMsgTask task = new SendTextMsgTask(chatMsgId, token, classId, msg);
		mExecutor.execute(task);
	}

	public void sendImageMsg(int chatMsgId, String token, String classId, String imageUrl, ProgressAware progressInfo) {
		// The row id, as a string, is passed to ChatApi as the upload's key; for example, row 7
		// becomes "7". Type 1 marks the listener as an image upload.
		ChatApi.sendImageMsg(getApplicationContext(), token, classId, progressInfo, chatMsgId + "", imageUrl, new MyUploadListener(chatMsgId,1));
	}

	public void sendAudioMsg(int chatMsgId, String token, String classId, int audioTime, String audioFileName, ProgressAware progressInfo) {
		// Same flow as images, but type 0 sends a failure under what code 16 instead of 15.
		ChatApi.sendAudioMsg(getApplicationContext(), token, classId, progressInfo, chatMsgId + "", audioTime, audioFileName, new MyUploadListener(chatMsgId,0));
	}

	/**
	 * Runs on an executor thread and blocks on ChatApi.sendTextMsg. Each of its three outcomes
	 * becomes a row update plus one CODE_SEND_TEXT_MSG_COMPLETE message.
	 */
	class SendTextMsgTask implements Runnable {
		private static final String TAG = "SendTextMsgTask";

		private int mDbId;
		private String mToken;
		private String mClassId;
		private String mContent;

		public SendTextMsgTask(int dbId, String token, String classId, String content) {
			mDbId = dbId;
			mToken = token;
			mClassId = classId;
			mContent = content;
		}

		@Override
		public void run() {
			TextMsgResponse response = ChatApi.sendTextMsg(mToken, mClassId, mContent);
			// A null response is logged as a network error and handled the same way as a server
			// rejection below.
			if (response == null) {
				Logger.d(TAG,"network error...."+mContent);
				mChatDao.updateSendingState(mDbId, SendingState.STATE_FAIL);
				MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_SEND_TEXT_MSG_COMPLETE);
				msgInfo.arg1 = SendingState.STATE_FAIL;
				msgInfo.arg2 = mDbId;
				MessageManager.getInstance().sendMessage(msgInfo);
			} else {
				if(response.isSuccessful()){
					Logger.d(TAG,"\""+mContent+"\" send success");
					TextMsgBody body = response.getBody();
					// The returned word id is stored against the row together with the original
					// text, and the same id is sent in msgInfo.data.
					mChatDao.updateMessageWordIdAndContent(mDbId, body.getWordId(), mContent);
					MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_SEND_TEXT_MSG_COMPLETE);
					msgInfo.arg1 = SendingState.STATE_SUCC;
					msgInfo.arg2 = mDbId;
					msgInfo.data = body.getWordId();
					MessageManager.getInstance().sendMessage(msgInfo);
				}else{
					// The server's message is only logged; listeners see just STATE_FAIL and the
					// row id.
					Logger.d(TAG,response.getMsg()+" : "+mContent);
					mChatDao.updateSendingState(mDbId, SendingState.STATE_FAIL);
					MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_SEND_TEXT_MSG_COMPLETE);
					msgInfo.arg1 = SendingState.STATE_FAIL;
					msgInfo.arg2 = mDbId;
					MessageManager.getInstance().sendMessage(msgInfo);
				}
			}
		}
	}

	/**
	 * Handles the upload result for one row. dbId ties the result to its row, and type matters
	 * only on error, because success is told apart by the response class.
	 */
	class MyUploadListener implements OnUploadListener {
		private int dbId;
		private int type;

		public MyUploadListener(int id,int messageType) {
			dbId = id;
			type = messageType;
		}

		@Override
		public void onError(FileUploadInfo fileUploadInfo, int errType, String msg) {
			mChatDao.updateSendingState(dbId, SendingState.STATE_FAIL);
			// 0 为语音，1 为图片
			int what = (type == 0)?16:15;
			MsgInfo msgInfo = new MsgInfo(what);
			msgInfo.arg1 = SendingState.STATE_FAIL;
			msgInfo.arg2 = dbId;
			MessageManager.getInstance().sendMessage(msgInfo);
		}

		@Override
		public void onSuccess(FileUploadInfo fileUploadInfo, Object object) {
			// Success is dispatched on the runtime class of the response. An UploadFileResponse
			// stores the picture id, as a string, with the picture URL as content; an
			// AudioMsgResponse stores the audio id and URL. Any other object leaves both the row
			// and the listeners untouched.
			if(object instanceof UploadFileResponse){
				PicItem data = ((UploadFileResponse)object).getBody();
				mChatDao.updateMessageWordIdAndContent(dbId, data.getPicId()+"", data.getPicUrl());
				MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_SEND_IMAGE_MSG_COMPLETE);
				msgInfo.arg1 = SendingState.STATE_SUCC;
				msgInfo.arg2 = dbId;
				msgInfo.data = data;
				MessageManager.getInstance().sendMessage(msgInfo);
			}else if(object instanceof AudioMsgResponse){
				AudioMsgBody data = ((AudioMsgResponse)object).getBody();
				mChatDao.updateMessageWordIdAndContent(dbId, data.getAudioId(), data.getAudioUrl());
				MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_SEND_AUDIO_MSG_COMPLETE);
				msgInfo.arg1 = SendingState.STATE_SUCC;
				msgInfo.arg2 = dbId;
				msgInfo.data = data;
				MessageManager.getInstance().sendMessage(msgInfo);
			}
		}
	}
	
	/**
	 * onBind returns this binder, so local clients call the service's methods directly in the same
	 * process.
	 */
	public class LocalBinder extends Binder {
		public ChatService getService() {
			return ChatService.this;
		}
	}

}
