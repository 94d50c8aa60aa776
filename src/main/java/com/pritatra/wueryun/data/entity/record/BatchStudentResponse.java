package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

/**
 * Response type built on BaseHttpResponse whose body is a BatchStudentWrapper holding the batch
 * student list.
 */
public class BatchStudentResponse extends BaseHttpResponse {
    private BatchStudentWrapper body;

    public BatchStudentWrapper getBody() {
        return body;
    }

    public void setBody(BatchStudentWrapper body) {
        this.body = body;
    }
}
