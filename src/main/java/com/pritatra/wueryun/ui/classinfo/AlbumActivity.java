/*
 * Shows the album grid for one class and lets a user with several classes switch between them from
 * a drop-down under the title. onCreate picks the class, from managed classes or from all classes
 * for role 3, preferring the saved class id; loadAlbumList then runs LoadAlbumTask, which caches
 * good results and falls back to the cache on failure. MessageManager events after album creation
 * or photo uploads trigger a background reload or an in-place photo count update.
 */
package com.pritatra.wueryun.ui.classinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.classinfo.AlbumBody;
import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.classinfo.AlbumResponse;
import com.pritatra.wueryun.data.entity.classinfo.PicCommentSetResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.data.sp.ClassKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.classinfo.adapter.AlbumAdapter;
import com.pritatra.wueryun.ui.classinfo.adapter.ClassListAdapter;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumActivity extends BaseActivity {

	/**
	 * Key for the ColumnInfo in the launching intent and in the saved instance state; it is also
	 * passed on to AlbumPhotoListActivity.
	 */
	public static final String EXTRA_KEY_COLUMN_INFO = "column_info";
	public static final int REQ_CODE_ADD_PIC = 100;
	private TitleLayout mTitleLayout;
	private LoadingView mLoadingView;
	private GridView mGridView;
	private AlbumAdapter mAdapter;
	private LoadAlbumTask mLoadAlbumTask;
	private View mLayoutClassList;
	private ListView mListViewClassList;
	private ArrayList<ClassInfo> mClassList;
	/**
	 * Position of mCurrClass in mClassList: it stays 0 unless the saved class id is matched, and
	 * it preselects that row in the drop-down.
	 */
	private int mClassIndex = 0;
	private ClassInfo mCurrClass;
	/**
	 * Shared with the adapter and the photo list screen; LoadAlbumTask changes its praise flag.
	 */
	private ColumnInfo mColumnInfo;
	private ClassListAdapter mClassAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		mColumnInfo = getIntent().getParcelableExtra(EXTRA_KEY_COLUMN_INFO);
		// A restored state wins over the intent extra, so a praise flag set by an earlier load
		// survives recreation.
		if(savedInstanceState != null){
			mColumnInfo = savedInstanceState.getParcelable(EXTRA_KEY_COLUMN_INFO);
		}
		DataSerializationManager dsm = new DataSerializationManager(this);
		mClassList = dsm.getManageClassList();
		// Users of role 3 get every stored class, and everyone else only the classes they manage;
		// the role string must be numeric.
		int role = Integer.valueOf(DataManager.getInstance().getUserInfo().getRole());
		if(3 == role){
			mClassList = dsm.getClassList();
		}
		// With no saved id the first class is taken; otherwise the class with a matching id is
		// taken and its index recorded, falling back to the first class when nothing matches.
		// Example: for classes A, B, C and a saved id of B, mCurrClass is B and mClassIndex is 1;
		// for a saved id of D, it is A with index 0.
		String defaultClassId = AccountKeeper.getClassId(this);
		Logger.d("Album", "default classId : " + defaultClassId);
		if (StringUtils.isEmpty(defaultClassId)) {
			Logger.d("Album", "class size : " + (mClassList != null ? mClassList.size() : 0));
			if (mClassList != null && mClassList.size() > 0) {
				mCurrClass = mClassList.get(0);
			}
		} else {
			if (mClassList != null && mClassList.size() > 0) {
				int index = 0;
				for (ClassInfo classInfo : mClassList) {
					if (defaultClassId.equals(classInfo.getClassId())) {
						mCurrClass = classInfo;
						mClassIndex = index;
						AccountKeeper.saveClassId(this, mCurrClass.getClassId());
						break;
					}
					index++;
				}
			}
			if (mCurrClass == null) {
				if (mClassList != null && mClassList.size() > 0) {
					mCurrClass = mClassList.get(0);
				}
			}
		}
		Logger.d("Album", "currClass is null or not . " + (mCurrClass == null));
		// With no class, only the back button is wired and a message is shown: role 1 sees the
		// no-class text, and anyone else, or no user, sees the no-managed-class text. Returning
		// here skips findViews, the load and the listener registration, so the grid, adapter and
		// task stay null.
		if(mCurrClass == null){
			mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
			mTitleLayout.setTitle("无班级");
			mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
				@Override
				public void onTitleClick(int index) {
					if(index == 0){
						AlbumActivity.this.finish();
					}
				}
			});
			mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
			mLoadingView.setVisibility(View.VISIBLE);
			UserInfo userInfo = DataManager.getInstance().getUserInfo();
			int userRole = userInfo != null ? Integer.valueOf(userInfo.getRole()) : -999;
			if(userRole == 1){
				mLoadingView.showNoClass();
			}else{
				mLoadingView.showNoManageClass();
			}
			return;
		}
		findViews();
		initTitle();
		initViews();
		ClassApi.report(mCurrClass);
        MessageManager.getInstance().registerListener(mOnMessageListener);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_KEY_COLUMN_INFO, mColumnInfo);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
        MessageManager.getInstance().unRegisterListener(mOnMessageListener);
		// The task is null when onCreate stopped in the no-class branch, hence the check.
		if (mLoadAlbumTask != null) {
			mLoadAlbumTask.cancel(true);
		}
	}
    
    /**
     * Album creation and photo-list updates reload with background true, keeping the grid on
     * screen. An upload update passes the msg.data string and msg.arg1 to updateAlbumPhotoCount,
     * and is skipped when the string is empty or no adapter exists.
     */
    private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener() {
        @Override
        public void handleMessage(MsgInfo msg) {
            if(msg.code == MsgConstants.CODE_CREATE_ALBUM_SUCC){
                loadAlbumList(true);
            }else if(msg.code == MsgConstants.CODE_UPDATE_ALBUM_AFTER_UPLOAD_IMAGE){
                String classId = (String) msg.data;
                if(!StringUtils.isEmpty(classId) && mAdapter != null){
                    mAdapter.updateAlbumPhotoCount(classId, msg.arg1);
                }
            }else if(msg.code == MsgConstants.CODE_UPDATE_PHOTO_LIST){
                loadAlbumList(true);
            }
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Opens the photo list for the album id carried in the result, with the current class,
		// that album and the column info. It stops if the id is empty, the album is not in the
		// adapter, or the activity is finishing.
		if (requestCode == REQ_CODE_ADD_PIC && resultCode == RESULT_OK) {
			String albumId = data.getStringExtra("album_id");
			if (!StringUtils.isEmpty(albumId) && mAdapter != null) {
				AlbumInfo albumInfo = mAdapter.getAlbumInfoById(albumId);
				if(albumInfo == null){
					return ;
				}
				if(this.isFinishing()){
					return ;
				}
				Intent detailsIntent = new Intent(this, AlbumPhotoListActivity.class);
				detailsIntent.putExtra("class_info", (Parcelable) mCurrClass);
				detailsIntent.putExtra("album_info", (Parcelable) albumInfo);
				detailsIntent.putExtra(EXTRA_KEY_COLUMN_INFO, (Parcelable) mColumnInfo);
				startActivity(detailsIntent);
			}
		}
	}

	private void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		mGridView = (GridView) findViewById(R.id.GridView_Album);
		mLayoutClassList = findViewById(R.id.LinearLayout_Album_ClassList);
		mListViewClassList = (ListView) findViewById(R.id.ListView_Album_ClassList);
	}

	private void initTitle() {
		// Index 0 closes the screen, 1 opens CreateAlbumActivity for the current class, and 3
		// toggles the class drop-down, but only when there are at least two classes.
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int index) {
				if (index == 0) {
					AlbumActivity.this.finish();
				} else if (index == 1) {
					if (mCurrClass != null) {
						Intent intent = new Intent();
						intent.setClass(AlbumActivity.this, CreateAlbumActivity.class);
						intent.putExtra("class_id", mCurrClass.getClassId());
						AlbumActivity.this.startActivity(intent);
					}
				} else if (index == 3) {
					if (mClassList != null && mClassList.size() > 1) {
						if (mLayoutClassList.getVisibility() == View.VISIBLE) {
							mLayoutClassList.setVisibility(View.GONE);
						} else {
							mLayoutClassList.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		if (mCurrClass != null) {
			mTitleLayout.setTitle(mCurrClass.getClassName());
			// The create-album label appears when the class can be managed ("1") or the user has
			// role "3".
			if ("1".equals(mCurrClass.getCanManage())) {
				mTitleLayout.setRightLabel("新建相册");
			}else if("3".equals(DataManager.getInstance().getUserInfo().getRole())){
                mTitleLayout.setRightLabel("新建相册");
            }
		}
		// The drop-down exists only with two or more classes; it starts hidden with mClassIndex
		// selected.
		if (mClassList != null && mClassList.size() > 1) {
			mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);
			mClassAdapter = new ClassListAdapter(this, mClassList);
			mListViewClassList.setAdapter(mClassAdapter);
			mClassAdapter.setSelectedIndex(mClassIndex);
			mLayoutClassList.setVisibility(View.GONE);
			mListViewClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ClassInfo classInfo = (ClassInfo) parent.getItemAtPosition(position);
					// Picking the class already shown only closes the list; the reference check
					// works because the items come from mClassList itself.
					if (mCurrClass == classInfo) {
						mLayoutClassList.setVisibility(View.GONE);
						return;
					}
					mClassAdapter.setSelectedIndex(position);
					mCurrClass = classInfo;
					// Saving the id makes the next visit open this class. The label is recomputed,
					// and the reload runs in the foreground, so the old class's albums are cleared
					// first.
					AccountKeeper.saveClassId(AlbumActivity.this, mCurrClass.getClassId());
					mTitleLayout.setTitle(mCurrClass.getClassName());
					if ("1".equals(mCurrClass.getCanManage()) || "3".equals(DataManager.getInstance().getUserInfo().getRole())) {
						mTitleLayout.setRightLabel("新建相册");
					} else {
						mTitleLayout.hideRightTitle();
					}
					mLayoutClassList.setVisibility(View.GONE);
					loadAlbumList(false);
				}
			});
		}
		mLayoutClassList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutClassList.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		mLoadingView.setErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAlbumList(false);
			}
		});
		mAdapter = new AlbumAdapter(this);
		mGridView.setAdapter(mAdapter);
		loadAlbumList(false);
	}

	/**
	 * Any earlier task is cancelled first, so only the newest request is left running; b true
	 * keeps the current grid and hides the loading screen. The token and class id become params[0]
	 * and params[1].
	 */
	private void loadAlbumList(boolean b) {
		if (mLoadAlbumTask != null) {
			mLoadAlbumTask.cancel(true);
		}
		if (mCurrClass == null) return;
		mLoadAlbumTask = new LoadAlbumTask(getApplicationContext(), b);
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		mLoadAlbumTask.execute(userInfo.getToken(), mCurrClass.getClassId());
	}

	/**
	 * mCacheList is filled only when the album request fails, and onPostExecute checks it first.
	 */
	class LoadAlbumTask extends AsyncTask<String, Void, AlbumResponse> {
		private Context mContext;
		private boolean mBackground;
		private List<AlbumInfo> mCacheList;

		public LoadAlbumTask(Context context, boolean background) {
			mContext = context;
			mBackground = background;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A foreground load shows the loading screen and empties the grid before fetching.
			if (!mBackground) {
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showLoading();
				mAdapter.setData(null, null, mColumnInfo);
			}
		}

		@Override
		protected AlbumResponse doInBackground(String... params) {
			String token = params[0];
			String classId = params[1];
			// On success the unsorted album list and the max gallery id are saved for the class; a
			// null or failed response reads the cached list instead.
			AlbumResponse response = ClassApi.getAlbumList(token, classId);
			if (response != null && response.isSuccessful()) {
				AlbumBody body = response.getBody();
				if (body != null) {
					List<AlbumInfo> list = body.getAlbums();
					DataSerializationManager dsm = new DataSerializationManager(mContext);
					dsm.saveAlbumList(classId, (ArrayList<AlbumInfo>) list);
					ClassKeeper.saveMaxGalleryId(mContext, classId, body.getMaxId());
				}
			} else {
				DataSerializationManager dsm = new DataSerializationManager(mContext);
				mCacheList = dsm.getAlbumList(classId);
			}
			
			// This request runs whatever the album result was; on success, praise is enabled only
			// when the comment-pic setting is "0".
			PicCommentSetResponse commentSetResponse = ClassApi.getPicCommentSet(token, classId);
            if(commentSetResponse != null && commentSetResponse.isSuccessful()){
                mColumnInfo.setPraise("0".equals(commentSetResponse.getBody().getCommentPicSet()));
            }
            
			return response;
		}

		@Override
		protected void onPostExecute(AlbumResponse response) {
			super.onPostExecute(response);
			// A non-empty cache from the fallback wins and is shown as stored, without sorting or
			// an error view.
			if (mCacheList != null && mCacheList.size() > 0) {
				mLoadingView.setVisibility(View.GONE);
				mAdapter.setData(mCacheList, mCurrClass, mColumnInfo);
				mLoadingView.setVisibility(View.GONE);
				return;
			}
			// Otherwise a null response shows the no-network view, a failed one shows the server
			// message, and a success is sorted by AlbumComparator before display. A successful
			// response without a body only hides the loading view, and an empty cache falls
			// through to these error views.
			if (response == null) {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				mLoadingView.showNoNetwork();
			} else {
				if (response.isSuccessful()) {
					mLoadingView.setVisibility(View.GONE);
					AlbumBody body = response.getBody();
					if (body != null) {
						List<AlbumInfo> list = body.getAlbums();
						if (list != null) {
							Collections.sort(list, new AlbumComparator());
						}
						mAdapter.setData(list, mCurrClass, mColumnInfo);
					}
				} else {
					if (mLoadingView.getVisibility() != View.VISIBLE) {
						mLoadingView.setVisibility(View.VISIBLE);
					}
					mLoadingView.showDataError(response.getMsg());
				}
			}
		}
	}

	/**
	 * Orders albums by id, largest id first.
	 */
	static class AlbumComparator implements Comparator<AlbumInfo> {

		@Override
		public int compare(AlbumInfo lhs, AlbumInfo rhs) {
			// Both ids must parse as longs. Example: ids "12" and "9" give l = 12 and r = 9, so -1
			// is returned and album 12 comes before album 9.
			long l = Long.valueOf(lhs.getAlbumId());
			long r = Long.valueOf(rhs.getAlbumId());
			if (l > r) {
				return -1;
			} else if (l < r) {
				return 1;
			}
			return 0;
		}
	}

}
