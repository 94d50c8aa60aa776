/*
 * Response type that adds a PayOrderInfoHistory body, which wraps a PayOrderInfo list, to the
 * fields inherited from BaseHttpResponse.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PayOrderInfoHistoryResponse extends BaseHttpResponse {
    private PayOrderInfoHistory body;

    public PayOrderInfoHistory getBody() {
        return body;
    }

    public void setBody(PayOrderInfoHistory body) {
        this.body = body;
    }
}
