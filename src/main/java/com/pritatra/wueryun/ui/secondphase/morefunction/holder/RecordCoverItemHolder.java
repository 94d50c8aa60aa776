/*
 * Wraps one cover edit row, a title label and an editable text field found inside the given
 * container view. Callers get setters for text, input limits, enabled state and visibility. It
 * keeps no data of its own; getContent reads the field's current text on each call.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.holder;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.util.WordInputFilter;

/**
 * 封面编辑项holder
 */
public class RecordCoverItemHolder {

    private View containView;
    private TextView tv_title;
    private EditText et_content;

    public RecordCoverItemHolder(View containView) {
        this.containView = containView;
        this.tv_title = (TextView)this.containView.findViewById(R.id.tv_title);
        this.et_content = (EditText)this.containView.findViewById(R.id.et_content);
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
     * Replaces every filter on the field with a WordInputFilter, so a later setMaxLength call
     * drops this limit and the reverse; only the last call applies.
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

    /**
     * Disables the row and the field together so neither the container nor the text reacts to
     * touches.
     */
    public void setEnabled(boolean enabled){
        containView.setEnabled(enabled);
        et_content.setEnabled(enabled);
        et_content.setClickable(enabled);
    }

    public void setVisibility(int visibility){
        containView.setVisibility(visibility);
    }


}
