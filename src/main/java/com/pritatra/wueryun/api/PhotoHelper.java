/*
 * Turns a server-relative image path into a full URL on the app host or the growth-record host,
 * and passes null through.
 */
package com.pritatra.wueryun.api;

public class PhotoHelper {

	/**
	 * 获取图片全URL地址
	 */
	public static String complete(String relativeUrl) {
		if (relativeUrl != null) {
			return "http://app.wawa.example" + relativeUrl;
		}
		return null;
	}

	/**
	 * 获取成长记录图片全URL地址
	 */
	public static String completeGrow(String relativeUrl) {
		if (relativeUrl != null) {
			return "http://grow.wawa.example" + relativeUrl;
		}
		return null;
	}

}
