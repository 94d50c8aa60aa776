/*
 * Pairs the inherited response head with a SendSmsAuthority body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class SendSmsAuthorityResponse extends BaseHttpResponse {

    private SendSmsAuthority body;

    public SendSmsAuthority getBody() {
        return body;
    }

    public void setBody(SendSmsAuthority body) {
        this.body = body;
    }

}
