/*
 * Caches app data as serialized files, one per key, in the directory DataSerializationUtil writes
 * to. Every save method wraps its value in a WrappedSerialInfo stamped with
 * System.currentTimeMillis() and passes it to the helper under a fixed or composed key. The
 * matching get method reads the same key, unwraps the value and casts it. Getters return null when
 * no file exists, when the helper fails to read, or when a cast or other exception occurs, so
 * callers see one null for all of these cases. clearAllCacheData removes the fixed-key files and
 * every album file.
 */
package com.pritatra.wueryun.data.file;

import android.content.Context;

import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.classinfo.HomePageClass;
import com.pritatra.wueryun.data.entity.cloudwork.HomePageCloud;
import com.pritatra.wueryun.data.entity.information.HomePageInformation;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicFolder;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageInfo;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageSchool;

import java.util.ArrayList;

public class DataSerializationManager {

	/**
	 * After construction this is needed only by clearAllCacheData, which lists the stored file
	 * names through it.
	 */
	private Context mContext;
	/**
	 * All reads, writes and deletes go through this helper, whose lock is static and so shared
	 * with every other instance.
	 */
	private DataSerializationUtil mFileUtil;
	/**
	 * Fixed keys are used verbatim as file names; keys ending in an underscore are prefixes that
	 * the methods below complete with ids.
	 */
	private static final String KEY_HOME_PAGE = "home_page";
	private static final String KEY_CLASS_LIST = "class_list";
	private static final String KEY_MANAGE_CLASS_LIST = "manage_class_list";
	private static final String KEY_ARTILE_INFO = "article_";
	private static final String KEY_PICTURE_INFO = "picture_";
	private static final String KEY_ALBUM_INFO = "album_";
	private static final String KEY_COLUMN_RECORD = "column_record";
	private static final String KEY_HOME_PAGE_SCHOOL = "home_page_school";
	private static final String KEY_HOME_PAGE_CLASS = "home_page_class";
	private static final String KEY_HOME_PAGE_CLOUD = "home_page_cloud";
	private static final String KEY_HOME_PAGE_INFO = "home_page_info";
	private static final String KEY_HOME_PAGE_TIMELINE = "home_page_timeline";
	
	public DataSerializationManager(Context context)
	{
		mContext = context;
		// Built from the same context, so the helper's files directory is the one
		// clearAllCacheData later lists.
		mFileUtil = new DataSerializationUtil(mContext);
	}
	
	public void saveHomePageInfo(HomePageInfo info)
	{
		// A null info is still passed to the helper inside a non-null wrapper, and the helper
		// skips writing only when the object it receives is null.
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(info);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		// The helper's boolean result is dropped, so this method returns normally whether or not
		// the write succeeded.
		mFileUtil.save(KEY_HOME_PAGE, wrappedData);
	}
	
