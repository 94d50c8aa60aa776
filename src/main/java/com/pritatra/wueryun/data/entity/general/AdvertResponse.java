/*
 * Response that carries one PicItem as its body on top of the BaseHttpResponse fields, with a
 * plain getter and setter.
 */
package com.pritatra.wueryun.data.entity.general;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;

public class AdvertResponse extends BaseHttpResponse {
	private PicItem body;

	public PicItem getBody() {
		return body;
	}

	public void setBody(PicItem body) {
		this.body = body;
	}

}
