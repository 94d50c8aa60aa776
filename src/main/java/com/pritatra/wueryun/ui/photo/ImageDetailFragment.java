/*
 * Shows one zoomable image, taken from a local file path or an http URL, loaded with Universal
 * Image Loader and wrapped in a PhotoViewAttacher. The media, editable flag and position come from
 * the arguments bundle, or from saved state if that bundle has no media, and are saved again under
 * the same keys. Taps and deletions go out through MessageManager with the position in arg1, and a
 * long press can offer a save menu. The loaded bitmap is kept in mBmp for saving and recycled when
 * the fragment is destroyed; mDestroy tells a late load callback that the view is already gone.
 */
package com.pritatra.wueryun.ui.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.util.PhotoUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.Random;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment that displays a single zoomable image
 */
public class ImageDetailFragment extends Fragment {

    private ImageMediaInfo mMediaInfo;
    private int mPosition;
    private boolean mEditable;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;
    private Bitmap mBmp;
    /**
     * True from onDestroyView until the next onCreateView, so a load finishing in between recycles
     * its bitmap.
     */
    private boolean mDestroy = false;
    /**
     * Set only by newInstance and never put in the bundle, so a fragment the framework recreates
     * through the empty constructor has null here and saves images itself.
     */
    private OnImageDetailListener mImageDetailListener;

    public interface OnImageDetailListener {
        void onSaveToGallery(ImageDetailFragment fragment, Bitmap bitmap);
    }

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given image.
     */
    public static ImageDetailFragment newInstance(ImageMediaInfo mediaInfo, boolean editable, int position, OnImageDetailListener listener) {
        // The "media", "editable" and "position" keys must match those read in onCreate and
        // written in onSaveInstanceState.
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putParcelable("media", mediaInfo);
        args.putBoolean("editable", editable);
        args.putInt("position", position);
        fragment.mImageDetailListener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mMediaInfo = args.getParcelable("media");
            mEditable = args.getBoolean("editable");
            mPosition = args.getInt("position");
        }

        // Saved state is consulted only when the arguments gave no media.
        if (mMediaInfo == null && savedInstanceState != null) {
            mMediaInfo = savedInstanceState.getParcelable("media");
            mEditable = savedInstanceState.getBoolean("editable");
            mPosition = savedInstanceState.getInt("position");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        // Reset because the same instance can build a new view after an earlier onDestroyView set
        // it true.
        mDestroy = false;
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v2) {
                MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_GALLERY_TAP_PHOTO);
                // The receiver identifies which page was tapped by this position.
                msgInfo.arg1 = mPosition;
                MessageManager.getInstance().sendMessage(msgInfo);
            }
        });

        mAttacher.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                String[] items = null;
                // Whatever mEditable holds, a menu is offered only when the media has an empty id
                // or an http file path. Otherwise items stays null and the long press is consumed
                // with no menu.
                if (mEditable) {
                    items = StringUtils.isEmpty(mMediaInfo.getId()) || mMediaInfo.getFile().startsWith("http")
                            ?  new String[]{"保存", "取消"} : null;
                } else {
                    items = StringUtils.isEmpty(mMediaInfo.getId()) || mMediaInfo.getFile().startsWith("http")
                         ? new String[]{"保存", "取消"} : null;
                }

                // Returning true consumes the long press even when no menu is shown.
                if (items == null || items.length == 0) {
                    return true;
                } else {

                    // A final copy lets the click listener map the chosen index back to its label.
                    final String[] arr = items;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String item = arr[which];
                            // The choice is dispatched on the label text, not the index; the
                            // cancel label does nothing beyond closing the dialog.
                            if ("保存".equals(item)) {
                                saveToGallery();
                            } else if ("删除".equals(item)) {
                                deletePhoto();
                            } else if ("取消".equals(item)) {

                            }
                        }
                    });
                    builder.setCancelable(true).create().show();
                    return true;
                }
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    private void saveToGallery() {
        // The listener gets mBmp as it is, which may be null if the image has not loaded yet.
        if (mImageDetailListener != null) {
            mImageDetailListener.onSaveToGallery(this, mBmp);
        } else {
            // With no usable bitmap, saving does nothing and shows no message.
            if (mBmp != null && !mBmp.isRecycled()) {
                try {
                    // The name is the current millisecond count, a dash, a random number from 0 to
                    // 999 and ".JPEG", for example "<millis>-42.JPEG", so two saves in the same
                    // millisecond rarely collide.
                    String fileName = System.currentTimeMillis() + "-" + new Random().nextInt(1000) + ".JPEG";
                    PhotoUtil.savePic(getActivity(), mBmp, fileName);
                    UiUtils.toast(getActivity(), false, "图片保存成功");
                } catch (IOException e) {
                    e.printStackTrace();
                    UiUtils.toast(getActivity(), false, "图片保存失败");
                }
            }
        }
    }

    private void deletePhoto() {
        // Deletion is only reported with the position; the receiver of the message removes the
        // photo.
        MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_GALLERY_DELETE_PHOTO);
        msgInfo.arg1 = mPosition;
        MessageManager.getInstance().sendMessage(msgInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDestroy = true;
        // The attacher is released and nulled, so onLoadingComplete's null check then skips
        // update.
        mAttacher.cleanup();
        mAttacher = null;
        mImageView = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is freed here, not in onDestroyView, so it outlives a view rebuild on the
        // same instance.
        if (mBmp != null && !mBmp.isRecycled()) {
            Log.d("Image", "detail recycle...");
            mBmp.recycle();
            mBmp = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("media", mMediaInfo);
        outState.putBoolean("editable", mEditable);
        outState.putInt("position", mPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without media nothing is loaded and the progress bar keeps its layout state.
        if (mMediaInfo == null) {
            return;
        }

        final String imagePath = mMediaInfo.getFile();

        // Honors EXIF orientation, keeps images out of the memory cache but caches them on disk,
        // and down-samples by powers of two to limit bitmap size.
        final DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        String loadPath = imagePath.startsWith("http") ? imagePath : "file://" + imagePath;

        ImageLoader.getInstance().displayImage(loadPath, mImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // A detached fragment leaves its views untouched.
                if (isDetached()) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (isDetached()) {
                    return;
                }
                String message = null;
                // A failure type not listed leaves the message null; the toast is shown only while
                // an activity is attached.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                if (getActivity() != null) {
                    UiUtils.toast(getActivity(), false, message);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Stored first so that a view already destroyed can recycle this bitmap at once
                // and drop the reference.
                mBmp = bitmap;

                // view already destroyed: release the bitmap right away
                if (mDestroy) {
                    if (mBmp != null && !mBmp.isRecycled()) {
                        mBmp.recycle();
                    }
                    mBmp = null;
                }

                if (isDetached()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                // update re-fits the zoom matrix to the new drawable; it is skipped once
                // onDestroyView has nulled the attacher.
                if (mAttacher != null) {
                    mAttacher.update();
                }
            }
        });

    }



}
