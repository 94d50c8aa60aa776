/*
 * Response type whose body is a RecordMedalWrapper, added on top of whatever BaseHttpResponse
 * itself carries.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordMedalResponse extends BaseHttpResponse {
    private RecordMedalWrapper body;

    public RecordMedalWrapper getBody() {
        return body;
    }

    public void setBody(RecordMedalWrapper body) {
        this.body = body;
    }
}
