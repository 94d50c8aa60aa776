/*
 * Orders message-list entries by ascending word id, subtracting the two ids and casting the
 * difference to int.
 */
package com.pritatra.wueryun.ui.chat;

import com.pritatra.wueryun.data.entity.chat.MsgListInfo;

import java.util.Comparator;

public class MessageListComparator implements Comparator<MsgListInfo> {
	@Override
	public int compare(MsgListInfo lhs, MsgListInfo rhs) {
		return (int) (lhs.getWordId() - rhs.getWordId());
	}
}
