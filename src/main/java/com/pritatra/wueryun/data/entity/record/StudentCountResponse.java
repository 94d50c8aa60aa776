/*
 * Response type that adds a StudentCountInfo body directly to the fields inherited from
 * BaseHttpResponse, with no wrapper; body stays null until set.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class StudentCountResponse extends BaseHttpResponse {
    private StudentCountInfo body;

    public StudentCountInfo getBody() {
        return body;
    }

    public void setBody(StudentCountInfo body) {
        this.body = body;
    }
}
