/*
 * Response type that adds a PayOrder body to the fields inherited from BaseHttpResponse; the body
 * stays null until assigned.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PayOrderAddResponse extends BaseHttpResponse {
    private PayOrder body;

    public PayOrder getBody() {
        return body;
    }

    public void setBody(PayOrder body) {
        this.body = body;
    }
}
