/*
 * Stores and loads single objects with Java serialization, one file per key under the app's files
 * directory. save, readObject and deleteCacheFile each run inside one static lock, so across all
 * instances only one of these file operations runs at a time. Failures are printed and reported as
 * false or null instead of being thrown.
 */
package com.pritatra.wueryun.data.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataSerializationUtil
{
    private Context mContext;
    /**
     * Static, so instances built from different contexts still exclude each other.
     */
    private static final Object LOCK = new Object(); 

    public DataSerializationUtil(Context context)
    {
        mContext = context;
    }

    public boolean save(String key, Object object) {
    	
    	synchronized (LOCK) {
    	
	    	String path = mContext.getFilesDir() + "/";
	        File floder = new File(path);
	        floder.mkdirs();
	        File file = new File(floder, key);
	        // The old file is removed first, so saving null simply deletes the entry and returns
	        // true; a failed write after this point does not bring the old data back.
	        if (file.exists())
	            file.delete();
	        
	        if(null == object){
	        	return true;
	        }
	        
	        FileOutputStream fos = null;
	        ObjectOutputStream oos = null;
	        try {
	            fos = new FileOutputStream(file);
	            oos = new ObjectOutputStream(fos);
	            oos.writeObject(object);
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        } finally {
	            try {
	            	if(null != oos)
	            		oos.close();
	            	if(null != fos)
	            		fos.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
    	}
        return true;
    }

    public Object readObject(String key) {
    	
    	synchronized (LOCK) {
    	
	        File file = new File(mContext.getFilesDir(), key);
	        if (!file.exists())
	            return null;
	
	        InputStream fis = null;
	        ObjectInputStream ois = null;
	        try {
	            fis = new FileInputStream(file);
	            ois = new ObjectInputStream(fis);
	            // This returns from inside the try, but the finally still closes both streams
	            // before the value leaves the lock.
	            return ois.readObject();
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        } finally {
	            try {
	            	if(null != ois)
	            		ois.close();
	            	if(null != fis)
	            		fis.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
    	}
    }
    
    public boolean deleteCacheFile(String key){
    	
    	synchronized (LOCK) {
    	
	    	File file = new File(mContext.getFilesDir(), key);
	        // Returns true only when a file existed and was deleted; a missing file or a failed
	        // delete gives false.
	        if (file.exists()){
	        	return file.delete();
	        }
    	}
        return false;
    }

}
