package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows emoji symbols such as "[微笑]" as images. Text given to setText is converted
 * here; EmojiPickItemView inserts symbols already converted.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The spans only overlay the symbols, so getText().toString() still returns the symbol text.
		if (!TextUtils.isEmpty(text)) {
			text = EmojiParser.getExpresstionString(getContext(), text);
		}
		super.setText(text, type);
	}
}
