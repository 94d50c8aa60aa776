/*
 * Pairs the inherited response head with an SmsType body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class SmsTypeResponse extends BaseHttpResponse {

    private SmsType body;

    public SmsType getBody() {
        return body;
    }

    public void setBody(SmsType body) {
        this.body = body;
    }
}
