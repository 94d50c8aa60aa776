/*
 * Shows a swipeable full-screen gallery of ImageMediaInfo items handed over in the launching
 * Intent, one ImageDetailFragment per page, with an "n/total" indicator and a toolbar for delete,
 * praise and comment. The toolbar's actions, and messages from other senders, go through the
 * shared MessageManager, whose listener is registered in onCreate and removed in onDestroy.
 * Deleting either drops the item locally or runs DelPicTask against the server. Praising runs
 * ParisePicTask, whose result comes back as an update message. Saving a page's bitmap first passes
 * a runtime-permission check. List, page and flags survive recreation through onSaveInstanceState.
 */
package com.pritatra.wueryun.ui.photo;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.api.PhotoApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.kindergarten.PicItemResult;
import com.pritatra.wueryun.data.entity.kindergarten.PicItemResultResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.PhotoUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.HackyViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImagePagerActivity extends BaseActivity {

	private static final String TAG = "ImagePagerActivity";

	private static final int REQ_CODE_CAMERA = 0x01;
	private static final int REQ_CODE_STORAGE = 0x02;

	/**
	 * These keys name both the launching Intent's extras and the saved-instance Bundle entries, so
	 * onCreate reads both sources with the same names.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_MEDIA_LIST = "image_media_list";
	public static final String EXTRA_KEY_EDITABLE = "editable";
	/**
	 * When this code is null or empty, deletions only change the local list and never call the
	 * server.
	 */
	public static final String EXTRA_KEY_DELETE_PIC_CODE = "del_pic_code";
	public static final String EXTRA_KEY_SPECABLE = "specable";

	private TextView mTvIndicator, mTvCancel, mTvName;
	private ImageView mIvPraise, mIvComment, mIvDelete;
	private HackyViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private int mPagerPosition;
	/**
	 * The adapter holds this same list reference, so removing from it changes the pager's data. It
	 * stays null if the Intent carries no array, and getCount then reports 0.
	 */
	private ArrayList<ImageMediaInfo> mImageList;

	private RelativeLayout mRlTools;

	private boolean mEditable;
	private String mDelPicCode;

	private boolean mSpecable;

	/**
	 * Kept between onSaveToGallery and the permission result, so saveToGallery can still reach the
	 * bitmap after the asynchronous permission dialog.
	 */
	private Bitmap mBitmap;

	private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener() {

		@Override
		public void handleMessage(MsgInfo msgInfo) {
			if (msgInfo.code == MsgConstants.CODE_GALLERY_DELETE_PHOTO) {
				int position = msgInfo.arg1;

				// Ignores a position past the end, such as a stale message sent before an earlier
				// removal.
				if (position >= mImageList.size()) {
					return;
				}

				ImageMediaInfo info = mImageList.get(position);

				// Local or unsaved pictures are only removed from the list; uploaded ones are deleted on the server
				if (StringUtils.isEmpty(mDelPicCode) || StringUtils.isEmpty(info.getId()) || !info.getFile().startsWith("http")) {
					info = mImageList.remove(position);
					
					// Tells other listeners which item was dropped, passing the whole removed
					// object.
					MsgInfo msg = new MsgInfo(MsgConstants.CODE_DELETE_IMAGE);
					msg.data = info;
					MessageManager.getInstance().sendMessage(msg);

					// Deleting the last picture closes the viewer, since an empty pager has
					// nothing to show.
					if (mImageList.size() == 0) {
						finish();
						return;
					}

					// A fresh adapter makes the pager reload its pages for the shifted positions.
					mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageList);
					mPager.setAdapter(mAdapter);

					// Keeps the page in range: with 3 items, deleting position 2 leaves size 2, so
					// position becomes 1; deleting position 0 stays on 0, which now shows the next
					// item.
					position = position < mImageList.size() ? position : mImageList.size() - 1;
					mPager.setCurrentItem(position);
					
					updateIndicator(position+1, mPager.getAdapter().getCount());
					return;
				} 

				// Server path: the three arguments must stay in this order because DelPicTask
				// reads them as params[0], params[1] and params[2].
				UserInfo userInfo = DataManager.getInstance().getUserInfo();
				new DelPicTask(info, position).execute(
						userInfo.getToken(),
						mDelPicCode,
						info.getId());

			} else if (msgInfo.code == MsgConstants.CODE_GALLERY_TAP_PHOTO) {
				// A tap toggles the toolbar; the status bar turns dark grey while the toolbar
				// shows and black while it is hidden.
				if (mRlTools.getVisibility() == View.GONE) {
					mRlTools.setVisibility(View.VISIBLE);
					setStatusBarColor(0xff1A1A1A);
				} else {
					mRlTools.setVisibility(View.GONE);
					setStatusBarColor(0xff000000);
				}
			} else if (msgInfo.code == MsgConstants.CODE_GALLERY_UPDATE_PHOTO) {
				ImageMediaInfo info = (ImageMediaInfo) msgInfo.data;

				if (info == null) {
					return;
				}

				// Replaces the first item whose id matches. The indicator is refreshed only when
				// that item is on screen, so the name and praise icon reflect the new data.
				for (int i = 0; i < mImageList.size(); ++i) {

					ImageMediaInfo info2 = mImageList.get(i);

					if (info.getId().equals(info2.getId())) {
						mImageList.set(i, info);

						if (i == mPager.getCurrentItem()) {
							updateIndicator(i + 1, mAdapter.getCount());
						}

						break;
					}
				}
			}
		}
	};

	private ImageDetailFragment.OnImageDetailListener mImageDetailListener = new ImageDetailFragment.OnImageDetailListener() {

		@Override
		public void onSaveToGallery(ImageDetailFragment fragment, Bitmap bitmap) {
			// A null or recycled bitmap cannot be written, so the request is dropped without a
			// message.
			if (bitmap != null && !bitmap.isRecycled()) {
				mBitmap = bitmap;
				checkSDCard();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail_pager);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		mTvIndicator = (TextView) findViewById(R.id.ThumbnailPageIndicator_Model_Detail);
		mRlTools = (RelativeLayout) findViewById(R.id.RelativeLayout_Tools);
		mTvCancel = (TextView) findViewById(R.id.TextView_Cancel);
		mIvDelete = (ImageView) findViewById(R.id.ImageView_Delete);
		mTvName = (TextView) findViewById(R.id.TextView_Name);
		mIvPraise = (ImageView) findViewById(R.id.ImageView_Praise);
		mIvComment = (ImageView) findViewById(R.id.ImageView_Comment);

		mPagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		// Copied one element at a time because the Bundle returns a Parcelable[], which cannot be
		// cast to an ImageMediaInfo array.
		Parcelable[] pArray = getIntent().getExtras().getParcelableArray(EXTRA_IMAGE_MEDIA_LIST);

		if (pArray != null) {
			mImageList = new ArrayList<ImageMediaInfo>();

			for (Parcelable p : pArray) {
				mImageList.add((ImageMediaInfo) p);
			}

		}

		mEditable = getIntent().getBooleanExtra(EXTRA_KEY_EDITABLE, false);

		mDelPicCode = getIntent().getStringExtra(EXTRA_KEY_DELETE_PIC_CODE);

		mSpecable = getIntent().getBooleanExtra(EXTRA_KEY_SPECABLE, false);

		// Saved state overrides the Intent, so after recreation the viewer keeps the page it was
		// on and any deletions already made.
		if (savedInstanceState != null) {
			mPagerPosition = savedInstanceState.getInt(EXTRA_IMAGE_INDEX);
			mImageList = savedInstanceState.getParcelableArrayList(EXTRA_IMAGE_MEDIA_LIST);
			mEditable = savedInstanceState.getBoolean(EXTRA_KEY_EDITABLE, false);
			mDelPicCode = savedInstanceState.getString(EXTRA_KEY_DELETE_PIC_CODE);
			mSpecable = savedInstanceState.getBoolean(EXTRA_KEY_SPECABLE, false);
		}

		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageList);
		mPager.setAdapter(mAdapter);

		// Starts at 1. If setCurrentItem below moves to another page, the page listener rewrites
		// it. With an empty list this shows "1/0", and the icons are hidden because index 1
		// exceeds size 0.
		updateIndicator(1, mPager.getAdapter().getCount());

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position + 1, mPager.getAdapter().getCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mPager.setCurrentItem(mPagerPosition);

		// Paired with the unregister call in onDestroy.
		MessageManager.getInstance().registerListener(mOnMessageListener);

		setStatusBarColor(0xff000000);

		mTvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mIvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the positive button acts, and it does not delete directly: it posts the
				// current page as a delete message for the listener above.
				UiUtils.buildAlertDialog(
						ImagePagerActivity.this,
						"提示",
						"该照片删除后无法恢复，确定要删除照片吗？",
						"取消",
						null,
						"删除",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_GALLERY_DELETE_PHOTO);
								msgInfo.arg1 = mPager.getCurrentItem();
								MessageManager.getInstance().sendMessage(msgInfo);
							}
						});
			}
		});

		mIvPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A selected icon means the picture is already praised, so a click cancels;
				// otherwise it praises. The icon flips at once, and updateIndicator later sets it
				// from the server's isPraised value when the update message arrives.
				if (mIvPraise.isSelected()) {
					int position = mPager.getCurrentItem();
					ImageMediaInfo info = mImageList.get(position);
					UserInfo userInfo = DataManager.getInstance().getUserInfo();
					new ParisePicTask(info, false).execute(userInfo.getToken());
				} else {
					int position = mPager.getCurrentItem();
					ImageMediaInfo info = mImageList.get(position);
					UserInfo userInfo = DataManager.getInstance().getUserInfo();
					new ParisePicTask(info, true).execute(userInfo.getToken());
				}

				mIvPraise.setSelected(!mIvPraise.isSelected());
			}
		});

		mIvComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = mPager.getCurrentItem();
				ImageMediaInfo info = mImageList.get(position);

				Intent intent = new Intent(ImagePagerActivity.this, ImageDetailActivity.class);
				intent.putExtra("image_media_info", info);
				startActivity(intent);
			}
		});

		setStatusBarColor(0xff1A1A1A);
		mRlTools.setVisibility(View.VISIBLE);

		// The delete button appears only when the caller passed the editable flag.
		mIvDelete.setVisibility(mEditable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the page being viewed, not the starting index, so a restore returns to it.
		outState.putInt(EXTRA_IMAGE_INDEX, mPager.getCurrentItem());
		outState.putParcelableArrayList(EXTRA_IMAGE_MEDIA_LIST, mImageList);
		outState.putBoolean(EXTRA_KEY_EDITABLE, mEditable);
		outState.putString(EXTRA_KEY_DELETE_PIC_CODE, mDelPicCode);
		outState.putBoolean(EXTRA_KEY_SPECABLE, mSpecable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a destroyed activity from handling further gallery messages.
		MessageManager.getInstance().unRegisterListener(mOnMessageListener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both branches save only if every requested permission was granted. An empty result
		// array, as from a cancelled request, does nothing.
		if (requestCode == REQ_CODE_CAMERA && grantResults.length > 0) {
			boolean bAllGranted = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					bAllGranted = false;
					break;
				}
			}

			if (bAllGranted) {
				saveToGallery(mBitmap);
			} else {
				toastCameraPermission();
			}
		} else if (requestCode == REQ_CODE_STORAGE && grantResults.length > 0) {

			boolean bAllGranted = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					bAllGranted = false;
					break;
				}
			}

			if (bAllGranted) {
				saveToGallery(mBitmap);
			} else {
				toastStoragePermission();
			}
		}
	}

	/**
	 * Collects whichever of camera and storage access is missing and asks for all of them in one
	 * request. The answer arrives in onRequestPermissionsResult; if nothing is missing, the bitmap
	 * is saved immediately.
	 */
	private void checkSDCard() {
		int cameraCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int storageCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Logger.d(TAG, "permission = " + cameraCheck + "," + storageCheck);

		List<String> lstPermisssion = new ArrayList<>();

		if (cameraCheck != PackageManager.PERMISSION_GRANTED) {
			lstPermisssion.add(Manifest.permission.CAMERA);
		}

		if (storageCheck != PackageManager.PERMISSION_GRANTED) {
			lstPermisssion.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (lstPermisssion.size() > 0) {
			String[] permissions = new String[lstPermisssion.size()];
			for (int i = 0; i < permissions.length; ++i) {
				permissions[i] = lstPermisssion.get(i);
			}

			ActivityCompat.requestPermissions(this, permissions, REQ_CODE_STORAGE);
		} else {
			saveToGallery(mBitmap);
		}
	}

	/**
	 * index is 1-based. For index 3 of 5 the text is "3/5", and the item at list position 2
	 * supplies the name and praise state.
	 */
	private void updateIndicator(int index, int count) {
		SpannableString sp = new SpannableString(index + "/" + count);
		// The colored span covers only the digits of index: for "12/30" it spans the first 2
		// characters.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#dedede")), 0, ("" + index).length(), 0);
		mTvIndicator.setText(sp);

		if (mImageList == null || index > mImageList.size()) {
			mIvComment.setVisibility(View.GONE);
			mIvPraise.setVisibility(View.GONE);
			return;
		}

		ImageMediaInfo info = mImageList.get(index - 1);

		if (info == null) {
			mIvComment.setVisibility(View.GONE);
			mIvPraise.setVisibility(View.GONE);
			return;
		}

		// The media's own specification is shown first and is replaced by the PicItem's
		// specification when one exists.
		mTvName.setText(info.getSpecification());

		PicItem picItem = info.getPicItem();

		// Praise and comment are offered only for items carrying a PicItem, which ParisePicTask
		// relies on because it reads that PicItem without a null check.
		if (picItem != null) {
			mIvComment.setVisibility(View.VISIBLE);
			mIvPraise.setVisibility(View.VISIBLE);
			// A value of 1 means the current user has praised the picture.
			mIvPraise.setSelected(1 == picItem.getIsPraised());
			mTvName.setText(picItem.getSpecification());
		} else {
			mIvComment.setVisibility(View.GONE);
			mIvPraise.setVisibility(View.GONE);
		}
	}

	/**
	 * Each page is a new ImageDetailFragment built from the shared list, the editable flag, its
	 * position and the save-to-gallery listener.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private List<ImageMediaInfo> mDataList;

		public ImagePagerAdapter(FragmentManager fm, List<ImageMediaInfo> dataList) {
			super(fm);
			mDataList = dataList;
		}

		@Override
		public int getCount() {
			int count = mDataList == null ? 0 : mDataList.size();
			Log.d("Image", "getCount: "+count);
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(mDataList.get(position), mEditable, position, mImageDetailListener);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * The file name is the current time in milliseconds, a dash, a random number from 0 to 999 and
	 * ".JPEG", for example "<millis>-42.JPEG". A toast reports success, or failure on IOException.
	 */
	private void saveToGallery(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				PhotoUtil.savePic(ImagePagerActivity.this, bitmap, System.currentTimeMillis() + "-"
						+ new Random().nextInt(1000) + ".JPEG");
				UiUtils.toast(this, false, "图片保存成功");
			} catch (IOException e) {
				e.printStackTrace();
				UiUtils.toast(this, false, "图片保存失败");
			}
		}
	}

	/**
	 * bPraise true sends a praise request, false cancels one; the single parameter is the user
	 * token.
	 */
	class ParisePicTask extends AsyncTask<String, Void, PicItemResultResponse> {

		ImageMediaInfo mImageMediaInfo;
		boolean bPraise = false;

		public ParisePicTask(ImageMediaInfo info, boolean praise) {
			mImageMediaInfo = info;
			bPraise = praise;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PicItemResultResponse doInBackground(String... params) {
			String token = params[0];

			PicItem picItem = mImageMediaInfo.getPicItem();

			if (bPraise) {
				return PhotoApi.setPicItemPraise(token, picItem.getPicId(), picItem.getPraiseType());
			} else {
				return PhotoApi.cancelPicItemPraise(token, picItem.getPicId(), picItem.getPraiseType());
			}
		}

		@Override
		protected void onPostExecute(PicItemResultResponse response) {
			super.onPostExecute(response);
			// A null response counts as a network error. A successful response whose status is
			// false shows nothing.
			if (response == null) {
				toastNetworkErr();
			} else if (response.isSuccessful()) {
				PicItemResult picItemResult = response.getBody();

				if (picItemResult.isStatus()) {
					toastMsg(bPraise ? "点赞成功" : "取消点赞");

					// Copies the server's praise fields into the PicItem held by the list item,
					// then broadcasts that item so the update handler refreshes the indicator and
					// icons.
					PicItem item = mImageMediaInfo.getPicItem();
					PicItem item2 = picItemResult.getPicture();
					item.setIsPraised(item2.getIsPraised());
					item.setPraiseNum(item2.getPraiseNum());
					item.setPraiseNickName(item2.getPraiseNickName());

					MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_GALLERY_UPDATE_PHOTO);
					msgInfo.data = mImageMediaInfo;
					MessageManager.getInstance().sendMessage(msgInfo);
				}
			} else {
				toastMsg(response.getMsg());
			}
		}
	}

	/**
	 * Shows a progress dialog while the server deletes the picture. position is kept to choose
	 * which page to show afterwards.
	 */
	public class DelPicTask extends AsyncTask<String, Void, BaseHttpResponse> {

		Dialog dialog;
		ImageMediaInfo imageMediaInfo;
		int position;

		public DelPicTask(ImageMediaInfo mediaInfo, int position) {
			this.imageMediaInfo = mediaInfo;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(ImagePagerActivity.this, null, "正在删除图片，请稍后...");
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			return KindergartenApi.deletePic(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);
			// Dismissed before any branch, so the dialog closes whether the request fails or
			// succeeds.
			dialog.dismiss();

			if (response == null) {
				toastNetworkErr();
			} else if (response.isSuccessful()) {
				toastMsg("删除成功");
				
				// Removes the first element equal to the deleted item rather than the element at
				// position.
				mImageList.remove(imageMediaInfo);
				
				MessageManager messageManager = MessageManager.getInstance();
				// Unlike the local path, this message carries only the picture's id, under its own
				// code.
				MsgInfo info = new MsgInfo(MsgConstants.CODE_PICTURE_COLUMN_DEL);
				info.data = imageMediaInfo.getId();
				messageManager.sendMessage(info);

				if (mImageList.size() == 0) {
					finish();
					return;
				}

				mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageList);
				mPager.setAdapter(mAdapter);

				// Clamps the page the same way as the local delete: removing the last of 4 items
				// moves from position 3 to 2.
				int position = this.position < mImageList.size() ? this.position : mImageList.size() - 1;
				mPager.setCurrentItem(position);

				updateIndicator(position + 1, mPager.getAdapter().getCount());
				
			} else {
				// On a server error the list stays unchanged and the server's message is shown.
				toastMsg(response.getMsg());
			}

		}

	}
}
