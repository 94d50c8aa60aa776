/*
 * Response type pairing the fields inherited from BaseHttpResponse with a RecordProgressWrapper
 * body, which stays null until setBody is called.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordProgressResponse extends BaseHttpResponse {
    private RecordProgressWrapper body;

    public RecordProgressWrapper getBody() {
        return body;
    }

    public void setBody(RecordProgressWrapper body) {
        this.body = body;
    }
}
