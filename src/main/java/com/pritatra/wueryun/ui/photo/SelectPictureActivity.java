/*
 * Lets the user pick photos from the device gallery, or take one with the camera, and returns them
 * to the caller as an ImageMediaInfo array under EXTRA_KEY_IMAGE_LIST. onCreate reads the caller's
 * extras (or saved state) and starts LoadGalleryTask; only when that task posts its result are the
 * bucket list and grid adapters built and the "all" view shown. mImageList holds the full sorted
 * gallery that bucket filtering and the final id-to-image lookup both read. Camera use and
 * full-screen preview each go through a permission check whose answer resumes in
 * onRequestPermissionsResult.
 */
package com.pritatra.wueryun.ui.photo;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.PhotoDataUtils;
import com.pritatra.wueryun.data.entity.image.ImageBucketInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.ImageThumbnailInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.adapter.ImageAdapter;
import com.pritatra.wueryun.ui.photo.adapter.ImageBucketAdapter;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.util.picture.AbstractPhotoSelectHandler;
import com.pritatra.wueryun.util.picture.PhotoSelectHandler;
import com.pritatra.wueryun.view.HeaderGridView;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 选择照片页面
 */
public class SelectPictureActivity extends BaseActivity{
    /**
     * Log tag used with Logger in the permission checks.
     */
    private static final String TAG = "SelectPictureActivity";
    // 调入相机请求码
    private static final int REQ_CODE_CAMERA = 1;
    // 存储访问权限
    private static final int REQ_CODE_STORAGE = 2;
    // 已选择的图片数量
    public static final String EXTRA_KEY_SELECTED_COUNT_NOT_IN_GALLERY = "selected_count";
    /**
     * Result extra key: an ImageMediaInfo array, either the grid selection or the single photo
     * just taken.
     */
    public static final String EXTRA_KEY_IMAGE_LIST = "image_list";
    /**
     * Ids the grid starts with as already selected; also the key under which the live selection is
     * saved across recreation.
     */
    public static final String EXTRA_KEY_SELECTED_IMG_ID = "selected_ids";
    /**
     * When true, the selection limit is the caller's "total_count" instead of
     * Constants.MAX_IMAGE_SELECTED_COUNT, and the complete button is disabled at zero.
     */
    public static final String EXTRA_KEY_FROM_RECORD = "from_record";
    
    private TitleLayout mTitleLayout;
    private HeaderGridView mGridView;
    private LoadingView mLoadingView;
    private TextView mTvImageBucketLabel;
    private RelativeLayout mLayoutBottom;
    private RelativeLayout mLayoutBucketInfo;
    private TextView mTvComplete;
    private ListView mListView;
    private ImageView mImgDimBg;
    private ImageBucketAdapter mImageBucketAdapter;
    private ImageAdapter mImageAdapter;
    private PhotoSelectHandler mPhotoSelectHandler;

    /**
     * Null until LoadGalleryTask finishes; holds every gallery image, newest first, and is never
     * replaced by a bucket's filtered subset.
     */
    private List<ImageMediaInfo> mImageList;
    private List<ImageBucketInfo> mImageBucketList;
    /**
     * Grid position kept across the asynchronous permission request, so that a later grant still
     * opens the preview at the tapped image.
     */
    private int mClickPosition;

    /**
     * Set while the bucket panel slides, so label, panel and list taps are ignored until the slide
     * ends or is cancelled.
     */
    private boolean mAnimating = false;
    // 已经选中的照片数
    private int mHasSelectedCountNotInGallery = 0;
    /**
     * Seeds the adapter's selection in initGridView; it may be null when the caller passed no ids.
     */
    private String[] mSelectedImgIdArr;
    private boolean mIsFromRecord;
    /**
     * Upper bound on photos when coming from a record; it is 0 if the caller omitted
     * "total_count".
     */
    private int mRecordTotalPhotoCount;

