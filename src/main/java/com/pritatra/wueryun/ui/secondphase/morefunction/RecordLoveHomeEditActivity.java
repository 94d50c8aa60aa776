/*
 * Lets the user build one page of a record book from pictures with captions, then publish it.
 * Images come first from the starting intent and later from a class album or phone album picker;
 * each becomes an item in RecordLoveHomeEditAdapter. On publish, items from the phone album are
 * uploaded one by one, each turned into an item holding the server URL, and then the whole list is
 * sorted and sent through SubmitPhotoWorldListTask. mSelectedCount and mPhotoCount together limit
 * how many more images a picker may return, and mFromType decides both which picker opens and how
 * new items are tagged. Adapter content is saved as JSON so captions survive recreation.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.global.event.RecordPhotoWordUploadEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordLoveHomeEditAdapter;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordLoveHomeEditActivity extends BaseActivity
{
	private static final String TAG = "RecordLoveHomeEditActivity";
	/**
	 * Request codes for the two pickers; a result for the first sets mFromType to 1, for the
	 * second to 2.
	 */
	private static final int REQ_CODE_CLASS_ALBUM = 1;
	private static final int REQ_CODE_PHONE_ALBUM = 2;
	
	private UploadOptions mUploadOptions;
	
	private TitleLayout mTitleLayout;
	private TextView mTvSubmit;
	private ListView mListView;
	
	private int mBookId;
	private String mClassId;
	private RecordPageInfo mRecordPageInfo;
	/**
	 * Most photos the page may hold; a picker is offered mPhotoCount - mSelectedCount more, e.g. 9
	 * - 4 = 5.
	 */
	private int mPhotoCount;
	/**
	 * 1 means class album, 2 means phone album; any other value makes the add-photo button do
	 * nothing.
	 */
	private int mFromType;
	private int mSortNum;
	private List<ImageMediaInfo> mImageList = new ArrayList<ImageMediaInfo>();
	/**
	 * Images picked so far: raised by initViews and initIntentData, lowered by one for each
	 * RecordPhotoSelectEvent of type 8.
	 */
	private int mSelectedCount;
	private RecordLoveHomeEditAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_love_home_edit);
		// Intent extras give the starting values. A saved state below overrides all of them; the
		// images and captions that were on screen come back after initViews.
		mBookId = getIntent().getIntExtra("book_id",1);
		mClassId = getIntent().getStringExtra("class_id");
		mRecordPageInfo = (RecordPageInfo) getIntent().getParcelableExtra("page_info");
		mPhotoCount = getIntent().getIntExtra("photo_count",0);
		mFromType = getIntent().getIntExtra("album_type",0);
		mSortNum =  getIntent().getIntExtra("sort_num",0);
		Parcelable[] parcelables = getIntent().getParcelableArrayExtra("image_list");
		if (parcelables != null && parcelables.length > 0)
		{
			for (int i = 0; i < parcelables.length;i++){
				ImageMediaInfo image = (ImageMediaInfo)parcelables[i];
				mImageList.add(image);
			}
			
		}
		if(savedInstanceState != null)
		{
			mBookId = savedInstanceState.getInt("book_id",1);
			mClassId = savedInstanceState.getString("class_id");
			mRecordPageInfo = (RecordPageInfo) savedInstanceState.getParcelable("page_info");
			mPhotoCount = savedInstanceState.getInt("photo_count",0);
			mFromType = savedInstanceState.getInt("album_type",0);
			mSortNum = savedInstanceState.getInt("sort_num",0);
		}
		// Registration lets UpdateSelectPhotoCount receive events; it is undone in onDestroy.
		DataManager.getInstance().getBus().register(this);
		// The pre-processor works in the app's image cache directory with the maximum upload width
		// and height; these options go with every upload in doSubmit.
		mUploadOptions = new UploadOptions.Builder()
		.setPreProcessor(new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
		.build();
		// Order matters: initViews needs the views, and it creates mAdapter, which both branches
		// below use.
		findViews();
		initViews();
		// When restoring, the saved count and item list replace what initViews set up from
		// mImageList; otherwise the intent's images become the adapter's whole list.
		if(savedInstanceState != null && savedInstanceState.getString("image_words") != null)
		{
			mSelectedCount = savedInstanceState.getInt("selected_count");
			mAdapter.setData(JSON.parseArray(savedInstanceState.getString("image_words"), RecordImageWordInfo.class));
		} else
		{
			updateImage(mImageList, true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the list and the count unchanged.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		if (requestCode == REQ_CODE_CLASS_ALBUM)
		{
			// The source is set before initIntentData so updateImage tags the new items with it,
			// and later add-photo taps reopen the same picker.
			mFromType = 1;
			initIntentData(data);
		} else if (requestCode == REQ_CODE_PHONE_ALBUM)
		{
			mFromType = 2;
			initIntentData(data);
		}
	}
	
	private void initIntentData(Intent data)
	{
		Parcelable[] parcelables = data.getParcelableArrayExtra("image_list");
		List<ImageMediaInfo> list = new ArrayList<ImageMediaInfo>();
		if (parcelables != null && parcelables.length > 0)
		{
			// The count grows by the number of images returned; an empty or missing array adds
			// nothing.
			mSelectedCount += parcelables.length;
			for (int i = 0; i < parcelables.length;i++){
				ImageMediaInfo image = (ImageMediaInfo)parcelables[i];
				list.add(image);
			}
		}
		
		 Logger.d(TAG, "list: " + mImageList.toString());
		// Passing false appends, so existing items and their captions stay.
		updateImage(list, false);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("book_id", mBookId);
		outState.putString("class_id",mClassId);
		outState.putParcelable("page_info",mRecordPageInfo);
		outState.putInt("photo_count",mPhotoCount);
		outState.putInt("album_type",mFromType);
		outState.putInt("sort_num", mSortNum);
		outState.putInt("selected_count", mSelectedCount);
		// The adapter's items go out as fastjson text and are parsed back in onCreate.
		outState.putString("image_words", JSON.toJSONString(mAdapter.getOverList()));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		DataManager.getInstance().getBus().unregister(this);
	}

	@Subscribe
	public void UpdateSelectPhotoCount(RecordPhotoSelectEvent event)
	{
		// Only type 8 events change the count, one per event.
		if (event.getmType() == 8)
		{
			mSelectedCount--;
		}
	}
	
	private void findViews()
	{
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mListView = (ListView) findViewById(R.id.ListView_Photo_World);
		mTvSubmit = (TextView) findViewById(R.id.tv_submit);
	}
	
	private void initViews()
	{
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			
			@Override
			public void onTitleClick(int position)
			{
				if (position == 0)
				{
					finish();
				}
			}
		});
		// mRecordPageInfo is dereferenced here, so "page_info" must come from the intent or the
		// saved state.
		mTitleLayout.setTitle(mRecordPageInfo.getName());
		mTvSubmit.setText(R.string.publish);
		mTvSubmit.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				doSubmit();
			}
			
		});
		
		// Counts the images given by the intent; on restore this is overwritten by the saved
		// count.
		mSelectedCount += mImageList.size();
		mAdapter = new RecordLoveHomeEditAdapter(this, mPhotoCount,mSortNum);
		mListView.setAdapter(mAdapter);
		initEvent();
	}
	
	private void initEvent()
	{
		mAdapter.setOnAddPhotoClickListener(new RecordLoveHomeEditAdapter.OnAddPhotoClickListener()
		{
			
			@Override
			public void onAddPhoto()
			{
				// The picker follows the source last used; with mFromType left at 0 nothing opens.
				if (mFromType == 1)
				{
					selectFromClassAlbum();
				} else if (mFromType == 2)
				{
					selectFromPhoneAlbum();
				}
				
			}
		});
	}
	
	private void selectFromClassAlbum()
	{
		Intent intent = new Intent(this, RecordClassAlbumActivity.class);
		intent.putExtra("class_id", mClassId);
		intent.putExtra("total_count", mPhotoCount - mSelectedCount);
		startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
	}
	
	private void selectFromPhoneAlbum()
	{
		Intent intent = new Intent(this, SelectPictureActivity.class);
		intent.putExtra("from_record", true);
		intent.putExtra("total_count", mPhotoCount - mSelectedCount);
		startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
	}
	
	/**
	 * Turns picked images into adapter items tagged with the current source; width and height are
	 * copied only for class album images. fromNew true replaces the adapter's list, false appends
	 * to it.
	 */
	private void updateImage(List<ImageMediaInfo> list, boolean fromNew)
	{
		List<RecordImageWordInfo> dataList = new ArrayList<RecordImageWordInfo>();
		for (ImageMediaInfo info : list)
		{
			RecordImageWordInfo recordInfo = new RecordImageWordInfo();
			recordInfo.setFromType(mFromType);
			recordInfo.setImgPath(info.getFile());
			if (mFromType == 1)
			{
				recordInfo.setWidth(info.getWidth());
				recordInfo.setHeight(info.getHeight());
			}
			dataList.add(recordInfo);
		}
		if (fromNew)
		{
			mAdapter.setData(dataList);
		} else
		{
			mAdapter.addData(dataList);
		}
		
	}
	
	private void doSubmit()
	{
		final List<RecordImageWordInfo> dataList = mAdapter.getOverList();
		final UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if (dataList == null || dataList.isEmpty())
		{
			toastMsg("请添加图片");
		} else
		{
			final List<RecordImageWordInfo> successList = new ArrayList<RecordImageWordInfo>();
			boolean hasLocalPic = false;
			final Dialog dialog = UiUtils.buildProgressDialog(this,null, "正在上传图片，请稍后...");
			// Class album items need no upload and go straight into successList; every other item
			// starts its own upload.
			for (final RecordImageWordInfo info : dataList)
			{
				if (info.getFromType() == 1)
				{
					// 来自班级相册的图片
					successList.add(info);
					continue;
				}
				hasLocalPic = true;
				// 来自本地相册的图片
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", userInfo.getToken());
				params.put("code", "960");
				// The item's hash code, as text, names the upload.
				FileUploadManager.getInstance().uploadFile(params, info.hashCode() + "", info.getImgPath(), "image/*", "https://app.upload.example/apps/uploadserv", new OnUploadListener()
				{
					
					@Override
					public void onError(FileUploadInfo uploadInfo, int code, String message)
					{
						Logger.d("AddTask", "upload file fail:\n" + message);
						dialog.dismiss();
						toastMsg("图片上传失败，请重试");
					}
					
					@Override
					public void onSuccess(FileUploadInfo uploadInfo, Object data)
					{
						Logger.d("AddArticle", "upload file succ");
						// A successful upload becomes a new item with the server URL and size,
						// keeping the caption and sort number of the local one.
						if (data != null && data instanceof UploadFileResponse)
						{
							PicItem picItem = ((UploadFileResponse) data).getBody();
							RecordImageWordInfo recordInfo = new RecordImageWordInfo();
							recordInfo.setImgPath(picItem.getPicUrl());
							recordInfo.setHeight(picItem.getHeight());
							recordInfo.setWidth(picItem.getWidth());
							recordInfo.setContent(info.getContent());
							recordInfo.setSortNum(info.getSortNum());
							successList.add(recordInfo);
						} else
						{
							dialog.dismiss();
							toastMsg("图片上传失败，请重试");
						}
						// Submission waits until successList holds as many items as dataList. For
						// example, with 2 class album items and 3 uploads it reaches 5 only after
						// the third upload succeeds.
						if (successList.size() == dataList.size())
						{
							dialog.dismiss();
							// 上传图片后再提交数据
							new SubmitPhotoWorldListTask(successList).execute(userInfo.getToken());
						}
					}
				}, mUploadOptions);
				
			}
			// With no uploads started no callback will submit, so the dialog is closed here and
			// the original list is sent.
			if (!hasLocalPic)
			{
				dialog.dismiss();
				// 都是来自班级相册的图片，直接提交数据
				new SubmitPhotoWorldListTask(dataList).execute(userInfo.getToken());
			}
		}
	}
	
	
	/**
	 * Sends the finished item list for the current book and page, shows its own progress dialog,
	 * and on success notifies other subscribers through the bus and closes the screen.
	 */
	class SubmitPhotoWorldListTask extends AsyncTask<String, Void, BaseHttpResponse>
	{
		private List<RecordImageWordInfo> dataList;
		private Dialog dialog;
		
		public SubmitPhotoWorldListTask(List<RecordImageWordInfo> dataList)
		{
			this.dataList = dataList;
			// Collections.sort reorders the given list in place, so items go out by sort number
			// whatever order the uploads finished in.
			Collections.sort(this.dataList, new RecordImageWordItemComparator());
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(RecordLoveHomeEditActivity.this, null, getString(R.string.submiting_data));
		}
		
		@Override
		protected BaseHttpResponse doInBackground(String... params)
		{
			// params[0] is the user token passed to execute.
			return RecordApi.submitImageTextList("965", params[0], mBookId, mRecordPageInfo.getId(), dataList);
		}
		
		@Override
		protected void onPostExecute(BaseHttpResponse result)
		{
			super.onPostExecute(result);
			if (dialog != null)
			{
				dialog.dismiss();
			}
			// A null result means no response and gives a network error toast; a failed result
			// shows the server message. In both cases the screen stays open for another try.
			if (result == null)
			{
				toastNetworkErr();
			} else if (result.isSuccessful())
			{
				toastMsg(R.string.data_submit_success);
				DataManager.getInstance().getBus().post(new RecordPhotoWordUploadEvent());
				DataManager.getInstance().getBus().post(new RecordUpdateEvent());
				finish();
			} else
			{
				toastMsg(result.getMsg());
			}
		}
	}
	
	/**
	 * Orders items by sort number parsed as a long, ascending: "2" comes before "10", unlike text
	 * order. A sort number that is not a number makes Long.parseLong throw NumberFormatException.
	 */
	class RecordImageWordItemComparator implements Comparator<RecordImageWordInfo>
	{
		@Override
		public int compare(RecordImageWordInfo lhs, RecordImageWordInfo rhs)
		{
			long leftId = Long.parseLong(lhs.getSortNum());
			long rightId = Long.parseLong(rhs.getSortNum());
			
			if (leftId > rightId)
			{
				return 1;
			}
			if (leftId == rightId)
			{
				return 0;
			}
			return -1;
		}
	}
	
	
}
