/*
 * Shows or hides an error panel with a message text and a phone number text. Tapping the number
 * passes the tapped view's context to UiUtils.showCallDialog. The panel can be given as a view or
 * as an activity plus the panel's view id.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.util.UiUtils;

/**
 * 错误信息holder
 */
public class RecordErrorHolder {

    private View containView;
    private TextView tv_message;
    private TextView tv_phone;

    /**
     * Looks the panel up in the activity's view tree; the id must name a view in the activity's
     * current layout.
     */
    public RecordErrorHolder(Activity containActivity, int containId) {
        this(containActivity.findViewById(containId));
    }

    public RecordErrorHolder(View itemView) {
        this.containView = itemView;
        this.tv_message = (TextView)itemView.findViewById(R.id.tv_message);
        this.tv_phone = (TextView)itemView.findViewById(R.id.tv_phone);

        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showCallDialog(v.getContext());
            }
        });
    }

    /**
     * A resource id of 0 means no background and sets a fully transparent colour instead.
     */
    public void setBackground(int resId) {
        if (resId != 0) {
            containView.setBackgroundResource(resId);
        } else {
            containView.setBackgroundColor(0);
        }
    }

    public void setMessage(int resId){
        tv_message.setText(resId);
    }

    /**
     * Sets the message, then makes the panel visible.
     */
    public void show(int resId){
        tv_message.setText(resId);
        containView.setVisibility(View.VISIBLE);
    }

    public void show(){
        containView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the panel's layout space, unlike INVISIBLE.
     */
    public void hide(){
        containView.setVisibility(View.GONE);
    }
}
