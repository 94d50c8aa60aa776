/*
 * Response envelope whose body is a GetUpdateInfo. It adds only that field and its accessors to
 * BaseHttpResponse.
 */
package com.pritatra.wueryun.data.entity.general;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

/**
 * 新更新接口的响应包
 */
public class GetUpdateInfoResponse extends BaseHttpResponse {
	private GetUpdateInfo body;

	public GetUpdateInfo getBody() {
		return body;
	}

	public void setBody(GetUpdateInfo body) {
		this.body = body;
	}
	
}
