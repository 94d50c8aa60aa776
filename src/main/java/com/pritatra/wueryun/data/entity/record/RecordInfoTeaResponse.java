/*
 * Response type whose body is a RecordInfoTeaWrapper, added on top of whatever BaseHttpResponse
 * itself carries.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordInfoTeaResponse extends BaseHttpResponse{
    private RecordInfoTeaWrapper body;

    public RecordInfoTeaWrapper getBody() {
        return body;
    }

    public void setBody(RecordInfoTeaWrapper body) {
        this.body = body;
    }
}
