/*
 * Response type that adds a CardMsgInfo body to the fields inherited from BaseHttpResponse; the
 * body stays null until assigned.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class CardMsgResponse extends BaseHttpResponse {
    private CardMsgInfo body;

    public CardMsgInfo getBody() {
        return body;
    }

    public void setBody(CardMsgInfo body) {
        this.body = body;
    }
}
