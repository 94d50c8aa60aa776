/*
 * Pairs the inherited response head with a CheckTokenResult body; success is judged from the head,
 * not the body.
 */
package com.pritatra.wueryun.data.entity.account;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class CheckTokenResponse extends BaseHttpResponse {

    private CheckTokenResult body;

    public CheckTokenResult getBody() {
        return body;
    }

    public void setBody(CheckTokenResult body) {
        this.body = body;
    }
}
