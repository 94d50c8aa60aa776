/*
 * Pairs the inherited response head with an SmsUser body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class SmsReceiverResponse extends BaseHttpResponse {

    private SmsUser body;

    public SmsUser getBody() {
        return body;
    }

    public void setBody(SmsUser body) {
        this.body = body;
    }
}