	public HomePageInfo getHomePageInfo(){
		
		try {
			Object readObject = mFileUtil.readObject(KEY_HOME_PAGE);
	        if (readObject == null)
	            return null;
	        // The catch below also covers this cast and the next one, so a file holding some other
	        // type yields null instead of a ClassCastException.
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (HomePageInfo) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public void saveClassList(ArrayList<ClassInfo> listData)
	{
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(listData);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		// The class list and the managed class list go to separate files, so saving one never
		// touches the other.
		mFileUtil.save(KEY_CLASS_LIST, wrappedData);
	}
	
	public void saveManageClassList(ArrayList<ClassInfo> listData)
	{
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(listData);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(KEY_MANAGE_CLASS_LIST, wrappedData);
	}
	
	public ArrayList<ClassInfo> getClassList()
	{
		try {
			Object readObject = mFileUtil.readObject(KEY_CLASS_LIST);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        // This generic cast checks only that the data is an ArrayList; a list of another
	        // element type passes here and fails later, when the caller reads an element.
	        return (ArrayList<ClassInfo>) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public ArrayList<ClassInfo> getManageClassList()
	{
		try {
			Object readObject = mFileUtil.readObject(KEY_MANAGE_CLASS_LIST);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (ArrayList<ClassInfo>) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	public void saveArticleList(String userId, String columId, ArrayList<ArticleInfo> articleList){
		
		// The key is article_<userId>_<columId>, so user 12 and column 3 give the file
		// article_12_3; a null id is appended as the text null rather than causing a failure.
		String key = new StringBuilder().append(KEY_ARTILE_INFO).append(userId).append("_").append(columId).toString();
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(articleList);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(key, wrappedData);
	}
	
	public ArrayList<ArticleInfo> getArticleList(String userId, String columnId)
	{
		try {
			// This key must be built exactly like the one in saveArticleList, or the lookup finds
			// no file and returns null.
			String key = new StringBuilder().append(KEY_ARTILE_INFO).append(userId).append("_").append(columnId).toString();
			Object readObject = mFileUtil.readObject(key);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (ArrayList<ArticleInfo>) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	
	public void savePictureList(String userId, String columId, ArrayList<ColumnPicFolder> articleList)
	{
		// Same shape as the article key but with the picture_ prefix, so picture_12_3 and
		// article_12_3 stay separate files for the same user and column.
		String key = new StringBuilder().append(KEY_PICTURE_INFO).append(userId).append("_").append(columId).toString();
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(articleList);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(key, wrappedData);
	}
	
	public ArrayList<ColumnPicFolder> getPictureList(String userId, String columId)
	{
		try {
			String key = new StringBuilder().append(KEY_PICTURE_INFO).append(userId).append("_").append(columId).toString();
			Object readObject = mFileUtil.readObject(key);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (ArrayList<ColumnPicFolder>) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public void saveAlbumList(String columId, ArrayList<AlbumInfo> albumList)
	{
		// Album keys carry no user id, only album_<columId> such as album_5, so one file serves
		// every user; this prefix is what clearAllCacheData matches.
		String key = new StringBuilder().append(KEY_ALBUM_INFO).append(columId).toString();
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(albumList);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(key, wrappedData);
	}
	
	public ArrayList<AlbumInfo> getAlbumList(String columnId)
	{
		try {
			String key = new StringBuilder().append(KEY_ALBUM_INFO).append(columnId).toString();
			Object readObject = mFileUtil.readObject(key);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (ArrayList<AlbumInfo>) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * 保存栏目信息列表
	 * @param newInfo
	 */
	public void saveColumnRecord(ColumnNewInfo newInfo){
		
		// The whole ColumnNewInfo, including its ArrayList of ColumnTypes, is serialized, so every
		// ColumnTypes must be Serializable; otherwise the helper catches the failure and returns
		// false.
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(newInfo);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(KEY_COLUMN_RECORD, wrappedData);
	}
	
	/**
	 * 得到栏目更新信息列表
	 * @return
	 */
	public ColumnNewInfo getColumnRecord(){
		
		try {
			// Returns null, not an empty ColumnNewInfo, when no record is stored yet, so a caller
			// that wants to use updateColumnTypes has to create one first.
			Object readObject = mFileUtil.readObject(KEY_COLUMN_RECORD);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (ColumnNewInfo) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public void saveHomePageSchool(HomePageSchool info)
	{
		// Each home page section (home page, school, class, cloud, information) has its own key,
		// so saving one section leaves the other cached sections as they were.
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(info);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(KEY_HOME_PAGE_SCHOOL, wrappedData);
	}
	
	public HomePageSchool getHomePageSchool()
	{
		try {
			Object readObject = mFileUtil.readObject(KEY_HOME_PAGE_SCHOOL);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (HomePageSchool) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public void saveHomePageClass(HomePageClass info)
	{
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(info);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(KEY_HOME_PAGE_CLASS, wrappedData);
	}
	
	public HomePageClass getHomePageClass(){
		
		try {
			Object readObject = mFileUtil.readObject(KEY_HOME_PAGE_CLASS);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (HomePageClass) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public void saveHomePageCloud(HomePageCloud info)
	{
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(info);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(KEY_HOME_PAGE_CLOUD, wrappedData);
	}
	
	public HomePageCloud getHomePageCloud(){
		
		try {
			Object readObject = mFileUtil.readObject(KEY_HOME_PAGE_CLOUD);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        return (HomePageCloud) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public void saveHomePageInformation(HomePageInformation info)
	{
		WrappedSerialInfo wrappedData = new WrappedSerialInfo();
		wrappedData.setData(info);
		wrappedData.setUpdateTime(System.currentTimeMillis());
		mFileUtil.save(KEY_HOME_PAGE_INFO, wrappedData);
	}
	
	public HomePageInformation getHomePageInformation()
	{
		try {
			Object readObject = mFileUtil.readObject(KEY_HOME_PAGE_INFO);
	        if (readObject == null)
	            return null;
	        WrappedSerialInfo wrapped = (WrappedSerialInfo) readObject;
	        // This is the same unwrap as in the other getters; null covers both an absent file and
	        // a file whose data is not a HomePageInformation.
	        return (HomePageInformation) wrapped.getData();
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Each delete matches one exact file name, except album files such as "album_5", which are
	 * matched by prefix. Files named with user ids, such as "article_12_3", are not removed here.
	 */
	public void clearAllCacheData()
	{
		// Each delete takes the helper's lock separately, so a save on another thread can land
		// between these calls and survive the clear; a missing file just makes deleteCacheFile
		// return false.
		mFileUtil.deleteCacheFile(KEY_HOME_PAGE);
		mFileUtil.deleteCacheFile(KEY_CLASS_LIST);
		mFileUtil.deleteCacheFile(KEY_MANAGE_CLASS_LIST);
		// fileList() gives the names in the same files directory the helper uses, and each
		// matching full name is passed back as a key to delete.
		for (String name : mContext.fileList()) {
			if (name.startsWith(KEY_ALBUM_INFO))
				mFileUtil.deleteCacheFile(name);
		}
		mFileUtil.deleteCacheFile(KEY_COLUMN_RECORD);
		mFileUtil.deleteCacheFile(KEY_HOME_PAGE_SCHOOL);
		mFileUtil.deleteCacheFile(KEY_HOME_PAGE_CLASS);
		mFileUtil.deleteCacheFile(KEY_HOME_PAGE_CLOUD);
		mFileUtil.deleteCacheFile(KEY_HOME_PAGE_INFO);
		mFileUtil.deleteCacheFile(KEY_HOME_PAGE_TIMELINE);
	}

}
