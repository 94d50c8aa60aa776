/*
 * Lets the user edit a cover page with a name, a class, a self-description and an avatar image,
 * prefilled from the page detail's JSON content under the keys text1, text2, text3 and imgPath.
 * The avatar is picked through a popup, either from the class album as a server path or from the
 * phone album as a local file that still has to be uploaded. The avatar view's tag holds the
 * current image path and is shared by initViews, initIntentData, doSubmit and uploadPhoto. On
 * publish, a pending local image is uploaded first, its returned URL replaces the tag, and
 * doSubmit runs again to serialise the fields and pass them to the inherited submit; didSubmit
 * then returns RESULT_OK and closes the screen.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordClassAlbumActivity;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.FileUtil;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.util.WordInputFilter;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecordCoverCysyEditActivity extends RecordPageEditActivity {

  private static final String TAG = "RecordCoverEditActivity";
  /**
   * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
   * the two album pickers apart.
   */
  private static final int REQ_CODE_CLASS_ALBUM = 1;
  private static final int REQ_CODE_PHONE_ALBUM = 2;
  private static final int REQ_CODE_SELECT_STU = 3;

  private ImageView mIvCover;
  private ImageView mTvAvatar;
  private EditText mEtMySelf;
  private LinearLayout mLlMySelf;
  private EditText mEtName;
  private EditText mEtClass;
  private Button mBtnUpload;
  private TextView mTvSubmit;

  /**
   * True while the avatar tag holds a local phone file that has not been uploaded; while it is
   * set, doSubmit goes to uploadPhoto instead of submitting.
   */
  private boolean mNeedUpload;
  private ImageMediaInfo mMediaInfo;
  /**
   * Built in onCreate; the preprocessor limits images to the configured maximum width and height
   * and uses the app's image cache directory before upload.
   */
  private UploadOptions mUploadOptions;

  /**
   * The default avatar is shown while an image loads, when its URI is empty, and when loading
   * fails, so the avatar slot is never blank.
   */
  private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
      .cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_avatar)
      .showImageOnFail(R.drawable.default_avatar).showImageOnLoading(R.drawable.default_avatar)
      .build();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_record_cover_cysy_edit);
    mUploadOptions = new UploadOptions.Builder()
        .setPreProcessor(new ImagePreProcessor(
            StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
        .build();
    findViews();
    initViews();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed pick leaves the current avatar, tag and upload flag unchanged.
    if (resultCode != RESULT_OK) {
      return;
    }
    // A class album result carries a server path, so it needs no upload; a phone album result
    // carries a local file, so it does.
    if (requestCode == REQ_CODE_CLASS_ALBUM) {
      initIntentData(data, false);
    } else if (requestCode == REQ_CODE_PHONE_ALBUM) {
      initIntentData(data, true);
    }
  }

  private void findViews() {
    mIvCover = (ImageView) findViewById(R.id.iv_cover);
    mTvAvatar = (ImageView) findViewById(R.id.iv_avatar);
    mEtName = (EditText) findViewById(R.id.et_name);
    mEtClass = (EditText) findViewById(R.id.et_class);
    mEtMySelf = (EditText) findViewById(R.id.et_my);
    mLlMySelf = (LinearLayout) findViewById(R.id.layout_my);
    mBtnUpload = (Button) findViewById(R.id.btn_upload);
    mTvSubmit = (TextView) findViewById(R.id.tv_submit);
    // Only the avatar image is used on this screen; the cover image view stays hidden.
    mIvCover.setVisibility(View.GONE);
  }

  private void initViews() {
    getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
      @Override
      public void onTitleClick(int position) {
        // Position 0 of the title bar closes the screen without saving.
        if (position == 0) {
          finish();
        }
      }
    });
    getTitleLayout().setTitle(mRecordPageInfo.getName());

    mTvSubmit.setText(R.string.publish);
    mTvSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doSubmit();
      }
    });

    mBtnUpload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAlbumSelected();
      }
    });

    // mRecordPageDetail and mRecordPageInfo come from the base class and must already be set when
    // onCreate reaches this point.
    JSONObject content = mRecordPageDetail.getContentJSONObject();
    Log.v("RecordCoverEditActivity", content.toString());

    String contentName = JSonUtil.getString(content, "text1");
    String contentClassName = JSonUtil.getString(content, "text2");
    String contentMySelf = JSonUtil.getString(content, "text3");

    // Saved text takes priority; when it is empty, the class name and user name from the page
    // detail are used instead, so a first edit starts prefilled.
    String className =
        StringUtils.isEmpty(contentClassName) ? mRecordPageDetail.getClassName() : contentClassName;
    String userName =
        StringUtils.isEmpty(contentName) ? mRecordPageDetail.getUserName() : contentName;


    mEtName.setText(userName);
    mEtClass.setText(className);
    mEtMySelf.setText(contentMySelf);

    String imgPath = JSonUtil.getString(content, "imgPath");

    mTvAvatar.setTag(imgPath);

    imgPath = "http://records.example" + imgPath;
    ImageLoader.getInstance().displayImage(imgPath, mTvAvatar, options);
    // Caps the self-description field at 200 through a WordInputFilter.
    setMaxWordLength(200);
  }

  private void initIntentData(Intent data, boolean need_upload) {
    Parcelable[] pers = data.getParcelableArrayExtra("image_list");
    if (pers == null || pers.length <= 0) {
      return;
    }

    int len = pers.length;
    if (len != 1) {
      return;
    }

    mMediaInfo = (ImageMediaInfo) pers[0];
    String imgPath = mMediaInfo.getFile();

    if (imgPath == null) {
      return;
    }

    mNeedUpload = need_upload;
    mTvAvatar.setTag(imgPath);

    if (need_upload) {
      imgPath = "file://" + imgPath;
      ImageLoader.getInstance().displayImage(imgPath, mTvAvatar, options);
    } else {
      imgPath = "http://records.example" + imgPath;
      ImageLoader.getInstance().displayImage(imgPath, mTvAvatar, options);
    }
  }


  private void selectFromClassAlbum() {
    Intent intent = new Intent(this, RecordClassAlbumActivity.class);
    intent.putExtra("class_id", mRecordPageInfo.getClassId());
    // total_count 1 limits the picker to one image, which matches the single-item check in
    // initIntentData.
    intent.putExtra("total_count", 1);
    startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
  }

  private void selectFromPhoneAlbum() {
    Intent intent = new Intent(this, SelectPictureActivity.class);
    intent.putExtra("from_record", true);
    intent.putExtra("total_count", 1);
    startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
  }


  /**
   * Shows the popup at the bottom, anchored to the submit view. Being focusable, with a
   * transparent background and outside touches enabled, lets a tap outside close it. Each album
   * button closes the popup before it launches its picker.
   */
  private void showAlbumSelected() {
    View contentView = LayoutInflater.from(this).inflate(R.layout.popup_album_selected, null);
    final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyle);
    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.setOutsideTouchable(true);
    popupWindow.setTouchable(true);
    popupWindow.showAtLocation(mTvSubmit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    //班级相册
    Button classAlbum = (Button) contentView.findViewById(R.id.btn_class_album);
    classAlbum.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        selectFromClassAlbum();
      }
    });
    //手机相册
    Button phoneAlbum = (Button) contentView.findViewById(R.id.btn_phone_album);
    phoneAlbum.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        selectFromPhoneAlbum();
      }
    });
    //取消
    Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
      }
    });
    // Without user info, or when the role is "3", the class album button is hidden and only the
    // phone album and cancel buttons remain.
    UserInfo user = DataManager.getInstance().getUserInfo();
    if (user == null || "3".equals(user.getRole())) {
      classAlbum.setVisibility(View.GONE);
    }
  }

  private void doSubmit() {
    String content = null;
    String name = mEtName.getText().toString();
    String className = mEtClass.getText().toString();
    String mySelf = mEtMySelf.getText().toString();
    String imgPath = (String) mTvAvatar.getTag();

    // Checked before any upload, so a name or class longer than 20 stops here with a warning and
    // no file is sent.
    if (StringUtils.length(name) > 20) {
      toastMsg("姓名请勿超出10个中文字或20个英文字");
      return;
    }
    if (StringUtils.length(className) > 20) {
      toastMsg("班级名称请勿超出10个中文字或20个英文字");
      return;
    }

    // A pending local image is uploaded first. After a successful upload, uploadPhoto clears the
    // flag and calls doSubmit again, so these length checks run a second time on the same fields.
    if(mNeedUpload){
      uploadPhoto();
      return;
    }

    name = StringUtils.getUnnullString(name);
    className = StringUtils.getUnnullString(className);
    mySelf = StringUtils.getUnnullString(mySelf);

    // Each entry is written as key, "$wawa$", value, "$520$"; e.g. name "Amy", class "A1" and an
    // empty self-description give "text1$wawa$Amy$520$text2$wawa$A1$520$text3$wawa$$520$".
    content = "text1" + "$wawa$" + name + "$520$";
    content = content + "text2" + "$wawa$" + className + "$520$";
    content = content + "text3" + "$wawa$" + mySelf + "$520$";

    // The imgPath entry is added only when the tag holds a path, so a page without an image
    // submits only the three text entries.
    if (imgPath != null) {
      content = content + "imgPath" + "$wawa$" + imgPath + "$520$";
    }

    submit(content);
  }


  /**
   * Uploads a copy of the picked file rather than the file itself, under a progress dialog. Every
   * exit path closes the dialog if it is still showing and deletes a file: destFile when user info
   * is missing, and the listener's original file path after an error or a success.
   */
  private void uploadPhoto() {
    final Dialog dialog = UiUtils.buildProgressDialog(this, null, "正在上传图片，请稍后...");

    String srcFile = (String) mTvAvatar.getTag();
    // The copy goes into the app's files directory under a generated UUID and keeps the source
    // extension; e.g. "/sdcard/p.jpg" becomes filesDir + "/" + uuid + ".jpg".
    String destFile = getFilesDir() + "/" + CommUtils.generateUUID(this) + FileUtil.extOfFile(srcFile);

    FileUtil.copyFile(srcFile, destFile);

    UserInfo userInfo = DataManager.getInstance().getUserInfo();
    if (userInfo == null) {
      FileUtil.deleteFile(destFile);
      toastMsg("图片上传失败，请重试");
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      return;
    }

    // The token comes from the stored user info and is sent with the fixed code "960" as upload
    // parameters.
    Map params = new HashMap<>();
    // Reads the token from the stored user info checked above.
    params.put("token", userInfo.getToken());
    params.put("code", "960");

    FileUploadManager.getInstance()
        .uploadFile(params, srcFile.hashCode() + "", destFile, "image/*",
            "https://uploads.example/apps/uploadserv", new OnUploadListener() {
              @Override
              public void onError(FileUploadInfo fileInfo, int errorCode, String msg) {
                Logger.d("AddTask", "upload file fail:\n" + msg);
                toastMsg("图片上传失败，请重试");
                FileUtil.deleteFile(fileInfo.getOriginalFilePath());
                if (dialog.isShowing()) {
                  dialog.dismiss();
                }
              }

              @Override
              public void onSuccess(FileUploadInfo fileInfo, Object msg) {
                Logger.d("AddArticle", "upload file succ");
                FileUtil.deleteFile(fileInfo.getOriginalFilePath());
                // Only an UploadFileResponse result leads to a resubmit. With any other result the
                // dialog closes and mNeedUpload stays true, so the next publish tap uploads again.
                if (null != msg && msg instanceof UploadFileResponse) {
                  PicItem item = ((UploadFileResponse) msg).getBody();
                  // Replaces the local path in the tag with the returned picture URL, so the
                  // resubmitted content stores the server URL and not the device path.
                  mTvAvatar.setTag(item.getPicUrl());
                  mNeedUpload = false;
                  doSubmit();
                }
                if (dialog.isShowing()) {
                  dialog.dismiss();
                }
              }
            }, mUploadOptions);
  }

  @Override
  protected void willSubmit() {
    super.willSubmit();
  }

  @Override
  protected void didSubmit() {
    super.didSubmit();
    // Lets the caller know the page changed, after the base class has finished its own post-submit
    // handling.
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Updates an existing WordInputFilter in place when the field already has one. Otherwise it
   * copies the current filters into an array one slot longer and puts a new filter in the last
   * slot, so no existing filter is lost; e.g. one filter becomes an array of two.
   */
  void setMaxWordLength(int maxLen) {
    InputFilter[] filters = mEtMySelf.getFilters();
    for (int i = 0; i < filters.length; i++) {
      InputFilter filter = filters[i];
      if (filter instanceof WordInputFilter) {
        ((WordInputFilter) filter).setMaxLen(maxLen);
        return;
      }
    }
    InputFilter[] newFilters = new InputFilter[filters.length + 1];
    for (int i = 0; i < filters.length; i++) {
      newFilters[i] = filters[i];
    }
    WordInputFilter filter = new WordInputFilter();
    filter.setMaxLen(maxLen);
    newFilters[newFilters.length - 1] = filter;
    mEtMySelf.setFilters(newFilters);
  }
}
