/*
 * Holds process-wide values: mutable screen, network and client fields to be filled in at runtime,
 * plus fixed image limits and an app id string.
 */
package com.pritatra.wueryun.global;

/**
 * 一些常量配置
 *
 */
public class Constants {
	/**
	 * These fields have no initializer, so they read 0, 0.0f or null until some code assigns them.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	public static float SCREEN_DENSITY;

	public static int NETWORK_TYPE;
	public static String CLIENT_VERSION;
	public static String DEVICE_KEY;

	public static final int MAX_UPLOAD_IMAGE_WIDTH = 1280; //最大上传图片宽度
	public static final int MAX_UPLOAD_IMAGE_HEIGHT = 720; //最大上传图片高度
	public static final int MAX_IMAGE_SELECTED_COUNT = 9;

	public static final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
}
