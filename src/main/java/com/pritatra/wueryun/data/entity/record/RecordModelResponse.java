/*
 * Response type whose body is a RecordModelInfo, added on top of whatever BaseHttpResponse itself
 * carries.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordModelResponse extends BaseHttpResponse {
    private RecordModelInfo body;

    public RecordModelInfo getBody() {
        return body;
    }

    public void setBody(RecordModelInfo body) {
        this.body = body;
    }
}
