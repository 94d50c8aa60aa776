/*
 * Lets the user build a list of local images, each with a description, and upload them together.
 * Tapping the add button opens SelectPictureActivity, and each image it returns becomes a row in
 * mLayoutContent, tagged with its ImageMediaInfo and showing a thumbnail. The title bar's right
 * label starts uploadPics, which first checks every description's length and then uploads each
 * row's file with the user id and description through FileUploadManager. Each upload callback adds
 * to mUploadCount. Once every row has reported back, whether it succeeded or failed, the progress
 * dialog closes and the activity finishes with RESULT_OK.
 */
package com.pritatra.wueryun.ui.times;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.parser.BaseResponseParser;
import com.galderel.http.upload.parser.ParserResult;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class UploadTimesImageActivity extends BaseActivity {

	/**
	 * Request code matched in onActivityResult to pick out results from the picture picker.
	 */
	public static final int REQ_CODE_ADD_PICTURE = 18;
	
	private TitleLayout mTitleLayout;
	private LinearLayout mLayoutContent;
	
	/**
	 * Thumbnail options: one placeholder drawable is used while loading, for an empty URI and on
	 * failure; images are cached in memory and on disk, and EXIF orientation is honored.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_image_big)
			.showImageOnFail(R.drawable.default_image_big)
			.showImageOnLoading(R.drawable.default_image_big)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	
	/**
	 * Built once in onCreate and shared by every upload that uploadPics starts.
	 */
	private UploadOptions mUploadOptions;
	
	/**
	 * Number of uploads in the current batch that have reported back, successful or not;
	 * uploadPics resets it and compares it with the row count to know when to finish.
	 */
	private int mUploadCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_times_upload);
		
		// The pre-processor gets the app's image cache directory and the maximum upload width and
		// height, and the response parser decides from the server body whether an upload
		// succeeded.
		mUploadOptions = new UploadOptions.Builder().setPreProcessor(new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
			  .setResponseParser(new FileUploadResponseParser()).build();
		
		findViews();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Each parcel in image_list is cast to ImageMediaInfo, so the picker must return only that
		// type; a missing or empty array adds nothing.
		if (requestCode == REQ_CODE_ADD_PICTURE && resultCode == RESULT_OK) {
			Parcelable[] array = data.getParcelableArrayExtra("image_list");
			if (array != null && array.length > 0) {
				for (int i = 0; i < array.length; i++) {
					ImageMediaInfo info = (ImageMediaInfo) array[i];
					addView(info);
				}
			}
		}
	}

	private void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mLayoutContent = (LinearLayout) findViewById(R.id.LinearLayout_Times_Content);
	}

	private void initViews() {
		mTitleLayout.setTitle("上传列表");
		mTitleLayout.setRightLabel("上传");
		mTitleLayout.changeBackground(R.drawable.times_title_bg);
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			
			@Override
			public void onTitleClick(int direction) {
				// Direction 0 closes the screen; any other direction starts the upload.
				if (direction == 0) {
					finish();
				} else {
					uploadPics();
				}
			}
		});
		
		findViewById(R.id.ImageView_Times_Add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadTimesImageActivity.this, SelectPictureActivity.class);
				// Deleted rows are no longer children, so the count sent covers only the rows
				// still listed.
				intent.putExtra("selected_count", mLayoutContent.getChildCount());
				startActivityForResult(intent, REQ_CODE_ADD_PICTURE);
			}
		});
	}
	
	private void addView(ImageMediaInfo info) {
		final View view = getLayoutInflater().inflate(R.layout.list_times_upload, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutContent.addView(view, lp);
		
		ImageView Image_Icon = (ImageView) view.findViewById(R.id.ImageView_Time_Icon);
		
		view.findViewById(R.id.ImageView_Time_Delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing the row also drops its tag, so uploadPics never sends a deleted image.
				mLayoutContent.removeView(view);
			}
		});
		
		ImageLoader.getInstance().displayImage("file://" + info.getFile(), Image_Icon, mOptions);
		
		// uploadPics reads this tag back to learn which file each row holds.
		view.setTag(info);
	}
	
	private void uploadPics() {
		// Read once before any upload, and every callback compares against this value, so rows
		// removed during the upload don't change the target.
		final int count = mLayoutContent.getChildCount();
		if (count == 0) {
			toastMsg("请先选择要上传的图片");
			return;
		}
		
		// All descriptions are checked before any upload starts, so one over-long text stops the
		// whole batch before anything is sent.
		for (int i = 0; i < count; i++) {
			View view = mLayoutContent.getChildAt(i);
			EditText EditText_Time_Desc = (EditText) view.findViewById(R.id.EditText_Time_Desc);
			String desc = EditText_Time_Desc.getText().toString();
			int chineseLen = StringUtils.length(desc);
			// StringUtils.length measures the text, and any result over 50 is rejected; the toast
			// tells the user this means 25 Chinese or 50 English characters.
			if (chineseLen > 50) {
				toastMsg("请勿超出25个中文字或50个英文字");
				EditText_Time_Desc.setFocusable(true);
				return;
			}
		}
		
		final Dialog dialog = UiUtils.buildProgressDialog(this, null, "正在上传图片，请稍后...");
		
		// Reset so that a second batch in the same activity counts from zero.
		mUploadCount = 0;
		
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		for (int i = 0; i < count; i++) {
			final View view = mLayoutContent.getChildAt(i);
			EditText EditText_Time_Desc = (EditText) view.findViewById(R.id.EditText_Time_Desc);
			String desc = EditText_Time_Desc.getText().toString();
			
			ImageMediaInfo info = (ImageMediaInfo) view.getTag();
			if (info != null) {
				Map<String, String> params = new HashMap<>();
				// Each request carries the current user's id and that row's own description as
				// parameters.
				params.put("userId", userInfo.getUserId());
				params.put("describe", desc);
				
				// The hash code of the ImageMediaInfo is the task key, and the shared
				// mUploadOptions supplies the pre-processor and the response parser.
				FileUploadManager.getInstance().uploadFile(params, "" + info.hashCode(), info.getFile(), "image/*", 
						"http://time.upload.example/timeblog2/servlet/anyone/appUploadImg", 
						new OnUploadListener() {
					
					@Override
					public void onSuccess(FileUploadInfo task, Object body) {
						Logger.d("Times", "upload file succ");
						// Both callbacks count and run the same finish check, so the batch ends
						// once every row has reported, e.g. with three rows, after 2 successes and
						// 1 failure.
						mUploadCount++;
						
						mLayoutContent.removeView(view);
						
						if (mUploadCount == count) {
							dialog.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					}
					
					@Override
					public void onError(FileUploadInfo task, int code, String msg) {
						Logger.d("Times", "upload file fail:\n" + msg);
						toastMsg("图片上传失败，请重试");
						
						// A failure still counts toward the total, so the activity finishes with
						// RESULT_OK even when some uploads failed.
						mUploadCount++;
						if (mUploadCount == count) {
							dialog.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					}
				}, mUploadOptions);
			}
		}
	}
	
	/**
	 * Turns the raw server reply into a ParserResult: an upload is successful only when the body
	 * is exactly "ok", and the body itself is returned as the message.
	 */
	class FileUploadResponseParser extends BaseResponseParser {

		@Override
		public ParserResult process(final String responseStr) throws Exception {
			return new ParserResult<String>(responseStr) {

				@Override
				public boolean isSuccessful() {
					if ("ok".equals(responseStr)) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public String getMsg() {
					return responseStr;
				}
			};
		}

		
	}

}
