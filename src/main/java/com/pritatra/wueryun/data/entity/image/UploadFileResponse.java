/*
 * Response with a single PicItem body on top of the BaseHttpResponse fields, with plain accessors.
 */
package com.pritatra.wueryun.data.entity.image;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;

public class UploadFileResponse extends BaseHttpResponse {
	private PicItem body;

	public PicItem getBody() {
		return body;
	}

	public void setBody(PicItem body) {
		this.body = body;
	}
	
}
