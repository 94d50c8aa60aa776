/*
 * Pairs the inherited response head with a TextMsgBody body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.chat;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class TextMsgResponse extends BaseHttpResponse {
    private TextMsgBody body;

    public TextMsgBody getBody() {
        return body;
    }

    public void setBody(TextMsgBody body) {
        this.body = body;
    }
}
