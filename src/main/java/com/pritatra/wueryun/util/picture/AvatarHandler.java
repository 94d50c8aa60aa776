/*
 * Adds gallery picking to the camera flow. A picked image is copied into a cache file, so the
 * listener always receives a plain File whichever way the image came in.
 */
package com.pritatra.wueryun.util.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像：拍照或从相册选择
 */
public class AvatarHandler extends AbstractPhotoSelectHandler {

    /**
     * Differs from the base camera code so that onActivityResult can tell the two results apart.
     */
    private static final int REQ_CODE_PICK_PHOTO = 0x3A02;

    public AvatarHandler(Activity activity, Fragment fragment) {
        super(activity, fragment);
    }

    /** 从相册选择一张图片 */
    public void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQ_CODE_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                File file = copyToCache(data.getData());
                if (file != null) {
                    notifyImageSelected(data, file);
                }
            }
            // Gallery results stop here whatever their outcome, so a cancelled pick never reaches
            // the camera handling.
            return;
        }
        // Every other request code, including the camera one, goes to the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The picked uri may be content://, so its bytes are copied to a cache file first. */
    private File copyToCache(Uri uri) {
        // Uses the same cache naming as camera photos, with a .jpg extension whatever format was
        // picked.
        File file = newImageFile(".jpg");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = mActivity.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(file);
            byte[] buff = new byte[4096];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            // Returned only after every byte is copied. A read or write failure gives null, and
            // the caller then skips the listener.
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
