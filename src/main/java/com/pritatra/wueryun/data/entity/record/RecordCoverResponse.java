package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

/**
 * Response type built on BaseHttpResponse whose body is a RecordCoverWrapper holding one record
 * cover.
 */
public class RecordCoverResponse extends BaseHttpResponse {
    private RecordCoverWrapper body;

    public RecordCoverWrapper getBody() {
        return body;
    }

    public void setBody(RecordCoverWrapper body) {
        this.body = body;
    }
}
