/*
 * Extends BaseHttpResponse with a single TaskScanWrapper body that stays null until setBody is
 * called.
 */
package com.pritatra.wueryun.data.entity.task;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class TaskScanResponse extends BaseHttpResponse
{
	private TaskScanWrapper body;

	public TaskScanWrapper getBody() {
		return body;
	}

	public void setBody(TaskScanWrapper body) {
		this.body = body;
	}
	
	
}
