/*
 * Uses the base camera flow unchanged, with no request codes or result handling of its own.
 */
package com.pritatra.wueryun.util.picture;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 选图页面里的拍照
 */
public class PhotoSelectHandler extends AbstractPhotoSelectHandler {

    public PhotoSelectHandler(Activity activity, Fragment fragment) {
        super(activity, fragment);
    }
}
