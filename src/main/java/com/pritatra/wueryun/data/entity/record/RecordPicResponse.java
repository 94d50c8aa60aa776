/*
 * Response type that adds a typed RecordPicWrapper body to the fields inherited from
 * BaseHttpResponse; body stays null until set.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordPicResponse extends BaseHttpResponse {
    private RecordPicWrapper body;

    public RecordPicWrapper getBody() {
        return body;
    }

    public void setBody(RecordPicWrapper body) {
        this.body = body;
    }
}
