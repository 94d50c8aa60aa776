/*
 * Response whose body is a YearList. It adds only that field and its accessors to
 * BaseHttpResponse.
 */
package com.pritatra.wueryun.data.entity.grade;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class YearListResponse extends BaseHttpResponse {

	private YearList body;

	public YearList getBody() {
		return body;
	}

	public void setBody(YearList body) {
		this.body = body;
	}
	
}
