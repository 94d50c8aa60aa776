/*
 * Response type that adds a PayOrderAli body to the fields inherited from BaseHttpResponse; the
 * body stays null until assigned.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PayOrderAliResponse extends BaseHttpResponse {
    private PayOrderAli body;

    public PayOrderAli getBody() {
        return body;
    }

    public void setBody(PayOrderAli body) {
        this.body = body;
    }
}
