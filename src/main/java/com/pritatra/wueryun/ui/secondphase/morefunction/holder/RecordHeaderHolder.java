/*
 * Fills the photo count header. One line shows the total number of photos and the other shows the
 * uploaded and not-yet-uploaded counts, with the second count in red. Both lines come from string
 * resources formatted with the numbers passed to updatePhotoCount.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.pritatra.wueryun.R;

/**
 * 照片数量headerHolder
 */
public class RecordHeaderHolder {

    private View containView;
    private TextView mTvPhotoCount;
    private TextView mTvPhotoUploadCount;

    public RecordHeaderHolder(View headerView) {
        this.containView = headerView;
        this.mTvPhotoCount = (TextView)headerView.findViewById(R.id.tv_Photo_Count);
        this.mTvPhotoUploadCount = (TextView)headerView.findViewById(R.id.tv_Photo_Upload_Count);
    }

    /**
     * after is shown as the total, and after minus before is the not-yet-uploaded count shown next
     * to before.
     */
    public void updatePhotoCount(int before, int after){
        Context context = containView.getContext();
        mTvPhotoCount.setText(context.getString(R.string.record_photo_count,after));
        int unUpload = after - before;
        // Opaque red in ARGB.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffff0000);
        String content = context.getString(R.string.record_photo_upload_count,before,unUpload);
        // The red span covers the unUploadLen characters just before the one-character unit
        // suffix, so the formatted string must end with the not-uploaded count followed by that
        // suffix. Example: before 3 and after 5 give 2, which is one digit long, so only the
        // character before the suffix turns red.
        int unUploadLen = String.valueOf(unUpload).length();
        int tailLen = "张".length();
        SpannableString spannableString = new SpannableString(content);
        // colour the not-yet-uploaded count that precedes the trailing unit
        spannableString.setSpan(colorSpan,spannableString.length() - unUploadLen - tailLen,spannableString.length() - tailLen,0);
        mTvPhotoUploadCount.setText(spannableString);
    }
}
