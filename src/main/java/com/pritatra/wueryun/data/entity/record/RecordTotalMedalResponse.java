/*
 * Response type pairing the fields inherited from BaseHttpResponse with a RecordTotalMedalWrapper
 * body, which stays null until setBody is called.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordTotalMedalResponse extends BaseHttpResponse {
    private RecordTotalMedalWrapper body;

    public RecordTotalMedalWrapper getBody() {
        return body;
    }

    public void setBody(RecordTotalMedalWrapper body) {
        this.body = body;
    }
}
