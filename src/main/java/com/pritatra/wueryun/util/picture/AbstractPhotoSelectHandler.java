/*
 * Runs the camera capture flow for a host screen. takePhoto creates a target file under the cache
 * directory and starts the camera. A result with this request code reaches the listener only when
 * it succeeded and the file exists. Subclasses add their own request codes by overriding
 * onActivityResult, and they reuse newImageFile and notifyImageSelected.
 */
package com.pritatra.wueryun.util.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.util.StorageUtils;

import java.io.File;

/**
 * 拍照选图。结果从宿主的 onActivityResult 转给 onActivityResult，选中的图片文件通过
 * OnImageSelectedListener 回调。fragment 不为 null 时由 fragment 发起请求。
 */
public abstract class AbstractPhotoSelectHandler {

    /**
     * Camera request code. Subclass codes must differ from it so their results can be told apart.
     */
    protected static final int REQ_CODE_TAKE_PHOTO = 0x3A01;

    protected Activity mActivity;
    protected Fragment mFragment;
    protected OnImageSelectedListener mOnImageSelectedListener;

    /**
     * Kept between takePhoto and the result, because the camera writes to this path. The path is
     * not read back from the result intent.
     */
    private File mPhotoFile;

    public interface OnImageSelectedListener {
        void onImageSelected(Intent data, File imageFile);
    }

    public AbstractPhotoSelectHandler(Activity activity, Fragment fragment) {
        this.mActivity = activity;
        this.mFragment = fragment;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener listener) {
        this.mOnImageSelectedListener = listener;
    }

    /** 调用系统相机拍照，照片存到缓存目录 */
    public void takePhoto() {
        mPhotoFile = newImageFile(".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK
                && mPhotoFile != null && mPhotoFile.exists()) {
            notifyImageSelected(data, mPhotoFile);
        }
    }

    protected void startActivityForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            // A request started from the fragment returns its result to the fragment's
            // onActivityResult, which must forward it here.
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /** 缓存目录下的新图片文件，如 Wueryun/cache/photo/IMG_1500000000000.jpg */
    protected File newImageFile(String ext) {
        File dir = StorageUtils.getOwnCacheDirectory(mActivity, AppConfig.CACHE_PATH + File.separator + "photo");
        return new File(dir, "IMG_" + System.currentTimeMillis() + ext);
    }

    protected void notifyImageSelected(Intent data, File file) {
        if (mOnImageSelectedListener != null) {
            mOnImageSelectedListener.onImageSelected(data, file);
        }
    }
}
