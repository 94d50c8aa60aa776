/*
 * Holds the one picture address shown on the about page, filled from JSON.
 */
package com.pritatra.wueryun.data.entity.general;

/**
 * 关于我们页面的图标
 */
public class AboutImageBody {
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
