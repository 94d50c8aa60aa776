/*
 * Response type whose body is a RecordInfoWrapper, added on top of whatever BaseHttpResponse
 * itself carries.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordInfoResponse extends BaseHttpResponse {

    private RecordInfoWrapper body;

    public RecordInfoWrapper getBody() {
        return body;
    }

    public void setBody(RecordInfoWrapper body) {
        this.body = body;
    }
}
