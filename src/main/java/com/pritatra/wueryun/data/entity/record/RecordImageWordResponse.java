package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

/**
 * Response type built on BaseHttpResponse whose body is a RecordImageWordWrapper with the image
 * and default text lists.
 */
public class RecordImageWordResponse extends BaseHttpResponse {
    private RecordImageWordWrapper body;

    public RecordImageWordWrapper getBody() {
        return body;
    }

    public void setBody(RecordImageWordWrapper body) {
        this.body = body;
    }
}
