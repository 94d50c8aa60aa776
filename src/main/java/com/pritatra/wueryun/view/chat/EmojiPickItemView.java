/*
 * Hosts one page of the emoji picker as a grid and writes picks into an attached EmojiEditText.
 * The owner must call setDatas before init, because init hands the list held at that moment to a
 * new EmojiArrayListAdapter. Tapping an emoji inserts its image span at the cursor, and tapping
 * the last cell sends a delete key to the editor.
 */
package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.pritatra.wueryun.R;

import java.util.List;

public class EmojiPickItemView extends RelativeLayout implements AdapterView.OnItemClickListener {

	private EmojiArrayListAdapter mDefaultAdapter;
	private GridView mGridView;
	private List<String> mEmojiList;
	private EmojiEditText mEtView;
	
	public EmojiPickItemView(Context context) {
		super(context);
	}

	public EmojiPickItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public EmojiPickItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Not called by the constructors; the page stays empty until its owner calls it.
	 */
	public void init() {
		inflate(getContext(), R.layout.chat_emoji_item, this);
		mGridView=(GridView)findViewById(R.id.emotionbar_gv_display);
		mDefaultAdapter=new EmojiArrayListAdapter(getContext(), mEmojiList);
		mGridView.setAdapter(mDefaultAdapter);
		mGridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Null for the blank and backspace cells, since the adapter returns items only for
		// positions within its list.
		String symbol = (String)parent.getItemAtPosition(position);
		if(symbol != null && mEtView != null && !TextUtils.isEmpty(symbol)){
			int index = mEtView.getSelectionStart();
			Editable editable = mEtView.getText();
			// Inserts a spanned copy of the symbol rather than plain text, so the image shows as
			// soon as it is picked.
			editable.insert(index, EmojiParser.getExpresstionString(getContext(), symbol));
		}else if(position == parent.getCount() - 1){
			// last cell acts as backspace: send a DEL key event
			KeyEvent event = new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, 6);
			mEtView.dispatchKeyEvent(event);
		}
	}
	
	public void setEditText(EmojiEditText et){
		mEtView = et;
	}
	
	public void setDatas(List<String> list){
		mEmojiList = list;
	}
}
