/*
 * Response type built on BaseHttpResponse whose body is a single BatchStudentCount, read and
 * written through a plain getter and setter.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class BatchStudentCountResponse extends BaseHttpResponse {
    private BatchStudentCount body;

    public BatchStudentCount getBody() {
        return body;
    }

    public void setBody(BatchStudentCount body) {
        this.body = body;
    }
}
