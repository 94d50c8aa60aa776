package com.pritatra.wueryun.receiver;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pritatra.wueryun.data.entity.push.PushInfo;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.util.StringUtils;

public class PushUtils {
	/**
	 * Acts on the JSON HomeActivity or MainActivity got from a notification tap. Empty, unparsable
	 * or null data is ignored, as are actions "0" and "1" and any action other than "2" or "3".
	 */
	public static void processPushData(Activity activity, String data) {
		if (StringUtils.isEmpty(data)) {
			return;
		}
		try {
			PushInfo pushInfo = JSON.parseObject(data, PushInfo.class);
			if (pushInfo == null) {
				return;
			}
			if ("0".equals(pushInfo.getAction()) || "1".equals(pushInfo.getAction())) {
				return;
			}
			// Action "2" opens the pushed url in the H5 page, using the push title as the page
			// title.
			if ("2".equals(pushInfo.getAction())) {
				Intent intent = new Intent(activity, BaseH5Activity.class);
				intent.putExtra("url", pushInfo.getUrl());
				intent.putExtra("title", pushInfo.getTitle());
				activity.startActivity(intent);
			} else if ("3".equals(pushInfo.getAction())) {
				// 新动态推送
				MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_JUMP_2_PRIVATE_LETTER);
				MessageManager.getInstance().sendMessage(msgInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
