/* Stand-in for the com.galderel HTTP library, which no registry serves: a ProgressAware over a weakly held view. */
package com.galderel.http.upload.progressaware;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BaseViewAware implements ProgressAware {
    private final WeakReference<View> mViewRef;

    public BaseViewAware(View view) {
        mViewRef = new WeakReference<View>(view);
    }

    @Override
    public int getId() {
        View view = mViewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public void setProgress(int progress) {
        View view = mViewRef.get();
        if (view != null) {
            setProgress(progress, view);
        }
    }

    public abstract void setProgress(int progress, View view);
}
