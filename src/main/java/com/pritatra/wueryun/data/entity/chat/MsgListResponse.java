/*
 * Pairs the inherited response head with a MsgListBody body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.chat;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class MsgListResponse extends BaseHttpResponse {
    private MsgListBody body;

    public MsgListBody getBody() {
        return body;
    }

    public void setBody(MsgListBody body) {
        this.body = body;
    }
}
