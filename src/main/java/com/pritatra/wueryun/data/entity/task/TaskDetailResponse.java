/*
 * Extends BaseHttpResponse with one TaskDetailWarpper body, which is null until setBody assigns
 * it.
 */
package com.pritatra.wueryun.data.entity.task;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class TaskDetailResponse extends BaseHttpResponse
{
    private TaskDetailWarpper body;

    public TaskDetailWarpper getBody() {
        return body;
    }

    public void setBody(TaskDetailWarpper body) {
        this.body = body;
    }
    
}
