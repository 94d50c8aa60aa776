package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows emoji symbols such as "[微笑]" as images; setText converts them.
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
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
