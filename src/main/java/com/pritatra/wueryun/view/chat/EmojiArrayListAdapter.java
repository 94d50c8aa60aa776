/*
 * Feeds one page of the emoji grid with a fixed 21 cells. The leading cells show bitmaps for the
 * page's symbols, the last cell shows a backspace image, and any cells in between show no image.
 */
package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmojiArrayListAdapter extends BaseAdapter {

	private List<String> mData = new ArrayList<String>();  
	private Context mContext;
	
	public EmojiArrayListAdapter(Context context, List<String> data){    
		mContext=context;  
		mData=data; 
	}

	@Override
	public int getCount() {
		// Fixed at one full page whatever mData's size; for a 5-emoji page, positions 0–4 show
		// emoji, 5–19 are blank and 20 is backspace.
		return 21;
	}

	@Override
	public Object getItem(int position) {
		if(position < mData.size()){
	        return mData.get(position);  
		}else{
			// Cells past the data return null, which the click handler uses to tell blank and
			// backspace cells apart from emoji.
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.list_item_emoji, parent,false);
			holder=new ViewHolder();
			holder.mIvImage=(ImageView)convertView.findViewById(R.id.ImageView_Emoji_Icon);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		if(position < mData.size()){
			String emojiSymbol = (String)getItem(position);
			holder.mIvImage.setImageBitmap(EmojiParser.getImageByName(mContext, emojiSymbol));
			// Visibility is set on every branch because a recycled view may come back INVISIBLE
			// from a blank cell.
			holder.mIvImage.setVisibility(View.VISIBLE);
		}else if(position == getCount() - 1){
			Logger.d("Emoji", "backspace....");
			holder.mIvImage.setVisibility(View.VISIBLE);
			holder.mIvImage.setImageBitmap(EmojiParser.getImageByResName(mContext, "emoji_backspace"));
		}else{
			holder.mIvImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder{
		ImageView  mIvImage;
		
	}
	
}
