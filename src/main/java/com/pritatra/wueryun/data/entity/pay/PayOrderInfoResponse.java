/*
 * Response type that adds a PayOrderInfo body to the fields inherited from BaseHttpResponse; the
 * body stays null until assigned.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PayOrderInfoResponse extends BaseHttpResponse {
    private PayOrderInfo body;

    public PayOrderInfo getBody() {
        return body;
    }

    public void setBody(PayOrderInfo body) {
        this.body = body;
    }
}
