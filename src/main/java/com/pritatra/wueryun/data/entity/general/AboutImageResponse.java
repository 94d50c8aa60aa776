/*
 * Holds an AboutImageBody as the response body, next to whatever fields BaseHttpResponse supplies.
 */
package com.pritatra.wueryun.data.entity.general;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class AboutImageResponse extends BaseHttpResponse {
	private AboutImageBody body;
	public AboutImageBody getBody() {
		return body;
	}
	public void setBody(AboutImageBody body) {
		this.body = body;
	}
	
}
