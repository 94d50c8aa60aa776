/*
 * Response type pairing the fields inherited from BaseHttpResponse with a RecordSpecialWrapper
 * body, which stays null until setBody is called.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordSpecialResponse extends BaseHttpResponse {
    private RecordSpecialWrapper body;

    public RecordSpecialWrapper getBody() {
        return body;
    }

    public void setBody(RecordSpecialWrapper body) {
        this.body = body;
    }
}
