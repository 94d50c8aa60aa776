package com.pritatra.wueryun.data.entity.kindergarten;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class HomePageResponse extends BaseHttpResponse {
	private HomePageInfo body;

	public HomePageInfo getBody() {
		return body;
	}

	public void setBody(HomePageInfo body) {
		this.body = body;
	}

}
