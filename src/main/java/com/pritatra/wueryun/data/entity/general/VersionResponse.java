/*
 * Response with a VersionInfo body. Its isSuccessful also requires a non-null body, so a success
 * status that comes with an empty body counts as failure.
 */
package com.pritatra.wueryun.data.entity.general;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class VersionResponse extends BaseHttpResponse {
	private VersionInfo body;

	public VersionInfo getBody() {
		return body;
	}

	public void setBody(VersionInfo body) {
		this.body = body;
	}

	@Override
	public boolean isSuccessful() {
		return super.isSuccessful() && body != null;
	}

}
