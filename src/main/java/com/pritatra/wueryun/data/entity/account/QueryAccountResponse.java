/*
 * Pairs the inherited response head with a QueryAccountInfo body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.account;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class QueryAccountResponse extends BaseHttpResponse {

    private QueryAccountInfo body;

    public QueryAccountInfo getBody() {
        return body;
    }

    public void setBody(QueryAccountInfo body) {
        this.body = body;
    }
}
