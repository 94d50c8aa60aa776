/*
 * Extends BaseHttpResponse with a single TaskCommentWrapper body, which stays null until setBody
 * is called.
 */
package com.pritatra.wueryun.data.entity.task;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class TaskCommentResponse extends BaseHttpResponse
{
	private TaskCommentWrapper body;

	public TaskCommentWrapper getBody() {
		return body;
	}

	public void setBody(TaskCommentWrapper body) {
		this.body = body;
	}
	
	
}
