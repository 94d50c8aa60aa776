/*
 * Response whose body is a GradeWrapper, which bundles student info, a score list and a score
 * sort.
 */
package com.pritatra.wueryun.data.entity.grade;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class GradeResponse extends BaseHttpResponse {
	private GradeWrapper body;

	public GradeWrapper getBody() {
		return body;
	}

	public void setBody(GradeWrapper body) {
		this.body = body;
	}
	
}
