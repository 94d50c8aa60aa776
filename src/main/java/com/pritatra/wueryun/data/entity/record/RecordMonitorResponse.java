/*
 * Response type whose body is a RecordMonitorWrapper, added on top of whatever BaseHttpResponse
 * itself carries.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordMonitorResponse extends BaseHttpResponse {
    private RecordMonitorWrapper body;

    public RecordMonitorWrapper getBody() {
        return body;
    }

    public void setBody(RecordMonitorWrapper body) {
        this.body = body;
    }
}
