/*
 * Extends BaseHttpResponse with a body field of type ArticleListInfo, exposed through a plain
 * getter and setter.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class ArticleListResponse extends BaseHttpResponse {
	private ArticleListInfo body;

	public ArticleListInfo getBody() {
		return body;
	}

	public void setBody(ArticleListInfo body) {
		this.body = body;
	}

}
