/*
 * Edits one record page made of photos and text, where a list adapter holds the image slots and
 * text entries and a header shows selected versus required photo counts. Adding a photo opens a
 * popup offering the class album or the phone album, and the result returns through
 * onActivityResult to fill the tapped empty slot or append new photos. On submit, each phone photo
 * is copied into private storage and uploaded, and each success replaces the local path with the
 * returned URL. Once no image still needs uploading, images and texts are serialized and passed to
 * the inherited submit.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.record.BatchStudentCount;
import com.pritatra.wueryun.data.entity.record.BatchStudentCountResponse;
import com.pritatra.wueryun.data.entity.record.RecordContent;
import com.pritatra.wueryun.data.entity.record.RecordModelInfo;
import com.pritatra.wueryun.data.entity.record.RecordModelResponse;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordClassAlbumActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordPhotoWordEditAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordHeaderHolder;
import com.pritatra.wueryun.util.FileUtil;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RecordPhotoWordEditActivity extends RecordPageEditActivity{
    private static final String TAG = "RecordPhotoWordEditActivity";

    /**
     * Request codes tell onActivityResult which picker returned: class-album picks are stored as
     * not needing upload, phone-album picks as needing upload.
     */
    private static final int REQ_CODE_CLASS_ALBUM = 1;
    private static final int REQ_CODE_PHONE_ALBUM = 2;
    private static final int REQ_CODE_SELECT_STU = 3;
    private ListView mListView;
    private TextView mTvSubmit;

    private UploadOptions mUploadOptions;

    private RecordPhotoWordEditAdapter mAdapter;

    /**
     * Photos currently in the adapter; its difference from mPhotoCount is the remaining number
     * passed to either picker.
     */
    private int mSelectedCount;
    /**
     * Required photo count for the page, read from the inherited page info in initViews.
     */
    private int mPhotoCount;

    /**
     * The empty slot the user tapped to fill; a single-image pick result goes into this slot, and
     * the field is then cleared.
     */
    private RecordPhotoWordEditAdapter.Image mImage;

    private String mStudentCount;

    private RecordHeaderHolder headerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_photo_world_edit);
        // Photos going through the upload manager are preprocessed with a cache directory and the
        // maximum upload width and height from Constants.
        mUploadOptions = new UploadOptions.Builder()
                .setPreProcessor(new ImagePreProcessor(
                        StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH),
                        Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
                .build();
        // The views and adapter must exist before getComments, because its task hands the loaded
        // comments to mAdapter when it finishes.
        findViews();
        initViews();
        getComments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks change nothing, including the counts.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQ_CODE_CLASS_ALBUM) {
            initIntentData(data, false);
        } else if (requestCode == REQ_CODE_PHONE_ALBUM) {
            initIntentData(data, true);
        }
    }

    /**
     * Reads the picked ImageMediaInfo array under "image_list", fills the pending slot or appends
     * photos, then refreshes the header count.
     */
    private void initIntentData(Intent data, boolean needUpload) {
        Parcelable[] images = data.getParcelableArrayExtra("image_list");
        if (images != null && images.length > 0) {
            mSelectedCount += images.length;
            // Only a one-image result with a pending slot fills that slot; e.g. picking 3 photos
            // appends three new entries even if a slot was tapped.
            if (images.length == 1 && mImage != null) {
                ImageMediaInfo imageMediaInfo = (ImageMediaInfo) images[0];
                mImage.imgPath = imageMediaInfo.getFile();
                mImage.originWidth = imageMediaInfo.getWidth();
                mImage.originHeight = imageMediaInfo.getHeight();
                mImage.needUpload = needUpload;
                // Clearing the slot makes a later result append instead of overwriting this photo
                // again.
                mImage = null;
                mAdapter.notifyDataSetChanged();
            } else {
                for(int i=0; i<images.length; i++) {
                    ImageMediaInfo imageMediaInfo = (ImageMediaInfo) images[i];
                    mAdapter.addPhoto(imageMediaInfo.getFile(),imageMediaInfo.getWidth(),imageMediaInfo.getHeight(), needUpload);
                }
            }
        }
        // Recounts from the adapter, so the header matches the photos actually held, whatever the
        // running sum above reached.
        mSelectedCount = mAdapter.getPhotoCount();
        headerHolder.updatePhotoCount(mSelectedCount, mPhotoCount);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("photo_count", mPhotoCount);
    }


    /**
     * Event-bus handler: for events of type 4 it lowers the selected count by one and updates the
     * header.
     */
    @Subscribe
    public void UpdateSelectPhotoCount(RecordPhotoSelectEvent photoSelectEvent){
        if(photoSelectEvent.getmType() == 4){
            this.mSelectedCount --;
            headerHolder.updatePhotoCount(mSelectedCount, mPhotoCount);
        }

    }
    private void findViews() {
        mListView = (ListView) findViewById(R.id.ListView_Photo_World);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initViews() {
        getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int icon) {
                if (icon == 0) {
                    finish();
                }
            }
        });
        getTitleLayout().setTitle(mRecordPageInfo.getName());

        // The header holder is created even when no photos are due, so every later
        // updatePhotoCount call has a holder; the header is only added to the list when photos are
        // due.
        View header = LayoutInflater.from(this).inflate(R.layout.list_header_record,null);
        headerHolder = new RecordHeaderHolder(header);
        if(mRecordPageInfo.getDueImgNum() == 0){
            header.setVisibility(View.GONE);
        }else {
            mListView.addHeaderView(header);
        }

        // The adapter is sized by the page's due image and text counts, then filled from the
        // existing page content JSON.
        mAdapter = new RecordPhotoWordEditAdapter(this,mRecordPageInfo.getDueImgNum(),mRecordPageInfo.getDueTxtNum());
        mListView.setAdapter(mAdapter);
        mAdapter.setData(mRecordPageDetail.getContentJSONObject());
        mAdapter.setMaxTextWord(mRecordPageInfo.getMaxWordCount());
        mAdapter.setOnPhotoWordListener(new RecordPhotoWordEditAdapter.OnPhotoWordListener() {
            @Override
            public void toAddPhoto(RecordPhotoWordEditAdapter adapter, RecordPhotoWordEditAdapter.Image image) {
                // Refreshes the count before the popup opens, so the picker limit computed on a
                // button tap is current.
                mSelectedCount = adapter.getPhotoCount();
                headerHolder.updatePhotoCount(mSelectedCount, mPhotoCount);
                showAlbumSelected();
                // The popup does not block, so the slot is recorded here before any picker result
                // can come back.
                mImage = image;
            }

            @Override
            public void onDelPhoto(RecordPhotoWordEditAdapter adapter, RecordPhotoWordEditAdapter.Image image) {
                mSelectedCount = adapter.getPhotoCount();
                headerHolder.updatePhotoCount(mSelectedCount, mPhotoCount);
            }
        });

        // Counts are initialised after setData, so photos already in the stored content count as
        // selected.
        mPhotoCount = mRecordPageInfo.getDueImgNum();
        mSelectedCount = mAdapter.getPhotoCount();
        headerHolder.updatePhotoCount(mSelectedCount,mPhotoCount);

        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });


    }



    private void getStuCount() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadStudentCountTask().execute(userInfo.getToken());
    }

    private void getComments() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new GetCommentsTask().execute(userInfo.getToken());
    }

    private void selectFromClassAlbum() {
        Intent intent = new Intent(this, RecordClassAlbumActivity.class);
        intent.putExtra("class_id", mRecordPageInfo.getClassId());
        // Remaining capacity for the picker, e.g. 9 due and 4 selected gives a limit of 5.
        intent.putExtra("total_count", mPhotoCount - mSelectedCount);
        startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
    }

    private void selectFromPhoneAlbum() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        intent.putExtra("from_record", true);
        // The phone picker gets the same remaining capacity, plus a flag marking the request as
        // coming from a record.
        intent.putExtra("total_count", mPhotoCount - mSelectedCount);
        startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
    }

    /**
     * Shows a bottom popup with class album, phone album and cancel; each button dismisses it
     * before acting.
     */
    private void showAlbumSelected() {
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_album_selected, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyle);
        popupWindow.setFocusable(true);
        // A background drawable, even a transparent one, together with outside-touchable lets a
        // tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(mTvSubmit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0 ,0);

        Button btnClassAlbum = (Button) popView.findViewById(R.id.btn_class_album);
        btnClassAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectFromClassAlbum();
            }
        });
        Button btnPhoneAlbum = (Button) popView.findViewById(R.id.btn_phone_album);
        btnPhoneAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectFromPhoneAlbum();
            }
        });
        Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (userInfo == null || "3".equals(userInfo.getRole())) {
            // 隐藏从班级相册
            btnClassAlbum.setVisibility(View.GONE);
        }
    }

    /**
     * Validates, uploads the photos still marked needUpload, and submits once every image holds an
     * uploaded path.
     */
    private void doSubmit() {
        final List<RecordPhotoWordEditAdapter.Image> images = mAdapter.getImages();
        final List<String> texts = mAdapter.getTexts();

        // Only pages that require photos reject an empty image list; text-only pages go on with no
        // images.
        if(mRecordPageInfo.getDueImgNum() > 0 && (images == null || images.isEmpty())) {
            toastMsg("请添加图片");
            return;
        }

        //判断是否有图片未上传
        final List<RecordPhotoWordEditAdapter.Image> notUploadImages = new ArrayList<RecordPhotoWordEditAdapter.Image>();

        final Dialog dialog = UiUtils.buildProgressDialog(this,null,"正在上传图片，请稍后...");
        // Every image marked needUpload is added to the pending list and an upload is started for
        // it; images without the mark are left as they are.
        for(final RecordPhotoWordEditAdapter.Image image : images) {
            if(image.needUpload) {
                notUploadImages.add(image);

                String fromPath = image.imgPath, toPath = "";
                // The copy goes into the app's private files directory under a random UUID name
                // plus FileUtil.extOfFile of the source path, so copies of photos with the same
                // name do not collide.
                toPath = this.getFilesDir() + java.io.File.separator + getMyUUID() + FileUtil.extOfFile(fromPath);
                FileUtil.copyFile(image.imgPath, toPath);

                UserInfo userInfo = DataManager.getInstance().getUserInfo();
                // Without stored user info there is no token, so the upload is not started.
                if (userInfo == null) {
                    FileUtil.deleteFile(toPath);
                    dialog.dismiss();
                    toastMsg("图片上传失败，请重试");
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", userInfo.getToken());
                params.put("code", "960");
                // The image's hash code is passed as the upload identifier, and the copied file
                // rather than the original is uploaded.
                FileUploadManager.getInstance().uploadFile(
                        params, "" + image.hashCode(),
                        toPath,
                        "image/*",
                        "https://app.upload-service.example/apps/uploadserv",
                        new OnUploadListener() {

                            @Override
                            public void onError(FileUploadInfo info, int statusCode, String error) {
                                Logger.d("AddTask", "upload file fail:\n" + error);
                                toastMsg("图片上传失败，请重试");
                                // Removes the temporary copy; the failed image keeps needUpload
                                // true, so nothing is submitted and the user has to tap submit
                                // again.
                                FileUtil.deleteFile(info.getOriginalFilePath());
                                notUploadImages.remove(image);
                                // The progress dialog closes only when no upload of this batch is
                                // still pending, whether the others succeeded or failed.
                                if (notUploadImages.isEmpty() && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                             @Override
                             public void onSuccess(FileUploadInfo info, Object response) {
                                 Logger.d("AddArticle", "upload file succ");
                                 // The uploaded copy is no longer needed once the server has the
                                 // file.
                                 FileUtil.deleteFile(info.getOriginalFilePath());
                                 notUploadImages.remove(image);
                                 // The image takes the server's picture URL and dimensions and
                                 // loses its needUpload mark, so a later submit will not upload it
                                 // again.
                                 if (response != null && response instanceof UploadFileResponse) {
                                     PicItem item = ((UploadFileResponse) response).getBody();
                                     image.imgPath = item.getPicUrl();
                                     image.originWidth = item.getWidth();
                                     image.originHeight = item.getHeight();
                                     image.needUpload =false;
                                 }

                                 // Checks the whole list, not the pending one, so submission
                                 // happens only when every image is uploaded, e.g. 3 pending with
                                 // 1 failed never submits.
                                 boolean allUploaded = true;
                                 for (RecordPhotoWordEditAdapter.Image img : images) {
                                     if (img.needUpload) {
                                         allUploaded = false;
                                         break;
                                     }
                                 }
                                 if (allUploaded) {
                                     if(dialog.isShowing()){
                                         dialog.dismiss();
                                     }
                                     submit(images, texts);
                                 } else if (notUploadImages.isEmpty() && dialog.isShowing()) {
                                     dialog.dismiss();
                                 }
                             }
                         }, mUploadOptions);
            }
        }

        // 全部图片已被上传，直接提交
        boolean isUploadOver = true;
        // Submits at once when no image is marked for upload at this point, such as when all
        // photos came from the class album or were uploaded on an earlier try.
        for(RecordPhotoWordEditAdapter.Image image : images){
            if(image.needUpload){
                isUploadOver = false;
                break;
            }
        }
        if (isUploadOver) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            submit(images, texts);
        }
    }


    /**
     * Builds RecordContent sized by the due image and text counts, adding images in adapter order
     * and then texts, and hands its string form to the inherited submit.
     */
    private void submit(List<RecordPhotoWordEditAdapter.Image> images, List<String> texts) {
        RecordContent recordContent = new RecordContent();
        recordContent.set(mRecordPageInfo.getDueImgNum(),mRecordPageInfo.getDueTxtNum());
        for (RecordPhotoWordEditAdapter.Image image : images) {
            recordContent.addImgPath(image.imgPath, image.originWidth, image.originHeight);
        }

        for (String text : texts) {
            recordContent.addText(text);
        }

        submit(recordContent.toString());

    }

    /**
     * Returns a random UUID string to use as a unique file name for upload copies.
     */
    private String getMyUUID() {
        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString();
        Log.d("debug", "----->UUID" + uuid);
        return uniqueId;
    }

    @Override
    protected void willSubmit() {
        super.willSubmit();
    }

    /**
     * After the inherited submit completes, the activity returns RESULT_OK to its caller and
     * closes.
     */
    @Override
    protected void didSubmit() {
        super.didSubmit();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Fetches the batch student count for this page's class, id and book with the user's token,
     * and stores the batch number in mStudentCount on success.
     */
    class LoadStudentCountTask extends AsyncTask<String, Void, BatchStudentCountResponse> {
        @Override
        protected BatchStudentCountResponse doInBackground(String... params) {
            return RecordApi.getRecordStuCount(params[0], mRecordPageInfo.getClassId() + "",
                    mRecordPageInfo.getId(), mRecordPageInfo.getBookId());
        }

        @Override
        protected void onPostExecute(BatchStudentCountResponse response) {
            super.onPostExecute(response);
            if (response != null && response.isSuccessful()) {
                BatchStudentCount batchStudentCount = response.getBody();
                if (batchStudentCount != null) {
                    mStudentCount = batchStudentCount.getBatchNum();
                }
            }
        }
    }

    /**
     * Loads the record model for the page's title id with the user's token; on a successful,
     * non-empty body its model contents become the adapter's comments.
     */
    class GetCommentsTask extends AsyncTask<String, Void, RecordModelResponse> {
        @Override
        protected RecordModelResponse doInBackground(String... params) {
            return RecordApi.getRecordModel(params[0], mRecordPageDetail.getTitleId());
        }

        @Override
        protected void onPostExecute(RecordModelResponse response) {
            super.onPostExecute(response);
            if (response != null && response.isSuccessful()) {
                RecordModelInfo info = response.getBody();
                if (info != null) {
                    mAdapter.setComments(info.getModelContents());
                }
            }
        }

    }
}
