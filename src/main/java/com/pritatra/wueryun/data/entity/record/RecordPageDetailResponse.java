package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

/**
 * Response whose body is kept as JSON text; RecordPageDetail parses it.
 */
public class RecordPageDetailResponse extends BaseHttpResponse {
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
