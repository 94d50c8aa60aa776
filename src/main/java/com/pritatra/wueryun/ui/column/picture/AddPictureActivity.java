/*
 * Lets the user pick images and write a caption, then saves them as upload records in the local
 * database and passes them to a bound upload service. onCreate reads the target (type, column or
 * album id, task name) from the launching intent, lets saved state override it, and builds the
 * grid whose header holds the caption field. It then registers for app messages and binds
 * UploadPictureService, and onDestroy undoes both. Picked images come back through
 * onActivityResult and are merged into the adapter's list, while removals arrive as messages.
 * Publishing works only once the service connection has completed.
 */
package com.pritatra.wueryun.ui.column.picture;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.database.UploadPicInfoDao;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.UploadPicInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.service.UploadPictureService;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.column.adapter.AddPictureAdapter;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.HeaderGridView;
import com.pritatra.wueryun.view.TitleLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddPictureActivity extends BaseActivity implements MessageManager.OnMessageListener {
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ALBUM_ID = "album_id";
	public static final String EXTRA_COLUMN_ID = "column_id";
	public static final String EXTRA_NAME = "task_name";
	
	/**
	 * Set between onServiceConnected and onServiceDisconnected; while it is null, doPublish
	 * returns without doing anything.
	 */
	private UploadPictureService mUploadService;
	private UploadOptions mUploadOptions;
	
	/**
	 * 0 sends the pictures to mColumnId; any other value sends them to mAlbumId, as chosen in
	 * doPublish.
	 */
	private int mType;
	private String mColumnId;
	private String mAlbumId;
	private String mTaskName;
	
	private TitleLayout mTitleLayout;
	private HeaderGridView mGridView;
	
	private View mHeadView;
	private EditText mEtContent;
	
	private AddPictureAdapter mAdapter;
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mUploadService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to UploadPictureService.LocalBinder, so the service must run in
			// this process.
			mUploadService = ((UploadPictureService.LocalBinder)service).getService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_colum_picture);
		
		mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		mTaskName = getIntent().getStringExtra(EXTRA_NAME);
		mColumnId = getIntent().getStringExtra(EXTRA_COLUMN_ID);
		mAlbumId = getIntent().getStringExtra(EXTRA_ALBUM_ID);
		// Saved values replace the intent extras, so after recreation the fields hold what
		// onSaveInstanceState stored.
		if (savedInstanceState != null) {
			mType = savedInstanceState.getInt(EXTRA_TYPE);
			mColumnId = savedInstanceState.getString(EXTRA_COLUMN_ID);
			mAlbumId = savedInstanceState.getString(EXTRA_ALBUM_ID);
			mTaskName = savedInstanceState.getString(EXTRA_NAME);
		}
		
		mUploadOptions = new UploadOptions.Builder()
				.setPreProcessor(new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
				.build();
		
		findViews();
		initViews();
		
		MessageManager.getInstance().registerListener(this);
		
		Intent intent = new Intent(this, UploadPictureService.class);
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_TYPE, mType);
		outState.putString(EXTRA_COLUMN_ID, mColumnId);
		outState.putString(EXTRA_ALBUM_ID, mAlbumId);
		outState.putString(EXTRA_NAME, mTaskName);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().unRegisterListener(this);
		// Pairs with the bindService call at the end of onCreate.
		unbindService(mServiceConnection);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AddPictureAdapter.REQ_CODE_ADD_PICTURE && resultCode == RESULT_OK) {//选取多张图片
			Parcelable[] parcels = data.getParcelableArrayExtra("image_list");
			if(parcels != null && parcels.length > 0){
				// The adapter's own list is edited in place and then handed back through setData.
				List<ImageMediaInfo> imageList = mAdapter.getDataList();
				// A single picked image with an empty id is appended without any duplicate check
				// or pruning.
				if(parcels.length == 1 && StringUtils.isEmpty(((ImageMediaInfo)parcels[0]).getId())){//只有一张且不是网络的图片
					imageList.add((ImageMediaInfo)parcels[0]);
				}else{//要么是超过一张的图，要么是网络的图片
					// Each returned image is added unless the list already has an entry with the
					// same non-empty id; an image with an empty id never matches, so it is always
					// added.
					for(int i = 0; i < parcels.length; i++){
						ImageMediaInfo imageChoice = (ImageMediaInfo)parcels[i];
						boolean hasInto = false;
						for (ImageMediaInfo image : imageList) {
							if (!StringUtils.isEmpty(image.getId()) && image.getId().equals(imageChoice.getId())) {
								hasInto = true;
								break;
							}
						}
						if (!hasInto) {
							imageList.add(imageChoice);
						}
					}
					// Then every listed image with a non-empty id that is missing from the
					// returned array is removed; images without an id stay. Example: list {A, B}
					// and returned {B, C}: the first loop adds C, giving {A, B, C}, and this loop
					// drops A, giving {B, C}.
					Iterator<ImageMediaInfo> it = imageList.iterator();
					while(it.hasNext()){
						ImageMediaInfo image = it.next();
						if(!StringUtils.isEmpty(image.getId())){
							boolean contain = false;
							for(int i = 0; i < parcels.length; i++){
								ImageMediaInfo info = (ImageMediaInfo)parcels[i];
								if(image.getId().equals(info.getId())){
									contain = true;
									break;
								}
							}
							if(!contain){//当前图片已经被用户删除
								it.remove();
							}
						}
					}
				}
				mAdapter.setData(imageList);
			}
		}
	}
	
	private void findViews(){
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mGridView = (HeaderGridView) findViewById(R.id.HeaderGridView);
		
		mHeadView = getLayoutInflater().inflate(R.layout.layout_add_picture, null);
		mEtContent = (EditText) mHeadView.findViewById(R.id.EditText_Article_Content);
	}
	
	private void initViews(){
		mTitleLayout.setLeftLabel("取消");
		mTitleLayout.hideLeftTitleIcon();
		mTitleLayout.setTitle("传照片");
		mTitleLayout.setRightLabel("发布");
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			
			@Override
			public void onTitleClick(int type) {
				// 0 closes the screen without saving; 1 publishes; any other value is ignored.
				if(type == 0){
					finish();
				}else if(type == 1){
					doPublish();
				}
			}
		});
		
		// Passing false makes the caption header unselectable.
		mGridView.addHeaderView(mHeadView, null, false);
		mAdapter = new AddPictureAdapter(this);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void handleMessage(MsgInfo msg) {
		// 3: an image was removed from the selection
		if (msg.code == MsgConstants.CODE_DELETE_IMAGE) {
			ImageMediaInfo image = (ImageMediaInfo)msg.data;
			if (image != null) {
				mAdapter.deleteImage(image);
			}
		}
	}
	
	private void doPublish(){
		// Before the service is bound, a publish tap is ignored without any message.
		if(mUploadService == null){
			return;
		}
		if (!CommUtils.isNetworkConnected(this)) {
			toastMsg(R.string.network_error_hint2);
			return;
		}
		String content = mEtContent.getText().toString();
		List<ImageMediaInfo> mediaList = mAdapter.getDataList();
		if(mediaList == null || mediaList.isEmpty()){
			toastMsg("请先上传几张照片");
			return;
		}
		// One UploadPicInfo per chosen image; all share the caption, target id, task type, upload
		// state 0 and a task name built from mTaskName through getUnnullString.
		List<UploadPicInfo> infoList = new ArrayList<UploadPicInfo>();
		for(ImageMediaInfo mediaInfo : mediaList){
			UploadPicInfo picInfo = new UploadPicInfo();
			if(mType == 0){
				picInfo.setColumnOrAlbumId(mColumnId);
			}else{
				picInfo.setColumnOrAlbumId(mAlbumId);
			}
			picInfo.setDesc(content);
			picInfo.setFile(mediaInfo.getFile());
			picInfo.setTaskType(mType);
			picInfo.setUploadState(0);
			picInfo.setTaskName(String.format("上传照片到《%s》", StringUtils.getUnnullString(mTaskName)));
			infoList.add(picInfo);
		}
		// A failed save is reported and stops the publish, so the screen stays open.
		UploadPicInfoDao dao = new UploadPicInfoDao(this);
		try {
			int count = dao.save(infoList);
			Logger.d("AddPic", "add pic , count = " + count);
		} catch (SQLException e) {
			e.printStackTrace();
			toastMsg("保存失败，请重试");
			return;
		}
		// 4: new upload task added
		MsgInfo msgInfo = new MsgInfo(MsgConstants.CODE_UPLOAD_PIC_UPDATE);
		MessageManager.getInstance().sendMessage(msgInfo);
		mUploadService.uploadPic(infoList, DataManager.getInstance().getUserInfo().getToken());
		Intent data = new Intent();
		// Both ids are returned; the one the launcher did not supply is null.
		data.putExtra("album_id", mAlbumId);
		data.putExtra("column_id", mColumnId);
		setResult(RESULT_OK, data);
		finish();
	}
}
