/*
 * Pairs the inherited response head with a PersonInfo body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.account;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PersonInfoResponse extends BaseHttpResponse {

    private PersonInfo body;

    public PersonInfo getBody() {
        return body;
    }

    public void setBody(PersonInfo body) {
        this.body = body;
    }
}