    /**
     * Registered on the image adapter, so any change it reports refreshes the count shown on the
     * complete button.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateSelectedImageCount();
        }
    };

    /**
     * A camera shot finishes the activity at once with a one-element array whose id is null,
     * ignoring any grid selection.
     */
    private AbstractPhotoSelectHandler.OnImageSelectedListener mOnImageSelectedListener = new AbstractPhotoSelectHandler.OnImageSelectedListener() {
        @Override
        public void onImageSelected(Intent requestData, File imageFile) {
            // 拍照
            Log.d("Image", "take picture:" + imageFile.getAbsolutePath());
            Intent data = new Intent();
            ImageMediaInfo mediaInfo = new ImageMediaInfo();
            mediaInfo.setFile(imageFile.getAbsolutePath());
            mediaInfo.setId(null);
            data.putExtra(EXTRA_KEY_IMAGE_LIST, new ImageMediaInfo[] { mediaInfo });
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        // Extras are read first; after recreation the saved bundle overrides every one of these
        // four values.
        Intent intent = getIntent();
        mHasSelectedCountNotInGallery = intent.getIntExtra(EXTRA_KEY_SELECTED_COUNT_NOT_IN_GALLERY, 0);
        mSelectedImgIdArr = intent.getStringArrayExtra(EXTRA_KEY_SELECTED_IMG_ID);
        mIsFromRecord = intent.getBooleanExtra(EXTRA_KEY_FROM_RECORD, false);
        mRecordTotalPhotoCount = intent.getIntExtra("total_count", 0);
        if(savedInstanceState != null){
            mHasSelectedCountNotInGallery = savedInstanceState.getInt(EXTRA_KEY_SELECTED_COUNT_NOT_IN_GALLERY);
            mSelectedImgIdArr = savedInstanceState.getStringArray(EXTRA_KEY_SELECTED_IMG_ID);
            mIsFromRecord = savedInstanceState.getBoolean(EXTRA_KEY_FROM_RECORD, false);
            mRecordTotalPhotoCount = savedInstanceState.getInt("total_count", 0);
        }
        findViews();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_KEY_SELECTED_COUNT_NOT_IN_GALLERY, mHasSelectedCountNotInGallery);
        String[] selectedIds = mSelectedImgIdArr;
        if (mImageAdapter != null) {
            List<String> ids = mImageAdapter.getSelectedImageIdList();
            selectedIds = ids == null ? null : ids.toArray(new String[ids.size()]);
        }
        outState.putStringArray(EXTRA_KEY_SELECTED_IMG_ID, selectedIds);
        outState.putBoolean(EXTRA_KEY_FROM_RECORD, mIsFromRecord);
        outState.putInt("total_count", mRecordTotalPhotoCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销数据监听器
        if (mImageAdapter != null) {
            // The adapter exists only after loading finished, hence the null check before
            // unregistering.
            mImageAdapter.unregisterObserver(mObserver);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is created only after the camera tile is tapped; before that, results are
        // not forwarded.
        if(mPhotoSelectHandler != null){
            mPhotoSelectHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant needs every entry granted: the loop stops at the first denial, so [GRANTED,
        // DENIED] gives false; an empty result array is ignored without toasting.
        if(requestCode == REQ_CODE_CAMERA && grantResults.length > 0){
            boolean reqResult = false;
            for (int result : grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED){
                    reqResult = false;
                    break;
                }else{
                    reqResult = true;
                }
            }
            if(reqResult){
                // Non-null here, because REQ_CODE_CAMERA is only requested after the take-photo
                // listener has created the handler.
                mPhotoSelectHandler.takePhoto();
            }else{
                toastCameraPermission();
            }
        }else if(requestCode == REQ_CODE_STORAGE && grantResults.length > 0){
            boolean reqResult = false;
            for (int result : grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED){
                    reqResult = false;
                    break;
                }else{
                    reqResult = true;
                }
            }
            if(reqResult){
                openImagePager(mClickPosition);
            }else{
                toastStoragePermission();
            }
        }
    }

    /**
     * Collects whichever of camera and storage permission is missing; with none missing it shoots
     * straight away, otherwise the request's answer continues under REQ_CODE_CAMERA.
     */
    private void checkCamera(){
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.d(TAG, "permission = " + permissionCamera + "," + permissionStorage);
        List<String> paramList = new ArrayList<String>();
        if(permissionCamera != PackageManager.PERMISSION_GRANTED){
            paramList.add(Manifest.permission.CAMERA);
        }
        if(permissionStorage != PackageManager.PERMISSION_GRANTED){
            paramList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(paramList.size() > 0){
            String[] permissions = new String[paramList.size()];
            for(int i = 0; i < permissions.length; i++){
                permissions[i] = paramList.get(i);
            }
            ActivityCompat.requestPermissions(this, permissions, REQ_CODE_CAMERA);
        }else{
            mPhotoSelectHandler.takePhoto();
        }
    }
    
    /**
     * Same check as checkCamera, asking for both camera and storage, but the request code
     * REQ_CODE_STORAGE makes a grant open the preview at mClickPosition.
     */
    private void checkSDCard(){
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.d(TAG, "permission = " + permissionCamera + "," + permissionStorage);
        List<String> paramList = new ArrayList<String>();
        if(permissionCamera != PackageManager.PERMISSION_GRANTED){
            paramList.add(Manifest.permission.CAMERA);
        }
        if(permissionStorage != PackageManager.PERMISSION_GRANTED){
            paramList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(paramList.size() > 0){
            String[] permissions = new String[paramList.size()];
            for(int i = 0; i < permissions.length; i++){
                permissions[i] = paramList.get(i);
            }
            ActivityCompat.requestPermissions(this, permissions, REQ_CODE_STORAGE);
        }else{
            openImagePager(mClickPosition);
        }
    }
    
    /**
     * Opens ImagePagerActivity on a window of the currently shown list, not the full gallery, with
     * the preview not editable.
     */
    private void openImagePager(int clickPosition){
        Intent intent = new Intent();
        intent.setClass(SelectPictureActivity.this, ImagePagerActivity.class);
        // 图片的当前位置
        int position = mImageAdapter.isShowAll() ? clickPosition - 1 : clickPosition;
        List<ImageMediaInfo> imgList = mImageAdapter.getDataList();
        int len = imgList == null ? 0 : imgList.size();
        // At most 20 images, taken around the tapped one, so the extras stay small.
        int from = Math.max(0, Math.min(position - 10, len - 20));
        // Examples: len 50, position 30 gives from 20 and items 20..39; position 45 gives from 30;
        // len 8 gives from 0 and all 8 items.
        ImageMediaInfo[] array = new ImageMediaInfo[Math.min(len, 20)];
        for (int i = 0; i < array.length; i++) {
            array[i] = imgList.get(from + i);
        }
        // Index inside the window, e.g. 30 - 20 = 10 and 45 - 30 = 15.
        intent.putExtra("image_index", position - from);
        intent.putExtra("image_media_list", array);
        intent.putExtra("editable", false);
        startActivity(intent);
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mGridView = (HeaderGridView) findViewById(R.id.GridView_Picture);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
        mTvImageBucketLabel = (TextView) findViewById(R.id.TextView_Picture_BucketLabel);
        mLayoutBottom = (RelativeLayout) findViewById(R.id.RelativeLayout_Picture_Bottom);
        mLayoutBucketInfo = (RelativeLayout) findViewById(R.id.RelativeLayout_Picture_BucketInfo);
        mListView = (ListView) findViewById(R.id.ListView_Picture_BucketInfo);
        mImgDimBg = (ImageView) findViewById(R.id.ImageView_Picture_Dim_Bg);
        mTvComplete = (TextView) findViewById(R.id.TextView_Picture_Complete);
    }

    /**
     * Runs before any adapter exists, so the first count shown covers only the caller's
     * out-of-gallery count; the title element 0 closes the page.
     */
    private void initViews() {
        mTitleLayout.setTitle(R.string.gallery);
        updateSelectedImageCount();
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {

            @Override
            public void onTitleClick(int element) {
                if (element == 0) {
                    finish();
                }
            }
        });
        mTvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 完成
                doSelectImage();
            }
        });
        LoadGalleryTask loadGalleryTask = new LoadGalleryTask(getApplicationContext());
        // Gallery loading is asynchronous; grid and bucket views are wired only in onPostExecute.
        loadGalleryTask.execute(new String[0]);
    }

