/*
 * Looks up the title and content text views once when built, so later setTitle and setContent
 * calls only set text and do not search the view tree again.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.holder;

import android.view.View;
import android.widget.TextView;

import com.pritatra.wueryun.R;

/**
 * 档案展示项holder, view 须含 tv_title 和 tv_content
 */
public class RecordItemHolder {

    private TextView tv_title;
    private TextView tv_content;

    public RecordItemHolder(View containView) {
        this.tv_title = (TextView)containView.findViewById(R.id.tv_title);
        this.tv_content = (TextView)containView.findViewById(R.id.tv_content);
    }

    public void setTitle(String titleText){
        tv_title.setText(titleText);
    }

    public void setContent(String contentText){
        tv_content.setText(contentText);
    }
}
