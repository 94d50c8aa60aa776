/*
 * Extends BaseHttpResponse with a TaskInfoWrapper body, which is null until setBody assigns it.
 */
package com.pritatra.wueryun.data.entity.task;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class TaskListResponse extends BaseHttpResponse
{
	private TaskInfoWrapper body;

	public TaskInfoWrapper getBody() {
		return body;
	}

	public void setBody(TaskInfoWrapper body) {
		this.body = body;
	}
}
