package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

/**
 * Response type that adds a PayEntry body to the fields inherited from BaseHttpResponse; the body
 * stays null until assigned.
 */
public class PayEntryResponse extends BaseHttpResponse {
    private PayEntry body;

    public PayEntry getBody() {
        return body;
    }

    public void setBody(PayEntry body) {
        this.body = body;
    }
}
