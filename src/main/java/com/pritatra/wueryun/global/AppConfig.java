/*
 * Fixed build-time settings. The cache paths are built by joining the storage name with
 * File.separator.
 */
package com.pritatra.wueryun.global;

import java.io.File;

/**
 * App全局配置
 *
 */
public class AppConfig {
	public static final boolean DEBUG = true;
	public static final int PLAT = 1;
	public static final int APP_ID = 1;
	public static final int BIG_APP_ID = 1;
	public static final String DEFAULT_STORAGE_PATH_NAME = "Wueryun"; //默认存储路径名
	/**
	 * These paths are relative, with no leading separator. On Android they give "Wueryun/cache"
	 * and "Wueryun/cache/image", so callers must join them to a base directory.
	 */
	public static final String CACHE_PATH = DEFAULT_STORAGE_PATH_NAME + File.separator + "cache";
	public static final String IMAGE_CACHE_PATH = CACHE_PATH + File.separator + "image";
	public static final String VIDEO_CACHE_PATH = CACHE_PATH + File.separator + "video";
	public static final String AUDIO_CACHE_PATH = CACHE_PATH + File.separator + "audio";
}
