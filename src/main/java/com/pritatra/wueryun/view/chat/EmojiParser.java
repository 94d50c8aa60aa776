/*
 * Turns bracketed emoji symbols in text into inline images and loads those images from the app's
 * assets. getExpresstionString scans text with a regex, checks each match against EmojiSymbolTable
 * and covers it with an ImageSpan. getImageByName and getImageByResName resolve a bitmap through
 * the shared EmojiLruCache and decode "emoji/<name>.png" from assets only on a miss.
 */
package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
	/**
	 * Matches one or more CJK Unified Ideographs between square brackets; table symbols made of
	 * other characters are never found by this scan.
	 */
	private static final String REGEX_STR = "\\[[\u4e00-\u9fff]+\\]";
	private static Pattern PATTERN = Pattern.compile(REGEX_STR);
	/**
	 * Identity matrix, used only so createBitmap copies the source at its own size.
	 */
	private static Matrix mMatrix = new Matrix();
	
	public static CharSequence getExpresstionString(Context context, CharSequence str) {  
		try{
			SpannableStringBuilder spannableString  = new SpannableStringBuilder(str);
			EmojiSymbolTable emojiTable = EmojiSymbolTable.getInstance(context);
			Matcher matcher = PATTERN.matcher(str);
			while(matcher.find()){
				String group = matcher.group();
				// A bracketed phrase that is not in the table stays plain text.
				if(emojiTable.containsEmoji(group)){
					int startPos = matcher.start();
					int endPos = matcher.end();
					Bitmap bitmap = getImageByName(context, group);
					if(bitmap != null){
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						float density = context.getResources().getDisplayMetrics().density;
						// Scales the drawable by screen density divided by 2.5; a 60-pixel bitmap
						// at density 2.0 is drawn 60 × 2 / 2.5 = 48 pixels wide.
						bd.setBounds(0, 0, (int)(bitmap.getWidth() * density / 2.5f), 
								(int)(bitmap.getHeight() * density / 2.5f));
						ImageSpan span = new ImageSpan(bd);
						spannableString.setSpan(span, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			return spannableString;
		} catch (Exception ex) {  
			return str;
        } 
    } 
	
	public static Bitmap getImageByName(Context context, String emojiSymbol){
		EmojiLruCache lruCache = EmojiLruCache.getInstance();
		EmojiSymbolTable emojiTable = EmojiSymbolTable.getInstance(context);
		Bitmap bitmap = lruCache.getEmojiFromCache(emojiSymbol);
		if(bitmap == null){
			// The symbol is mapped to its "emoji_..." name, so the asset file is found by that
			// name while the cache key stays the symbol.
			String imageName = emojiTable.getEmojiResName(emojiSymbol);
			Bitmap source = getImageFromAssetsFile(context.getResources(), "emoji/" + imageName + ".png");
			if(source != null){
				bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),  
                        source.getHeight(), mMatrix, true);
				lruCache.putEmojiToCache(emojiSymbol, bitmap);
				// createBitmap can return the source object itself; recycling only a distinct
				// source keeps the cached bitmap usable.
				if(bitmap != source){
					source.recycle();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Same loading path as getImageByName, but the caller passes the asset name directly, as the
	 * adapter does for the backspace image.
	 */
	public static Bitmap getImageByResName(Context context, String resName){
		EmojiLruCache lruCache = EmojiLruCache.getInstance();
		Bitmap bitmap = lruCache.getEmojiFromCache(resName);
		if(bitmap == null){
			Bitmap source = getImageFromAssetsFile(context.getResources(), "emoji/" + resName + ".png");
			if(source != null){
				bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),  
                        source.getHeight(), mMatrix, true);
				lruCache.putEmojiToCache(resName, bitmap);
				if(bitmap != source){
					source.recycle();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns null when the asset cannot be opened, after printing the stack trace; callers then
	 * add no span and cache nothing.
	 */
	public static Bitmap getImageFromAssetsFile(Resources resources, String fileName){  
	    Bitmap image = null;  
	    AssetManager am = resources.getAssets();  
	    try{  
	        InputStream is = am.open(fileName);  
	        image = BitmapFactory.decodeStream(is);  
	        is.close();  
	    }catch (IOException e){  
	        e.printStackTrace();  
	    }  
	      
	    return image;  
	} 
}
