/*
 * Response type whose body is a single RecordInfoStu, added on top of whatever BaseHttpResponse
 * itself carries.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordInfoStuResponse extends BaseHttpResponse {
    private RecordInfoStu body;

    public RecordInfoStu getBody() {
        return body;
    }

    public void setBody(RecordInfoStu body) {
        this.body = body;
    }
}