    /**
     * Built from the bucket list as loaded, which may be null; the first image of the full list is
     * also given to the bucket adapter.
     */
    private void initBottomImageBucketInfo() {
        mImageBucketAdapter = new ImageBucketAdapter(this, mImageBucketList);
        if (mImageList != null && mImageList.size() > 0) {
            mImageBucketAdapter.setFirstImageMediaInfo(mImageList.get(0));
        }
        mListView.setAdapter(mImageBucketAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps during a slide so a second animation cannot start over the running
                // one.
                if (mAnimating) {
                    return;
                }
                // Marks the chosen row, filters the grid to that bucket, then slides the panel
                // shut.
                mImageBucketAdapter.setCurrPosition(position);
                ImageBucketInfo info = (ImageBucketInfo) parent.getItemAtPosition(position);
                displayImage(info);
                showBucketList(false);
            }
        });
        mTvImageBucketLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Anim", "click label : " + mAnimating);
                if (mAnimating) {
                    return;
                }
                // Label and panel background both toggle: visible slides out, anything else slides
                // in.
                boolean isShow = mLayoutBucketInfo.getVisibility() == View.VISIBLE ? false : true;
                showBucketList(isShow);
            }
        });
        mLayoutBucketInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Anim", "click layout : " + mAnimating);
                if (mAnimating) {
                    return;
                }
                boolean isShow = mLayoutBucketInfo.getVisibility() == View.VISIBLE ? false : true;
                showBucketList(isShow);
            }
        });
    }

    /**
     * Called once from onPostExecute; the observer is registered before the seeded counts and ids
     * are applied to the adapter.
     */
    private void initGridView() {
        mImageAdapter = new ImageAdapter(this, mIsFromRecord, mRecordTotalPhotoCount);
        mImageAdapter.registerObserver(mObserver);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setHasSelectedImageCount(mHasSelectedCountNotInGallery);
        mImageAdapter.setSelectedImageIds(mSelectedImgIdArr);
        mImageAdapter.setOnTakePhotoClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拍照
                int max = Constants.MAX_IMAGE_SELECTED_COUNT;
                // From a record the limit is the caller's total, e.g. 6 instead of the global
                // constant.
                if(mIsFromRecord){
                    max = mRecordTotalPhotoCount;
                }
                // Grid selection and out-of-gallery count together must stay below the limit: with
                // max 9, 7 selected plus 2 passed already blocks a new photo.
                if (mImageAdapter.getSelectedCount() + mHasSelectedCountNotInGallery >= max) {
                    UiUtils.toast(SelectPictureActivity.this, false, "最多只能选" + max + "张");
                    return;
                }
                // Created once and reused for later shots, so its listener is set only here.
                if (mPhotoSelectHandler == null) {
                    mPhotoSelectHandler = new PhotoSelectHandler(SelectPictureActivity.this, null);
                    mPhotoSelectHandler.setOnImageSelectedListener(mOnImageSelectedListener);
                }
                checkCamera();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 in "all" mode is the camera tile, which has its own click listener;
                // only image cells go on to the preview.
                if (mImageAdapter.isShowAll()) {
                    if (position == 0) {
                        // 拍照
                        return;
                    }
                }
                mClickPosition = position;
                checkSDCard();
            }
        });
    }

    /**
     * Slides the bucket panel by scrolling its content and fades the dim layer in step; both
     * animators run 300 ms.
     */
    private void showBucketList(boolean show) {
        Log.d("Anim", "show bucket list : " + show);
        // Made visible before reading the height, so the panel is already shown as it slides in
        // from offset -h.
        mLayoutBucketInfo.setVisibility(View.VISIBLE);
        Log.d("Image", "height = " + mLayoutBucketInfo.getHeight());
        int h = mLayoutBucketInfo.getHeight();
        ValueAnimator animIn = null;
        ValueAnimator alphaAnim = null;
        if (show) {
            // Scrolling from -h to 0 moves the content down into place; hiding reverses it, and
            // the dim layer goes between 0 and 0.4 alpha.
            animIn = ValueAnimator.ofFloat(-h, 0);
            alphaAnim = ValueAnimator.ofFloat(0f, 0.4f);
        } else {
            animIn = ValueAnimator.ofFloat(0, -h);
            alphaAnim = ValueAnimator.ofFloat(0.4f, 0f);
        }
        animIn.setDuration(300);
        alphaAnim.setDuration(300);
        animIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mLayoutBucketInfo.scrollTo(0, (int) value);
            }
        });
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                mImgDimBg.setAlpha(alpha);
            }
        });
        final boolean isShow = show;
        // Only the slide animator drives mAnimating and the final visibility; the fade runs
        // alongside it untracked.
        animIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
                Log.d("Anim", "anim start()...");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("Anim", "anim end()...");
                if (!isShow) {
                    // The panel is hidden only once the slide-out has ended, so it stays visible
                    // while it moves.
                    mLayoutBucketInfo.setVisibility(View.INVISIBLE);
                }
                mAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animIn.start();
        alphaAnim.start();
    }

    /**
     * null means "all": every image plus the camera tile; otherwise a new list with just that
     * bucket's images, kept in newest-first order.
     */
    private void displayImage(ImageBucketInfo info) {
        if (info == null) {
            mTvImageBucketLabel.setText(R.string.all);
            mImageAdapter.showAllPhoto(true);
            mImageAdapter.setData(mImageList);
        } else {
            mTvImageBucketLabel.setText(info.getBuckedDisplayName());
            mImageAdapter.showAllPhoto(false);
            List<ImageMediaInfo> list = new ArrayList<ImageMediaInfo>();
            if (mImageList != null) {
                for (ImageMediaInfo img : mImageList) {
                    // Images whose bucket id does not equal the chosen bucket's id are left out.
                    if (StringUtils.getUnnullString(img.getBucketId()).equals(info.getBuckedId())) {
                        list.add(img);
                    }
                }
            }
            mImageAdapter.setData(list);
        }
    }

    /**
     * Label example: from a record with total 6, 2 grid picks plus 1 passed shows "完成(3/6)".
     */
    private void updateSelectedImageCount() {
        int count = mImageAdapter != null ? mImageAdapter.getSelectedCount() : 0;
        count += mHasSelectedCountNotInGallery;
        if (count > 0) {
            mTvComplete.setEnabled(true);
            String str;
            if(mIsFromRecord){
                str = String.format("完成(%d/%d)", count, mRecordTotalPhotoCount);
            }else {
                str = String.format("完成(%d/%d)", count, Constants.MAX_IMAGE_SELECTED_COUNT);
            }
            mTvComplete.setText(str);
        } else {
            // At zero the button stays enabled outside record mode, but doSelectImage then finds
            // nothing and the page stays open.
            if(mIsFromRecord){
                mTvComplete.setEnabled(false);
            }else{
                mTvComplete.setEnabled(true);
            }
            mTvComplete.setText(R.string.complete);
        }
    }

    /**
     * Maps each selected id back to its image in the full list; ids with no match are dropped, and
     * order follows the adapter's id list.
     */
    private void doSelectImage() {
        // 获取选中的图片
        List<ImageMediaInfo> selectedImgList = null;
        if (mImageAdapter != null && mImageAdapter.getSelectedCount() > 0) {
            List<String> list = mImageAdapter.getSelectedImageIdList();
            selectedImgList = new ArrayList<ImageMediaInfo>();
            for (String imageId : list) {
                for (ImageMediaInfo img : mImageList) {
                    if (imageId.equals(img.getId())) {
                        selectedImgList.add(img);
                        break;
                    }
                }
            }
        }
        Logger.d("Image", "selected image : " + (selectedImgList != null ? selectedImgList.size() : 0));
        // With nothing resolved no result is set and the activity stays open; the out-of-gallery
        // count is never part of the returned array.
        if (selectedImgList != null && selectedImgList.size() > 0) {
            Intent data = new Intent();
            ImageMediaInfo[] array = new ImageMediaInfo[selectedImgList.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = selectedImgList.get(i);
            }
            data.putExtra(EXTRA_KEY_IMAGE_LIST, array);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Loads images, buckets and thumbnails with the application context into its own fields, and
     * hands them to the activity only in onPostExecute.
     */
    class LoadGalleryTask extends AsyncTask<String, Void, String> {
        private Context mContext;
        private List<ImageMediaInfo> imageList;
        private List<ImageBucketInfo> bucketList;

        public LoadGalleryTask(Context cx) {
            mContext = cx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view replaces grid and bottom bar until onPostExecute restores them.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
            mGridView.setVisibility(View.INVISIBLE);
            mLayoutBottom.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // load image list and image bucket list
            imageList = PhotoDataUtils.loadPhotoList(mContext);
            bucketList = PhotoDataUtils.loadImageBucketList(mContext);
            List<ImageThumbnailInfo> thumbnailList = PhotoDataUtils.loadThubnailList(mContext);
            // Gives each image the file of the first thumbnail with the same image id; matched
            // thumbnails are removed so later scans shorten.
            if (thumbnailList != null && imageList != null) {
                for (ImageMediaInfo info : imageList) {
                    Iterator<ImageThumbnailInfo> it = thumbnailList.iterator();
                    while (it.hasNext()) {
                        ImageThumbnailInfo thumbnailInfo = it.next();
                        if (info.getId().equals(thumbnailInfo.getImageId())) {
                            info.setThumbnailFile(thumbnailInfo.getFile());
                            it.remove();
                            break;
                        }
                    }
                }
            }
            // 对图片按修改日期降序排序
            if (imageList != null) {
                // Must precede the bucket pass below, which relies on newest-first order.
                Collections.sort(imageList, new ImageMediaComparator());
            }
            // Because the list is sorted, the first image found per bucket is that bucket's
            // newest, stored as its first image.
            if (bucketList != null) {
                String bucketId;
                for (ImageBucketInfo bucketInfo : bucketList) {
                    bucketId = bucketInfo.getBuckedId();
                    if (bucketId != null && imageList != null) {
                        for (ImageMediaInfo imageInfo : imageList) {
                            if (bucketId.equals(imageInfo.getBucketId())) {
                                bucketInfo.setFirstImageInfo(imageInfo);
                                break;
                            }
                        }
                    }
                }
            }
            // The result string is unused; the data travels through the task's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Adapters are built before displayImage(null), which needs mImageAdapter; the count
            // refresh runs once the seeded selection is in place.
            mImageList = imageList;
            mImageBucketList = bucketList;
            mLoadingView.setVisibility(View.GONE);
            mLayoutBottom.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.VISIBLE);
            initBottomImageBucketInfo();
            initGridView();
            updateSelectedImageCount();
            // 默认显示全部
            displayImage(null);
        }
        /**
         * Orders by modification date descending: 200 vs 100 returns -1, so the 200 image comes
         * first; equal dates return 0.
         */
        class ImageMediaComparator implements Comparator<ImageMediaInfo> {
            @Override
            public int compare(ImageMediaInfo lhs, ImageMediaInfo rhs) {
                long dt1 = lhs.getDateModified();
                long dt2 = rhs.getDateModified();
                if (dt1 > dt2) {
                    return -1;
                } else if (dt1 == dt2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    }
}
