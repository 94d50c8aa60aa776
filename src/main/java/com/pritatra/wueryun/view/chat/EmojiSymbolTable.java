/*
 * Lazily built singleton that maps each emoji symbol to the asset name of its image, read once
 * from two parallel string-array resources. The symbols are kept both as a list in resource order
 * for the picker and as a map for lookups.
 */
package com.pritatra.wueryun.view.chat;

import android.content.Context;

import com.pritatra.wueryun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiSymbolTable {
	private static EmojiSymbolTable INSTANCE = null;
	private Context mContext;
	private List<String> mEmojiList;
	private Map<String,String> mEmojiMap;
	
	public synchronized static EmojiSymbolTable getInstance(Context context){
		if(INSTANCE == null){
			INSTANCE = new EmojiSymbolTable(context);
		}
		return INSTANCE;
	}
	
	private EmojiSymbolTable(Context context){
		// Only the first caller's context builds the table; the application context is kept so the
		// singleton does not hold on to a shorter-lived context.
		mContext = context.getApplicationContext();
		mEmojiList = new ArrayList<String>();
		mEmojiMap = new HashMap<String, String>();
		String[] emojiCodes = context.getResources().getStringArray(R.array.emoji_key);
		String[] emojiSymbols = context.getResources().getStringArray(R.array.emoji_value);
		if(emojiCodes.length != emojiSymbols.length){
			throw new IllegalArgumentException("Emoji key and value's length must be equal");
		}
		for(int i=0;i<emojiCodes.length;++i){
			// For a key entry "k" and a value entry "v", the symbol "[v]" is listed and mapped to
			// "emoji_k"; a repeated value keeps both list entries, but the map keeps only the
			// later name.
			String symbol = "[" + emojiSymbols[i] + "]";
			mEmojiList.add(symbol);
			mEmojiMap.put(symbol, "emoji_" + emojiCodes[i]);
		}
	}
	
	public boolean containsEmoji(String symbol){
		return mEmojiMap.containsKey(symbol);
	}
	
	public String getEmojiResName(String symbol){
		return mEmojiMap.get(symbol);
	}
	
	/**
	 * Returns the field itself, in resource order, so every caller shares the same list.
	 */
	public List<String> getEmojiList(){
		return mEmojiList;
	}
}
