/*
 * Wraps one labelled edit row: a title, editable content, a description and an optional arrow, all
 * looked up inside the container view. The row either takes typed input, limited by
 * setMaxWordLength or setMaxLength, or acts as a button once setOnClickListener gets a listener.
 * Its setters write straight to the views, and getContent reads the field's current text.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.holder;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.util.ByteLimitWatcher;
import com.pritatra.wueryun.util.WordInputFilter;

/**
 * 编辑项holder
 */
public class RecordEditItemHolder {

    private ByteLimitWatcher limitWatcher;
    private View containView;
    private TextView tv_title;
    private EditText et_content;
    private TextView tv_desc;
    private ImageView iv_arrow;

    public RecordEditItemHolder(View containView) {
        this.containView = containView;
        this.tv_title = (TextView)this.containView.findViewById(R.id.tv_title);
        this.et_content = (EditText)this.containView.findViewById(R.id.et_content);
        this.tv_desc = (TextView)this.containView.findViewById(R.id.tv_desc);
        this.iv_arrow = (ImageView)this.containView.findViewById(R.id.iv_arrow);
        // Clears any text the layout defines and hides the arrow, so each part shows only what
        // callers set later.
        this.tv_title.setText(null);
        this.et_content.setText(null);
        this.tv_desc.setText(null);
        this.iv_arrow.setVisibility(View.GONE);
    }

    public void setTitle(String titleText){
        tv_title.setText(titleText);
    }

    public void setContent(String contentText){
        et_content.setText(contentText);
    }

    public String getContent(){
        return et_content.getText().toString();
    }

    /**
     * Each limit setter replaces the whole filter array, so only the most recent limit applies.
     */
    public void setMaxWordLength(int length){
        WordInputFilter wordInputFilter = new WordInputFilter();
        wordInputFilter.setMaxLen(length);
        et_content.setFilters(new InputFilter[]{wordInputFilter});
    }

    public void setMaxLength(int length){
        InputFilter.LengthFilter wordInputFilter = new InputFilter.LengthFilter(length);
        et_content.setFilters(new InputFilter[]{wordInputFilter});
    }

    public void setDesc(String descText){
        tv_desc.setText(descText);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE; the arrow starts GONE.
     */
    public void showArrow(int visibility){
        iv_arrow.setVisibility(visibility);
    }

    public void setVisibility(int visibility){
        containView.setVisibility(visibility);
    }

    /**
     * A non-null listener makes the field unfocusable, so a tap on the field or the row fires the
     * listener instead of opening the keyboard. Passing null makes the field focusable again and
     * removes both listeners.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        et_content.setFocusable(onClickListener == null);
        et_content.setFocusableInTouchMode(onClickListener == null);
        et_content.setOnClickListener(onClickListener);
        containView.setOnClickListener(onClickListener);
    }

}
