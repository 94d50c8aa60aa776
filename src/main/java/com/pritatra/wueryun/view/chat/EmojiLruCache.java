/*
 * Process-wide singleton cache of decoded emoji bitmaps keyed by emoji symbol or asset name,
 * bounded at 512 KiB of pixel data and evicting the least recently used entries.
 */
package com.pritatra.wueryun.view.chat;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class EmojiLruCache {
	private static EmojiLruCache INSTANCE = null;
	private LruCache<String, Bitmap> mLruCache;
	
	public synchronized static EmojiLruCache getInstance(){
		if(INSTANCE == null){
			INSTANCE = new EmojiLruCache();
		}
		return INSTANCE;
	}
	
	private EmojiLruCache(){
		int cacheSize=512 * 1024;
		mLruCache=new LruCache<String, Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures entries in bytes to match the byte budget; a 64×64 ARGB_8888 bitmap
				// counts 256 × 64 = 16384 bytes, so 32 of them fill the cache.
				return value.getRowBytes()*value.getHeight();
			}
		};  
	}
	
	public void putEmojiToCache(String key, Bitmap bitmap){
		mLruCache.put(key, bitmap);
	}
	
	public Bitmap getEmojiFromCache(String key){
		return mLruCache.get(key);
	}
}
