package com.pritatra.wueryun.data.entity.chat;

import java.util.List;

/**
 * Body of MsgListResponse: the messages as words.
 */
public class MsgListBody {
    private List<MsgListInfo> words;

    public List<MsgListInfo> getWords() {
        return words;
    }

    public void setWords(List<MsgListInfo> words) {
        this.words = words;
    }
}
