/*
 * Pairs the inherited response head with a SecurityInfo body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.account;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class SecurityInfoResponse extends BaseHttpResponse {

    private SecurityInfo body;

    public SecurityInfo getBody() {
        return body;
    }

    public void setBody(SecurityInfo body) {
        this.body = body;
    }
}
