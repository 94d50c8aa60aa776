/*
 * Shows an upload percentage in an inflated layout centered inside this RelativeLayout.
 */
package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;

public class UploadProgressView extends RelativeLayout {

    private TextView mTvProgress;
    
    public UploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        // Inflated without a parent, so the XML root's layout params are dropped and the
        // WRAP_CONTENT centered params below apply instead.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_upload_progress, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, params);
        mTvProgress = (TextView)view.findViewById(R.id.TextView_Upload_Progress);
    }
    
    /**
     * No clamping or rounding: 42 shows "42%", and 150 shows "150%".
     */
    public void setProgress(int progress) {
        mTvProgress.setText(progress + "%");
    }
}
