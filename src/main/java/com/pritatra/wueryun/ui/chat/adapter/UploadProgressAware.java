/*
 * Adapts an UploadProgressView to the upload library's BaseViewAware, so each progress value the
 * library reports is passed to that view's setProgress.
 */
package com.pritatra.wueryun.ui.chat.adapter;

import android.view.View;

import com.galderel.http.upload.progressaware.BaseViewAware;
import com.pritatra.wueryun.view.chat.UploadProgressView;

public class UploadProgressAware extends BaseViewAware {
    public UploadProgressAware(UploadProgressView view) {
        super(view);
    }
    @Override
    public void setProgress(int progress, View view) {
        UploadProgressView uploadProgressView = (UploadProgressView) view;
        uploadProgressView.setProgress(progress);
    }
}
