/*
 * Shows one memory page of a record book as a list of photos with text, loaded from RecordApi by
 * book id and page id, and lets the user edit that list, publish it, or add photos from a class
 * album or the phone album. Loading and submitting run in two AsyncTask subclasses that write back
 * into the shared fields for counts, edit state and the chosen album. Adding photos follows a
 * fixed chain: the user picks an album, onActivityResult receives an image list, and that list
 * goes with the page data to RecordLoveHomeEditActivity. After a type 6 select event, the list is
 * submitted and reloaded before the picker opens. The activity listens on the shared event bus
 * from onCreate until onDestroy.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.RecordApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordDefaultTextInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordResponse;
import com.pritatra.wueryun.data.entity.record.RecordImageWordWrapper;
import com.pritatra.wueryun.data.entity.record.RecordPageInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.event.RecordPhotoSelectEvent;
import com.pritatra.wueryun.global.event.RecordPhotoWordUploadEvent;
import com.pritatra.wueryun.global.event.RecordUpdateEvent;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.RecordLoveHomeAdapter;
import com.pritatra.wueryun.util.AccountUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 亲情回忆
 */

public class RecordLoveHomeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RecordLoveHomeActivity.class.getSimpleName();

	private TitleLayout mTitleLayout;
	private View mContentView;
	private TextView mTvPhotoCount;
	private TextView mTvPhotoUploadCount;
	private LoadingView mLoadingView;
	private ListView mListView;

	private RecordLoveHomeAdapter mAdapter;
	/**
	 * Set when a type 6 select event arrives and cleared after each successful load; while it is
	 * set, either album button first asks to submit the current list.
	 */
	private boolean mIsDeletePhoto = false;
	private int mBookId;
	private String mClassId;
	/**
	 * Number of photo slots on the page, taken from the page info's key count; the room left for
	 * new photos is this minus mPhotoUploadCount, e.g. 2 slots with 1 uploaded leaves 1.
	 */
	private int mPhotoTotalCount;
	private int mPhotoUploadCount;
	private RecordPageInfo mRecordPageInfo;
	/**
	 * Album the user last chose, 1 for the class album and 2 for the phone album; it is read again
	 * after a submit-and-reload to reopen the same picker.
	 */
	private int mFromType;
	private TextView mTvEdit;
	/**
	 * Sort number of the only uploaded photo when the page has exactly one, passed on to the edit
	 * screen.
	 */
	private int mSortNum=0;

	private static final int REQ_CODE_CLASS_ALBUM = 1;
	private static final int REQ_CODE_PHONE_ALBUM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_love_home);

		// Intent extras give the first values; book_id falls back to 1 when absent.
		mBookId = getIntent().getIntExtra("book_id", 1);
		mClassId = getIntent().getStringExtra("class_id");
		mRecordPageInfo = (RecordPageInfo) getIntent().getParcelableExtra("page_info");
		
		// A restored state replaces the intent values; the counts are rebuilt by the load started
		// from initViews.
		if (savedInstanceState != null) {
			mBookId = savedInstanceState.getInt("book_id", 1);
			mClassId = savedInstanceState.getString("class_id");
			mRecordPageInfo = (RecordPageInfo) savedInstanceState.getParcelable("page_info");
		}

		// Registers before initViews starts the first load, so events posted from then on reach
		// the @Subscribe methods.
		DataManager.getInstance().getBus().register(this);
		findViews();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the page as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Both albums return their choice under the same image_list extra, so one handler serves
		// both.
		switch (requestCode) {
			case REQ_CODE_CLASS_ALBUM:
				initIntentData(data);
				break;
			case REQ_CODE_PHONE_ALBUM:
				initIntentData(data);
				break;
		}
	}

	/**
	 * Forwards the picked images to the edit screen with the page, album type, sort number and the
	 * number of slots still free.
	 */
	private void initIntentData(Intent data)
	{
		Parcelable[] array = data.getParcelableArrayExtra("image_list");
		Intent intent = new Intent(this, RecordLoveHomeEditActivity.class);
		intent.putExtra("book_id", mBookId);
		intent.putExtra("class_id", mClassId);
		intent.putExtra("page_info", mRecordPageInfo);
		intent.putExtra("album_type", mFromType);
		intent.putExtra("sort_num", mSortNum);
		intent.putExtra("photo_count", mPhotoTotalCount - mPhotoUploadCount);
		intent.putExtra("image_list", array);
		startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("book_id", mBookId);
		outState.putString("class_id", mClassId);
		outState.putParcelable("page_info", mRecordPageInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataManager.getInstance().getBus().unregister(this);
	}

	@Subscribe
	public void UpdateSelectPhotoCount(RecordPhotoSelectEvent event) {
		// Only type 6 is handled; the upload count is re-read from the adapter, so the header
		// follows the list as currently edited rather than the last server copy.
		if (event.getmType() == 6) {
			mIsDeletePhoto = true;
			mPhotoUploadCount = mAdapter.getPhotoCount();
			updatePhotoCount();
		}
	}

	@Subscribe
	public void refreshPhotoList(RecordPhotoWordUploadEvent event)
	{
		// Reloads without opening a picker afterwards.
		getPhotoList(false);
	}

	private void updatePhotoCount() {
		mTvPhotoCount.setText(getString(R.string.record_photo_count, mPhotoTotalCount));
		int rest = mPhotoTotalCount - mPhotoUploadCount;
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		String text = getString(R.string.record_photo_upload_count, mPhotoUploadCount, rest);
		SpannableString spanText = new SpannableString(text);
		// Colors only the second-to-last character of the formatted text: for a 12-character
		// string the span covers index 10, so what turns red depends on how the string resource
		// ends.
		spanText.setSpan(redSpan, spanText.length() - 2, spanText.length() - 1, 0);
		mTvPhotoUploadCount.setText(spanText);
	}

	private void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mContentView = findViewById(R.id.LinearLayout_Content_View);
		mTvPhotoCount = (TextView) findViewById(R.id.tv_Photo_Count);
		mTvPhotoUploadCount = (TextView) findViewById(R.id.tv_Photo_Upload_Count);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		mListView = (ListView) findViewById(R.id.ListView_Photo_World);
		mTvEdit = (TextView) findViewById(R.id.tv_edit);
	}

	private void initViews() {
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int btnId) {
				// Button 0 of the title bar closes the screen.
				if (btnId == 0) {
					RecordLoveHomeActivity.this.finish();
				}
			}
		});
		mTitleLayout.setTitle(mRecordPageInfo.getName());
		mTvEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v )
			{
				// The button's label holds the edit state: the edit label turns editing on, the
				// publish label submits, and the reload after a successful submit sets the label
				// back to edit.
				String editStr=mTvEdit.getText().toString();

				if(editStr.equals(getString(R.string.edit)))
				{
					mTvEdit.setText(R.string.publish);
					mAdapter.setEditable(true);
				}
				else if(editStr.equals(getString(R.string.publish)))
				{
					doSubmit(false);
				}
			}
		});
		// Requires mRecordPageInfo, which onCreate reads from the intent or the saved state.
		mPhotoTotalCount = mRecordPageInfo.getKeyCount();
		mAdapter = new RecordLoveHomeAdapter(this);
		mListView.setAdapter(mAdapter);

		findViewById(R.id.LinearLayout_Class_Album).setOnClickListener(this);
		findViewById(R.id.LinearLayout_Phone_Album).setOnClickListener(this);
		
		getPhotoList(false);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.LinearLayout_Class_Album) {
			// When checkRole returns true the class album is not opened; the phone album has no
			// such check.
			if(AccountUtil.checkRole())
			{
				return;
			}
			mFromType = 1;
			// Pending changes are submitted first; confirming submits with isShowDialog true, and
			// the reload after it opens the picker held in mFromType.
			if (mIsDeletePhoto) {
				showSubmitDialog();
			} else {
				selectFromClassAlbum();
			}
		} else if (view.getId() == R.id.LinearLayout_Phone_Album) {
			mFromType = 2;
			if (mIsDeletePhoto) {
				showSubmitDialog();
			} else {
				selectFromPhoneAlbum();
			}
		}
	}

	private void showSubmitDialog() {
		// Only the positive button has a listener; the negative one just closes the dialog.
		UiUtils.buildAlertDialog(this, "提示",
				getResources().getString(R.string.record_submit_photo_msg), "取消", null, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSubmit(true);
					}
				});
	}

	private void selectFromClassAlbum() {
		Intent intent = new Intent(this, RecordClassAlbumActivity.class);
		intent.putExtra("class_id", mClassId);
		// Limits the picker to the slots still free.
		intent.putExtra("total_count", mPhotoTotalCount - mPhotoUploadCount);
		startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
	}

	private void selectFromPhoneAlbum() {
		Intent intent = new Intent(this, SelectPictureActivity.class);
		intent.putExtra("from_record", true);
		intent.putExtra("total_count", mPhotoTotalCount - mPhotoUploadCount);
		startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
	}

	/**
	 * Sends the adapter's current list with the user's token; isShowDialog is carried to the
	 * reload that follows a successful submit.
	 */
	private void doSubmit(boolean isShowDialog) {
		List<RecordImageWordInfo> list = mAdapter.getOverList();
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		new SubmitPhotoWorldListTask(list, isShowDialog).execute(userInfo.getToken());
	}

	private void getPhotoList(boolean isShowDialog) {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		new LoadPhotoWorldListTask(isShowDialog).execute(userInfo.getToken());
	}

	/**
	 * Fetches the page's photos and texts, fills the adapter and resets the edit state; with
	 * mIsShowDialog set it then opens the picker chosen in mFromType.
	 */
	class LoadPhotoWorldListTask extends AsyncTask<String, Void, RecordImageWordResponse> {

		private boolean mIsShowDialog;

		public LoadPhotoWorldListTask(boolean isShowDialog) {
			mIsShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Content stays hidden until a successful response, so a failed load leaves only the
			// loading view's error state on screen.
			mContentView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}

		@Override
		protected RecordImageWordResponse doInBackground(String... params) {
			return RecordApi.getImageTextList(params[0], mBookId, mRecordPageInfo.getId());
		}

		@Override
		protected void onPostExecute(RecordImageWordResponse resp) {
			super.onPostExecute(resp);
			if (resp == null) {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				mLoadingView.showNoNetwork();
			} else if (resp.isSuccessful()) {
				mContentView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				mIsDeletePhoto = false;
				mAdapter.setEditable(false);
				RecordImageWordWrapper wrapper = resp.getBody();
				if (wrapper != null) {
					List<RecordImageWordInfo> list = wrapper.getImgContentList();	
					List<RecordImageWordDefaultTextInfo> defaultTextList = wrapper.getDefaultTextList();
					if (list != null && list.size() > 0) {
						// The upload count is the number of photo entries returned, taken before
						// any placeholder is added.
						mPhotoUploadCount = list.size();
						updatePhotoCount();
						mTvEdit.setText(R.string.edit);
						mTvEdit.setVisibility(View.VISIBLE);																		
						Collections.sort(list,new RecordImageWordItemComparator() );
						// a single photo gets one default text entry beside it
						if (list.size() == 1) {
							RecordImageWordInfo info = new RecordImageWordInfo();
							
							// The default text is used only when exactly one is sent; otherwise
							// the placeholder stays empty and has no id.
							if(defaultTextList!=null&&defaultTextList.size()==1)
							{
							        info.setContent(defaultTextList.get(0).getContent());
							        info.setId(defaultTextList.get(0).getSortNum());
							}
							mSortNum = Integer.parseInt(list.get(0).getSortNum());
							// The placeholder takes the other slot: after a photo whose sort
							// number is "1", before a photo with any other, e.g. a photo with "2"
							// ends at index 1 behind the placeholder.
							if("1".equals(list.get(0).getSortNum()))
							{
								list.add(info);
							}
							else
							{
								list.add(0,info);
							}
						}
					} else {
						// With no photos, the list becomes two text-only placeholders and the edit
						// button is hidden.
						if (list == null) {
							list = new ArrayList<RecordImageWordInfo>();
						}
						mTvEdit.setText("");
						mTvEdit.setVisibility(View.GONE);
						mPhotoUploadCount = 0;
						updatePhotoCount();
						RecordImageWordInfo info1 = new RecordImageWordInfo();
						
						RecordImageWordInfo info2 = new RecordImageWordInfo();
						
						// Default texts fill the placeholders only when exactly two arrive, sorted
						// so the lower sort number goes first; any other count leaves both
						// placeholders empty.
						if(defaultTextList!=null&&defaultTextList.size()==2)
						{
							  Collections.sort(defaultTextList,new RecordDefaultTextItemComparator() );
							  info1.setContent(defaultTextList.get(0).getContent());
							  info1.setId(defaultTextList.get(0).getSortNum());
							  info2.setContent(defaultTextList.get(1).getContent());
							  info2.setId(defaultTextList.get(1).getSortNum());
						}						
						list.add(info1);
						list.add(info2);					
					}
					mAdapter.setData(list);
					
					if (mIsShowDialog) {
						// Cleared so this task opens the picker only once.
						mIsShowDialog = false;
						if (mFromType == 1) {
							selectFromClassAlbum();
						} else if (mFromType == 2) {
							selectFromPhoneAlbum();
						}
					}
				}
			} else {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				// A rejected request shows the server's message in the loading view.
				mLoadingView.showDataError(resp.getMsg());
			}
		}
	}

	/**
	 * Sends the edited list for the page; on success it posts RecordUpdateEvent on the bus and
	 * reloads, passing its flag on so a pending picker opens after the reload.
	 */
	class SubmitPhotoWorldListTask extends AsyncTask<String, Void, BaseHttpResponse> {
		private List<RecordImageWordInfo> dataList;
		private Dialog dialog;
		private boolean mIsShowDialog;

		public SubmitPhotoWorldListTask(List<RecordImageWordInfo> list, boolean isShowDialog) {
			dataList = list;
			mIsShowDialog = isShowDialog;
			// entries without an image are sent without an id
			for (RecordImageWordInfo info : dataList) {
				if (StringUtils.isEmpty(info.getImgPath())) {
					info.setId(null);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up for the whole request and is dismissed whatever the
			// result.
			dialog = UiUtils.buildProgressDialog(RecordLoveHomeActivity.this, null,
					getString(R.string.submiting_data));
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			return RecordApi.submitImageTextList("944", params[0], mBookId, mRecordPageInfo.getId(),
					dataList);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse response) {
			super.onPostExecute(response);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (response == null) {
				// A null response is reported as a network error and nothing is reloaded, so the
				// edits stay on screen.
				toastNetworkErr();
			} else if (response.isSuccessful()) {
				toastMsg(R.string.data_submit_success);
				DataManager.getInstance().getBus().post(new RecordUpdateEvent());

				getPhotoList(mIsShowDialog);
			} else {
				toastMsg(response.getMsg());
			}
		}
	}
	/**
	 * Orders entries by their sort number read as a long, ascending, so "9" comes before "10",
	 * unlike string order.
	 */
	class RecordImageWordItemComparator implements Comparator<RecordImageWordInfo>
	{     
		@Override
		public int compare(RecordImageWordInfo itemA, RecordImageWordInfo itemB) 
		{         
			long itemA_id = Long.parseLong(itemA.getSortNum());  
			long itemB_id = Long.parseLong(itemB.getSortNum());  
			if(itemA_id > itemB_id)  
			{  
               return 1;  
            }  
			else if(itemA_id == itemB_id)   
			{  
               return 0;  
            }   
			else   
			{  
                   return -1;  
             }     
		}  
	}  

	/**
	 * Same numeric ascending order for default texts, used to pair the two texts with the two
	 * empty-page placeholders.
	 */
	class RecordDefaultTextItemComparator implements Comparator<RecordImageWordDefaultTextInfo>
	{     
		@Override
		public int compare(RecordImageWordDefaultTextInfo itemA, RecordImageWordDefaultTextInfo itemB) 
		{         
			long itemA_id = Long.parseLong(itemA.getSortNum());  
			long itemB_id = Long.parseLong(itemB.getSortNum());  
			if(itemA_id > itemB_id)  
			{  
                 return 1;  
            }  
			else if(itemA_id == itemB_id)   
			{  
                 return 0;  
             }   
			else   
			{  
                   return -1;  
              }     
		}  
	}  
	
}
