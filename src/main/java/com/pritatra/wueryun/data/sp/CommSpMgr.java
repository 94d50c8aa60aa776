/*
 * Holds app-wide boolean switches in the "common" preferences file, each read through
 * SharedPreferUtil with a fixed fallback. Most of the switches are plain get and set pairs. The
 * guide check is the exception: reading it also clears it.
 */
package com.pritatra.wueryun.data.sp;

import android.content.Context;

/**
 * 通用开关存储类
 */
public class CommSpMgr {
	public static final String PREFERENCE_ACCOUNT_NAME = "common";

	private static final String KEY_IS_SHOW_GUIDE = "show_guide";
	private static final String KEY_JUMP_2_PRIVATE_LETTER = "letter";
	private static final String KEY_AD_CLOSED = "ad_closed";
	private static final String KEY_FIRST_OPEN = "first_open";

	/**
	 * The fallback is true, so a fresh install reports first open until setFirstOpen stores false.
	 */
	public static boolean isFirstOpen(Context context){
		return SharedPreferUtil.getBoolean(context, PREFERENCE_ACCOUNT_NAME, KEY_FIRST_OPEN, true);
	}

	public static void setFirstOpen(Context context, boolean isFirstOpen){
		SharedPreferUtil.putBoolean(context, PREFERENCE_ACCOUNT_NAME, KEY_FIRST_OPEN, isFirstOpen);
	}

	/**
	 * Reading consumes the flag. The first call sees the true fallback, writes false and returns
	 * true, and every later call returns false. A check made only to peek will still use up the
	 * guide.
	 */
	public static boolean isFirstShowGuide(Context context) {
		boolean result = SharedPreferUtil.getBoolean(context, PREFERENCE_ACCOUNT_NAME, KEY_IS_SHOW_GUIDE, true);
		if(result){
			SharedPreferUtil.putBoolean(context,PREFERENCE_ACCOUNT_NAME,KEY_IS_SHOW_GUIDE,false);
		}
		return result;
	}

	public static void setJump2Letter(Context context,boolean jump2Letter) {
		SharedPreferUtil.putBoolean(context,PREFERENCE_ACCOUNT_NAME,KEY_JUMP_2_PRIVATE_LETTER,jump2Letter);
	}

	/**
	 * Both of these switches fall back to false, so they read as off until set.
	 */
	public static boolean isJump2Letter(Context context) {
		return SharedPreferUtil.getBoolean(context, PREFERENCE_ACCOUNT_NAME, KEY_JUMP_2_PRIVATE_LETTER, false);
	}

	public static boolean isAdClosed(Context context){
		return SharedPreferUtil.getBoolean(context, PREFERENCE_ACCOUNT_NAME, KEY_AD_CLOSED, false);
	}

	public static void setAdClosed(Context context, boolean adClosed){
		SharedPreferUtil.putBoolean(context, PREFERENCE_ACCOUNT_NAME, KEY_AD_CLOSED, adClosed);
	}
}
