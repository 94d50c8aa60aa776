/*
 * Response whose body is an ExamListWrapper, which in turn holds the list of ExamListInfo items.
 */
package com.pritatra.wueryun.data.entity.grade;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class ExamListResponse extends BaseHttpResponse {
	private ExamListWrapper body;

	public ExamListWrapper getBody() {
		return body;
	}

	public void setBody(ExamListWrapper body) {
		this.body = body;
	}
	
}
