/*
 * Sends one text message for a class through ChatApi on whatever thread runs this task, then only
 * logs the outcome: a null reply as a network error, a successful one with the quoted text, and
 * otherwise the server's message next to the text.
 */
package com.pritatra.wueryun.service.chat;

import android.content.Context;

import com.pritatra.wueryun.api.ChatApi;
import com.pritatra.wueryun.data.entity.chat.TextMsgResponse;
import com.pritatra.wueryun.util.Logger;

public class SendTextMsgTask implements Runnable {
	private static final String TAG = "SendTextMsgTask";
	private Context mContext;
	private int mDbId;
	private String mToken;
	private String mClassId;
	private String mContent;

	public SendTextMsgTask(Context context, int dbId, String token,String classId, String content) {
		mContext = context;
		mDbId = dbId;
		mToken = token;
		mClassId = classId;
		mContent = content;
	}

	@Override
	public void run() {
		// Nothing is returned or retried here; each of the three branches below only writes a
		// debug log.
		TextMsgResponse resp = ChatApi.sendTextMsg(mToken, mClassId, mContent);
		if (resp == null) {
			Logger.d(TAG, "network error...." + mContent);
		} else if (resp.isSuccessful()) {
			Logger.d(TAG, "\"" + mContent + "\" send success");
		} else {
			Logger.d(TAG, resp.getMsg() + " : " + mContent);
		}
	}
}
