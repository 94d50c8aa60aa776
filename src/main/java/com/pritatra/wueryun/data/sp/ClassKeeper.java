/*
 * Stores per-class marker ids in the "class_info" preferences file. Each key is a fixed type
 * prefix joined to a class id, so one file holds values for every class side by side. Savers and
 * getters share a prefix literal, and clean removes the whole file at once.
 */
package com.pritatra.wueryun.data.sp;

import android.content.Context;

/**
 * Id存储类
 */
public class ClassKeeper {
	/**
	 * The name matches AccountKeeper's constant, but the value points to a separate file, so clean
	 * here leaves account values alone.
	 */
	public static final String PREFERENCE_ACCOUNT_NAME = "class_info";

	/**
	 * The key is the prefix plus classId. For example, classId "42" gives "topic_42", and a null
	 * classId becomes "topic_null" through string concatenation.
	 */
	public static void saveMaxTopicId(Context context,String classId,String topicId) {
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,"topic_"+classId,topicId);
	}
	
	public static void saveMaxTaskId(Context context,String classId,String taskId) {
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,"task_"+classId,taskId);
	}

	public static void saveMaxClassNewsId(Context context,String classId,String newsId) {
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,"news_"+classId,newsId);
	}

	/**
	 * The saver and getMaxGalleryId must use the identical prefix literal. Editing only one of
	 * them makes the getter miss values that were already saved.
	 */
	public static void saveMaxGalleryId(Context context,String classId,String galleryId) {
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,"galllery_"+classId,galleryId);
	}

	public static void saveMessageId(Context context,String classId,String messageId) {
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,"message_"+classId,messageId);
	}
	
	public static String getMaxTopicId(Context context,String classId) {
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,"topic_"+classId,null);
	}
	
	public static String getMaxTaskId(Context context,String classId) {
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,"task_"+classId,null);
	}

	public static String getMaxClassNewsId(Context context,String classId) {
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,"news_"+classId,null);
	}

	public static String getMaxGalleryId(Context context,String classId) {
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,"galllery_"+classId,null);
	}

	public static String getMessageId(Context context,String classId) {
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,"message_"+classId,null);
	}

	/**
	 * Applies to the whole file, so the ids for every class are cleared together. It returns
	 * whatever SharedPreferUtil.clean reports.
	 */
	public static boolean clean(Context context) {
		return SharedPreferUtil.clean(context,PREFERENCE_ACCOUNT_NAME);
	}
}
