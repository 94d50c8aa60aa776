/*
 * Response type pairing the fields inherited from BaseHttpResponse with a RecordTempletWrapper
 * body, which stays null until setBody is called.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordTempletResponse extends BaseHttpResponse {
    private RecordTempletWrapper body;

    public RecordTempletWrapper getBody() {
        return body;
    }

    public void setBody(RecordTempletWrapper body) {
        this.body = body;
    }
}
