package com.pritatra.wueryun.data.entity.chat;

/**
 * Body of TextMsgResponse: the new message id, as a string of digits.
 */
public class TextMsgBody {
    private String wordId;

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
}
