/*
 * Edits a record's cover and publishes it: the fields are prefilled from the page detail, and a
 * popup lets the user pick one image from the class album or the phone album. The chosen image
 * lives in mIvCover's tag, which holds a path string, together with mNeedUpload. Class-album picks
 * are already server paths, while phone picks are local files that must be uploaded first.
 * doSubmit validates the text; if an upload is pending, uploadPhoto replaces the tag with the
 * server URL, clears the flag and calls doSubmit again, which then builds the content string and
 * hands it to the inherited submit. didSubmit returns RESULT_OK and closes the screen.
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

public class RecordCoverYpbyEditActivity extends RecordPageEditActivity {
	private static final String TAG = "RecordCoverEditActivity";
	/**
	 * Request codes for the album pickers and student selection, handled in onActivityResult.
	 */
	private static final int REQ_CODE_CLASS_ALBUM = 1;//班级相册
	private static final int REQ_CODE_PHONE_ALBUM = 2;//本地相册
	private static final int REQ_CODE_SELECT_STU = 3;//选择学生
	
	private ImageView mIvCover, mTvAvatar;
    private EditText mEtName, mEtClass, mEtMySelf;
    private LinearLayout mLlMySelf;
    private Button mBtnUpload;
	private TextView mTvSubmit;

    /**
     * True only while the tagged image is a local file that has not been uploaded yet.
     */
    private boolean mNeedUpload;
    /**
     * Shrinks images to the app's maximum upload size in the cache directory before uploadPhoto
     * sends them.
     */
    private UploadOptions mUploadOptions;

	/**
	 * The single image returned by the last picker result.
	 */
	private ImageMediaInfo mMediaInfo;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.face_banner)
            .showImageOnFail(R.drawable.face_banner)
            .showImageOnLoading(R.drawable.face_banner).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_cover_cysy_edit);
		// Built before findViews and initViews, so it is ready before any upload can start.
		mUploadOptions = new UploadOptions.Builder().setPreProcessor(
				new ImagePreProcessor(StorageUtils
						.getOwnCacheDirectory(this,
								AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
				.build();
		findViews();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing; a student-selection result carries nothing used here.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQ_CODE_CLASS_ALBUM:
            initIntentData(data, false);
			break;
		case REQ_CODE_PHONE_ALBUM:
            initIntentData(data, true);
            break;
		case REQ_CODE_SELECT_STU:
			break;
		default:
			break;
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

        mTvAvatar.setVisibility(View.GONE);

        // Same width scaling as the viewer, e.g. a 750x300 drawable on a 1080-wide screen becomes
        // 1080x432.
        int w = mIvCover.getDrawable().getIntrinsicWidth();
        int h = mIvCover.getDrawable().getIntrinsicHeight();
        int targetWidth = Constants.SCREEN_WIDTH;
        int targetHeight = h * targetWidth / w;
        ViewGroup.LayoutParams lp = mIvCover.getLayoutParams();
        lp.width = targetWidth;
        lp.height = targetHeight;
        mIvCover.setLayoutParams(lp);
	}

	private void initViews() {
		TitleLayout layout = getTitleLayout();
		layout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int position) {
				if (position == 0) {
					finish();
				}
			}
		});
		// Requires mRecordPageInfo to be set by the base class before initViews runs.
		layout.setTitle(mRecordPageInfo.getName());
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
		
		// Requires mRecordPageDetail and its content JSON from the base class.
		JSONObject json = mRecordPageDetail.getContentJSONObject();
		Log.v(TAG, json.toString());

        String txt1 = JSonUtil.getString(json, "text1");
        String txt2 = JSonUtil.getString(json, "text2");
        String txt3 = JSonUtil.getString(json, "text3");
        mEtName.setText(txt1);
        mEtClass.setText(txt2);
        mEtMySelf.setText(txt3);

        // The stored server-relative path goes into the tag, so publishing without picking a new
        // image keeps the current cover.
        String stuPhoto = JSonUtil.getString(json, "imgPath");
        mIvCover.setTag(stuPhoto);
        String url = "http://grow.example"+stuPhoto;
        ImageLoader.getInstance().displayImage(url, mIvCover, options);

        // Caps the self-introduction field at 200 through WordInputFilter, although that section
        // is hidden.
        setMaxWordLength(200);

        mLlMySelf.setVisibility(View.GONE);
	}

    /**
     * Acts only when exactly one image is returned and it has a file; zero images, several images
     * or a null file leave the current cover and flag unchanged. A phone pick is displayed from
     * its local file, and a class-album pick is displayed as a server-relative path.
     */
    private void initIntentData(Intent data, boolean needUpload) {
        Parcelable[] images = data.getParcelableArrayExtra("image_list");
        if (images != null && images.length > 0) {
            int count = images.length;
            if(count == 1) {
                mMediaInfo = (ImageMediaInfo)images[0];
                if (mMediaInfo.getFile() != null) {
                    // This flag decides whether doSubmit uploads first or publishes straight away;
                    // it is set together with the tag, so both describe the same image.
                    mNeedUpload = needUpload;
                    mIvCover.setTag(mMediaInfo.getFile());
                    if(needUpload) {
                        String url = "file://" + mMediaInfo.getFile();
                        ImageLoader.getInstance().displayImage(url,
                                mIvCover, options);
                    } else {
                        String url = "http://grow.example"+mMediaInfo.getFile();
                        ImageLoader.getInstance().displayImage(url,
                                mIvCover, options);
                    }
                }
            }
        }
    }


    /**
     * Asks the class album of this page's class for at most one image.
     */
    private void selectFromClassAlbum() {
		Intent intent = new Intent(RecordCoverYpbyEditActivity.this,
				RecordClassAlbumActivity.class);
		intent.putExtra("class_id", mRecordPageInfo.getClassId());
		intent.putExtra("total_count", 1);
		startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
	}

	/**
	 * Opens the local picture picker in record mode, limited to one image.
	 */
	private void selectFromPhoneAlbum() {
		Intent intent = new Intent(RecordCoverYpbyEditActivity.this,
				SelectPictureActivity.class);
		intent.putExtra("from_record", true);
		intent.putExtra("total_count", 1);
		startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
	}

	// 展示相册选择
	private void showAlbumSelected() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.popup_album_selected, null);
		// Full-width popup at the bottom of the screen; being focusable, with a transparent
		// background and outside touches allowed, lets a tap outside close it.
		final PopupWindow mPopWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopWindow.setAnimationStyle(R.style.PopupWindowAnimStyle);
		mPopWindow.setFocusable(true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setTouchable(true);
		mPopWindow.showAtLocation(mTvSubmit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		Button btnClassAlbum = (Button) popView
				.findViewById(R.id.btn_class_album);
		btnClassAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				selectFromClassAlbum();
			}
		});
		Button btnPhoneAlbum = (Button) popView
				.findViewById(R.id.btn_phone_album);
		btnPhoneAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				selectFromPhoneAlbum();
			}
		});
		Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// The class-album choice is hidden when there is no stored user or the user's role is "3".
		if(userInfo == null || "3".equals(userInfo.getRole())) { //角色3不能从班级相册选择
			btnClassAlbum.setVisibility(View.GONE);
		}
	}

	/**
	 * Name and class must both be non-empty and at most 20 as measured by StringUtils.length; each
	 * failure shows a toast and stops the submit.
	 */
	private void doSubmit() {
		String txt1 = mEtName.getText().toString();
        String txt2 = mEtClass.getText().toString();
        String stuPhoto = (String)mIvCover.getTag();
        if(StringUtils.isEmpty(txt1) || StringUtils.isEmpty(txt2)) {
            toastMsg(R.string.record_cover_null);
            return;
        }
        if(StringUtils.length(txt1) > 20) {
            toastMsg("姓名请勿超出10个中文字或20个英文字");
            return;
        }

		if(StringUtils.length(txt2) > 20) {
			toastMsg("班级名称请勿超出10个中文字或20个英文字");
			return;
		}

        // The upload path does not submit here; uploadPhoto calls doSubmit again after a
        // successful upload.
        if(mNeedUpload) {
            uploadPhoto();
        } else {
			txt1 = StringUtils.getUnnullString(txt1);
			txt2 = StringUtils.getUnnullString(txt2);
            // Builds key$wawa$value$520$ pairs, e.g. name Tom and class A1 give
            // "text1$wawa$Tom$520$text2$wawa$A1$520$" followed by the imgPath pair.
            String content = "text1" + "$wawa$" + txt1
                    + "$520$";
            content += "text2" + "$wawa$" + txt2
                    + "$520$";
            // A null tag leaves out the imgPath pair entirely.
            if(stuPhoto != null)
             content += "imgPath" + "$wawa$" + stuPhoto
                     + "$520$";
            submit(content);
        }
	}

    /**
     * Copies the picked file into the app's private files directory under a UUID name with the
     * same extension, then uploads the copy, using the original path's hash as the task id. Both
     * callbacks delete the file that info reports and close the progress dialog.
     */
    private void uploadPhoto() {
        final Dialog dialog = UiUtils.buildProgressDialog(this,
                null, "正在上传图片，请稍后...");

        String imgPath = (String)mIvCover.getTag();
        String dstPath = getFilesDir() + "/"
                + CommUtils.generateUUID(this)
                + FileUtil.extOfFile(imgPath);
        FileUtil.copyFile(imgPath, dstPath);

        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Without stored user info there is no token, so the upload is not started.
        if (userInfo == null) {
            FileUtil.deleteFile(dstPath);
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            toastMsg("图片上传失败，请重试");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userInfo.getToken());
        params.put("code", "960");
        FileUploadManager.getInstance().uploadFile(params, "" + imgPath.hashCode(),
                dstPath, "image/*", "https://app.example/apps/uploadserv", new OnUploadListener() {

                    @Override
                    public void onError(FileUploadInfo info, int errorCode,
                                        String errorMessage) {
                        Logger.d("AddTask", "upload file fail:\n" + errorMessage);
                        toastMsg("图片上传失败，请重试");
                        FileUtil.deleteFile(info.getOriginalFilePath());
                        if(dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(FileUploadInfo info, Object result) {
                        Logger.d("AddArticle", "upload file succ");
                        FileUtil.deleteFile(info.getOriginalFilePath());
                        // Only an UploadFileResponse result leads to publishing; any other result
                        // just closes the dialog.
                        if (result != null && (result instanceof UploadFileResponse)) {
                            UploadFileResponse response = (UploadFileResponse) result;
                            PicItem picItem = response.getBody();
                            // Putting the server URL in the tag and clearing mNeedUpload makes the
                            // repeated doSubmit take the submit branch, so it does not upload a
                            // second time.
                            mIvCover.setTag(picItem.getPicUrl());
                            mNeedUpload = false;
                            doSubmit();
                        }
                        if(dialog.isShowing()) {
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
		// RESULT_OK tells the viewer that started this screen for REQ_CODE_EDIT that the cover
		// changed.
		setResult(RESULT_OK);
		finish();
	}

    /**
     * Updates the first WordInputFilter already on the self-introduction field. If the field has
     * none, it copies the existing filters into an array one longer and puts a new filter last, so
     * earlier filters are kept.
     */
    void setMaxWordLength(int length) {
        boolean hasWordInputFilter = false;
        InputFilter[] filters = mEtMySelf.getFilters();
        for(int i = 0 ; i < filters.length ; i ++) {
            InputFilter filter = filters[i];
            if(filter instanceof WordInputFilter) {
                hasWordInputFilter = true;
                ((WordInputFilter)filter).setMaxLen(length);
                break;
            }
        }

        if(!hasWordInputFilter) {
            InputFilter[] filters1 = new InputFilter[filters.length + 1];
            for(int i = 0 ; i < filters.length ; i ++) {
                filters1[i] = filters[i];
            }

            WordInputFilter filter1 = new WordInputFilter();
            filter1.setMaxLen(length);
            filters1[filters1.length - 1] = filter1;
            mEtMySelf.setFilters(filters1);
        }
    }
}
