/*
 * Extends BaseHttpResponse with a ColumnPicResult body, set and read through plain accessors.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class ColumnPicResponse extends BaseHttpResponse {
	private ColumnPicResult body;

	public ColumnPicResult getBody() {
		return body;
	}

	public void setBody(ColumnPicResult body) {
		this.body = body;
	}

}
