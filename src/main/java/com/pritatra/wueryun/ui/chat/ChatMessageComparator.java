/*
 * Orders chat messages by ascending word id, subtracting the two ids and casting the difference to
 * int.
 */
package com.pritatra.wueryun.ui.chat;

import com.pritatra.wueryun.data.entity.chat.ChatMessage;

import java.util.Comparator;

public class ChatMessageComparator implements Comparator<ChatMessage>{
    @Override
    public int compare(ChatMessage o1, ChatMessage o2) {
        return (int) (o1.getWordId() - o2.getWordId());
    }

}
