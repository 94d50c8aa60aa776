/*
 * Response type that adds a PayBaseInfo body to the fields inherited from BaseHttpResponse; the
 * body stays null until assigned.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PayBaseInfoResponse extends BaseHttpResponse {
    private PayBaseInfo body;

    public PayBaseInfo getBody() {
        return body;
    }

    public void setBody(PayBaseInfo body) {
        this.body = body;
    }
}
