/*
 * Keeps account-level values as static getter and saver pairs over one shared-preferences file
 * named by PREFERENCE_ACCOUNT_NAME, each pair bound to one private key constant. Every call
 * forwards the context, that file name, the key and, for reads, a fallback to SharedPreferUtil.
 * String reads pass null as the fallback, and the notification read passes true. The class holds
 * no state besides the key names, so a saver and its getter meet only through the same key, and no
 * pair depends on the order of calls to any other.
 */
package com.pritatra.wueryun.data.sp;

import android.content.Context;

public class AccountKeeper
{
	/**
	 * This field is not final, so reassigning it at runtime would send every later read and write
	 * in this class to a different file. ClassKeeper and CommSpMgr each name their own file.
	 */
	public static String PREFERENCE_ACCOUNT_NAME = "account";


	/**
	 * These key strings are what actually gets persisted. Changing one leaves values saved under
	 * the old string unreachable by both the getter and the saver.
	 */
	private static final String KEY_GETUI_CID = "cid"; //个推cid
	private static final String KEY_GETUI_LAST_BIND_UID ="bind_uid";
	private static final String KEY_KAST_LOGIN_NAME = "user_name"; //登录用户名
	private static final String KEY_IS_OPEN_NOTIFICATION = "open_notify";
	private static final String KEY_CLASS_ID = "class_id";
	private static final String KEY_MSG_START_ID = "msg_start_id";
	private static final String KEY_START_ID = "start_id";
	private static final String KEY_END_ID = "end_id";
	private static final String KEY_PHONE_NUMBER = "phone_number";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_SECURITY_PWD = "security_pwd";
	private static final String KEY_TASK_START_ID = "task_start_id";
	private static final String KEY_TASK_SCAN_START_ID = "scan_start_id";
	private static final String KEY_TASK_COMMENT_START_ID = "comment_start_id";
	private static final String KEY_RECORD_ALBUM_START_ID="record_album_start_id";
	private static final String KEY_SCHOOL_ID="school_id";
	private static final String KEY_SCHOOL_URL="school_url";

	/**
	 * null is passed as the fallback, so callers should expect a null result before saveGetuiCid
	 * has ever run.
	 */
	public static String getGetuiCid(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_GETUI_CID,null);
	}
	
	public static void saveGetuiCid(Context context,String cid){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_GETUI_CID,cid);
	}
	
	/**
	 * getGetuiLastBindUid and saveGetuiBindUid have different names but both use
	 * KEY_GETUI_LAST_BIND_UID, so they form one pair.
	 */
	public static String getGetuiLastBindUid(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_GETUI_LAST_BIND_UID,null);
	}
	
	public static void saveGetuiBindUid(Context context,String uid){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_GETUI_LAST_BIND_UID,uid);
	}
	
	/**
	 * saveLoginName and getLastLoginName pair up through KEY_KAST_LOGIN_NAME.
	 */
	public static void saveLoginName(Context context,String name){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_KAST_LOGIN_NAME,name);
	}
	
	public static String getLastLoginName(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_KAST_LOGIN_NAME,null);
	}
	
	/**
	 * 获取通知开关状态，默认开启
	 */
	public static boolean isOpenNotification(Context context){
		return SharedPreferUtil.getBoolean(context,PREFERENCE_ACCOUNT_NAME,KEY_IS_OPEN_NOTIFICATION,true);
	}
	
	/**
	 * Writes the switch that isOpenNotification reads. Once false has been stored, that getter's
	 * true fallback no longer applies.
	 */
	public static void setOpenNotification(Context context, boolean b)
	{
		SharedPreferUtil.putBoolean(context,PREFERENCE_ACCOUNT_NAME,KEY_IS_OPEN_NOTIFICATION,b);
	}
	
	public static String getClassId(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_CLASS_ID,null);
	}
	
	public static void saveClassId(Context context,String classId){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_CLASS_ID,classId);
	}
	
	public static String getMsgStartId(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_MSG_START_ID,null);
	}
	
	public static void saveMsgStartId(Context context,String msgId){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_MSG_START_ID,msgId);
	}

	/**
	 * Start and end ids are stored under separate keys with no check between them. Nothing here
	 * keeps start and end consistent with each other.
	 */
	public static String getStartId(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_START_ID,null);
	}

	public static void saveStartId(Context context,String id){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_START_ID,id);
	}

	public static String getEndId(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_END_ID,null);
	}

	public static void saveEndId(Context context,String id){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_END_ID,id);
	}

	public static String getPhoneNumber(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_PHONE_NUMBER,null);
	}

	/**
	 * The id parameter is simply the value stored under KEY_PHONE_NUMBER. saveEmail and
	 * saveSecurityPwd follow the same pattern.
	 */
	public static void savePhoneNumber(Context context,String id){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_PHONE_NUMBER,id);
	}

	public static String getEmail(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_EMAIL,null);
	}

	public static void saveEmail(Context context,String id){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_EMAIL,id);
	}

	public static String getSecurityPwd(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_SECURITY_PWD,null);
	}

	public static void saveSecurityPwd(Context context,String id){
		SharedPreferUtil.putString(context, PREFERENCE_ACCOUNT_NAME, KEY_SECURITY_PWD, id);
	}

	/**
	 * The task, scan and comment start ids are three independent keys. Saving one never changes
	 * the others.
	 */
	public static String getTaskStartId(Context context){
		return SharedPreferUtil.getString(context, PREFERENCE_ACCOUNT_NAME, KEY_TASK_START_ID, null);
	}

	public static void saveTaskStartId(Context context,String id){
		SharedPreferUtil.putString(context, PREFERENCE_ACCOUNT_NAME, KEY_TASK_START_ID, id);
	}

	public static String getTaskScanStartId(Context context){
		return SharedPreferUtil.getString(context, PREFERENCE_ACCOUNT_NAME, KEY_TASK_SCAN_START_ID, null);
	}

	public static void saveTaskScanStartId(Context context,String id){
		SharedPreferUtil.putString(context, PREFERENCE_ACCOUNT_NAME, KEY_TASK_SCAN_START_ID, id);
	}

	public static String getTaskCommentStartId(Context context){
		return SharedPreferUtil.getString(context, PREFERENCE_ACCOUNT_NAME, KEY_TASK_COMMENT_START_ID, null);
	}

	public static void saveTaskCommentStartId(Context context,String id){
		SharedPreferUtil.putString(context, PREFERENCE_ACCOUNT_NAME, KEY_TASK_COMMENT_START_ID, id);
	}

	/**
	 * 记录相册页面开始取数据的id
	 */
	public static String getRecordAlbumStartId(Context context){
		return SharedPreferUtil.getString(context, PREFERENCE_ACCOUNT_NAME, KEY_RECORD_ALBUM_START_ID, null);
	}

	public static void saveRecordAlbumStartId(Context context,String id){
		SharedPreferUtil.putString(context, PREFERENCE_ACCOUNT_NAME, KEY_RECORD_ALBUM_START_ID, id);
	}

	/**
	 * School id and school url are stored separately. Saving one does not update the other.
	 */
	public static String getSchoolId(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_SCHOOL_ID,null);
	}

	public static void saveSchoolId(Context context,String schoolId){
		SharedPreferUtil.putString(context,PREFERENCE_ACCOUNT_NAME,KEY_SCHOOL_ID,schoolId);
	}

	public static String getSchoolUrl(Context context){
		return SharedPreferUtil.getString(context,PREFERENCE_ACCOUNT_NAME,KEY_SCHOOL_URL,null);
	}

	public static void saveSchoolUrl(Context context,String url){
		SharedPreferUtil.putString(context, PREFERENCE_ACCOUNT_NAME, KEY_SCHOOL_URL, url);
	}
}
