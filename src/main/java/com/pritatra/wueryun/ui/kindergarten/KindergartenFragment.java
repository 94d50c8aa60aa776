package com.pritatra.wueryun.ui.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.GeneralApi;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.general.ColumnNewNum;
import com.pritatra.wueryun.data.entity.general.ColumnTypes;
import com.pritatra.wueryun.data.entity.general.GetUpdateInfo;
import com.pritatra.wueryun.data.entity.general.GetUpdateInfoResponse;
import com.pritatra.wueryun.data.entity.kindergarten.BannerInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageInfo;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageResponse;
import com.pritatra.wueryun.data.file.ColumnNewInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.data.sp.ClassKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.chat.ChatListActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;
import com.pritatra.wueryun.ui.column.article.ArticleListActivity;
import com.pritatra.wueryun.ui.column.picture.PictureListActivity;
import com.pritatra.wueryun.ui.kindergarten.adapter.BannerAdapter;
import com.pritatra.wueryun.ui.secondphase.task.QueryTaskActivity;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.IndicatorView;
import com.pritatra.wueryun.view.KindergartenModuleView;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KindergartenFragment extends BaseFragment {
	private TitleLayout mTitleLayout;
	private ViewPager mViewPager;
	
	private IndicatorView mIndicatorView;
	private KindergartenModuleView mModuleViewClassGallery;
	private KindergartenModuleView mModuleViewNotice;
	private KindergartenModuleView mModuleViewTopic;
	private KindergartenModuleView mModuleViewProducts;
	private KindergartenModuleView mModuleViewClassnews;
	private KindergartenModuleView mModuleViewMessageBoard;
	private KindergartenModuleView mModuleViewActivity;
	private KindergartenModuleView mModuleViewFood;
	private LoadingView mLoadingView;
	private View mContentView;
	private BannerAdapter mBannerAdapter;
	private ImageHandler mImageHandler;
	
	private HomePageInfo mHomePageInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The layout is inflated without a parent and stored in mView for the base class.
		mView = inflater.inflate(R.layout.fragment_kindergarten, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViews() {
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager_Kindergarten);
		mIndicatorView = (IndicatorView) findViewById(R.id.IndicatorView_Kindergarten);
		mModuleViewClassGallery = (KindergartenModuleView) findViewById(R.id.ModuleView_Kindergarten_ClassGallery);
		mModuleViewNotice = (KindergartenModuleView) findViewById(R.id.ModuleView_Kindergarten_Notice);
		mModuleViewTopic = (KindergartenModuleView) findViewById(R.id.ModuleView_Kindergarten_Topic);
		mModuleViewProducts = (KindergartenModuleView) findViewById(R.id.ModuleView_Kindergarten_Products);
		mModuleViewClassnews = (KindergartenModuleView) findViewById(R.id.ModuleView_Kindergarten_ClassNews);
		mModuleViewMessageBoard = (KindergartenModuleView) findViewById(R.id.ModuleView_Kindergarten_MessageBoard);
		mModuleViewActivity = (KindergartenModuleView) findViewById(R.id.ModuleView_Kindergarten_Activity);
		mModuleViewFood = (KindergartenModuleView) findViewById(R.id.ModuleView_Kindergarten_Food);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
		mContentView = findViewById(R.id.LinearLayout_Kindergarten_Content);
	}

	@Override
	protected void initViews() {
		mTitleLayout.hideLeftTitle();
		mTitleLayout.setTitle("");
		
		// Banner height keeps a 302:720 ratio to the screen width; for example, a 1080 px wide
		// screen gives 302 * 1.5 = 453 px.
		int bannerHeight = (int) (302f * (Constants.SCREEN_WIDTH / 720f));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
		mViewPager.setLayoutParams(layoutParams);
		
		mLoadingView.setErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommUtils.isNetworkConnected(getActivity())){
					return;
				}
				// The retry is ignored while offline; otherwise it reruns the home page load with
				// the current token.
				new LoadColumnTask().execute(DataManager.getInstance().getUserInfo().getToken());
			}
		});
	}

	@Override
	protected void initData() {
		// Removing the listener first keeps a second initData call from registering it twice.
		mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		
		mHomePageInfo = new DataSerializationManager(getActivity()).getHomePageInfo();
		
		initClassModules();
		
		// The handler must exist before updateBanner runs below, because updateBanner posts to it.
		mImageHandler = new ImageHandler(new WeakReference<>(this));
		
		if(mHomePageInfo != null) {
			mTitleLayout.setTitle(mHomePageInfo.getSchName());
			updateColumnTitles(mHomePageInfo);
			updateBanner(mHomePageInfo);
		}
		
		// The no-network page shows only when nothing is cached; with cached data, the page stays
		// visible while a refresh is attempted.
		if(mHomePageInfo == null && !CommUtils.isNetworkConnected(getActivity())){
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNoNetwork();
			mContentView.setVisibility(View.INVISIBLE);
		}else{
			new LoadColumnTask().execute(DataManager.getInstance().getUserInfo().getToken());
			getUpdateInfo();
		}
	}

	private void updateBanner(HomePageInfo homePageInfo) {
		List<BannerInfo> bannerInfos = homePageInfo.getPictures();
		mBannerAdapter = new BannerAdapter(getActivity(), getChildFragmentManager(), bannerInfos);
		mViewPager.setAdapter(mBannerAdapter);
		mIndicatorView.setTotaCount(mBannerAdapter.getCount());
		mIndicatorView.setSelectedIndex(0);
		mViewPager.setCurrentItem(0);
		// Both the cached load and the network load call this, so two advances can be queued; the
		// first one handled removes the other.
		mImageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
	}

	private void initClassModules() {
		mModuleViewClassGallery.setContentBackground(R.drawable.bg_class_gallery);
		mModuleViewClassGallery.setTitle("班级相册");
		mModuleViewClassGallery.setTitleTextSize(14f);
		mModuleViewClassGallery.setIcon(R.drawable.ic_class_gallery);
		mModuleViewClassGallery.setContentClickListener(mContentClickListener);
		
		mModuleViewNotice.setContentBackground(R.drawable.bg_class_notice);
		mModuleViewNotice.setTitle("");
		mModuleViewNotice.setTitleTextSize(12f);
		mModuleViewNotice.setIcon(R.drawable.ic_class_notice);
		mModuleViewNotice.setContentClickListener(mContentClickListener);
		mModuleViewNotice.setLabelMarginTop((int) (2.7 * Constants.SCREEN_DENSITY));
		
		mModuleViewTopic.setContentBackground(R.drawable.bg_class_topic);
		mModuleViewTopic.setTitle("");
		mModuleViewTopic.setTitleTextSize(12f);
		mModuleViewTopic.setContentClickListener(mContentClickListener);
		
		mModuleViewProducts.setContentBackground(R.drawable.bg_class_products);
		mModuleViewProducts.setTitle("");
		mModuleViewProducts.setTitleTextSize(14f);
		mModuleViewProducts.setIcon(R.drawable.ic_class_products);
		mModuleViewProducts.setContentClickListener(mContentClickListener);
		
		mModuleViewClassnews.setContentBackground(R.drawable.bg_class_news);
		mModuleViewClassnews.setTitle("班级新闻");
		mModuleViewClassnews.setTitleTextSize(14f);
		mModuleViewClassnews.setIcon(R.drawable.ic_class_news);
		mModuleViewClassnews.setContentClickListener(mContentClickListener);
		
		mModuleViewMessageBoard.setContentBackground(R.drawable.bg_class_message_board);
		mModuleViewMessageBoard.setTitle("留言板");
		mModuleViewMessageBoard.setTitleTextSize(14f);
		mModuleViewMessageBoard.setIcon(R.drawable.ic_message_board);
		mModuleViewMessageBoard.setContentClickListener(mContentClickListener);
		
		mModuleViewActivity.setContentBackground(R.drawable.bg_class_activity);
		mModuleViewActivity.setTitle("");
		mModuleViewActivity.setTitleTextSize(12f);
		mModuleViewActivity.setIcon(R.drawable.ic_class_activity);
		mModuleViewActivity.setContentClickListener(mContentClickListener);
		
		mModuleViewFood.setContentBackground(R.drawable.bg_class_food);
		mModuleViewFood.setTitle("");
		mModuleViewFood.setTitleTextSize(12f);
		mModuleViewFood.setIcon(R.drawable.ic_class_food);
		mModuleViewFood.setContentClickListener(mContentClickListener);
	}
	
	private void updateColumnTitles(HomePageInfo homePageInfo) {
		ColumnInfo columnInfo = homePageInfo.getColumInfoByCode("0202");
		if(columnInfo != null)
			mModuleViewNotice.setTitle(columnInfo.getColumnName());
		
		columnInfo = homePageInfo.getColumInfoByCode("09");
		if(columnInfo != null)
			mModuleViewProducts.setTitle(columnInfo.getColumnName());
		
		columnInfo = homePageInfo.getColumInfoByCode("08");
		if(columnInfo != null) 
			mModuleViewActivity.setTitle(columnInfo.getColumnName());
		
		columnInfo = homePageInfo.getColumInfoByCode("0203");
		if(columnInfo != null)
			mModuleViewFood.setTitle(columnInfo.getColumnName());
		
		mModuleViewTopic.setTitle(homePageInfo.getTopic());
		// Roles and school type are read from the field; both callers set it to the passed object
		// before calling.
		String roles = mHomePageInfo.getRoles();
		if("1".equals(mHomePageInfo.getSchoolType())){ //0表示幼儿园，1表示中小学
			//0：家长、1：老师 ，2，园长，3.校长
			if("3".equals(roles))
				mModuleViewTopic.setIcon(R.drawable.btn_homework_search);
			else
				mModuleViewTopic.setIcon(R.drawable.btn_homework_arrange);
			mModuleViewTopic.setLabelMarginTop((int)(2.7 * Constants.SCREEN_DENSITY));
			mModuleViewClassnews.setTitle("班级公告");
			mModuleViewMessageBoard.setTitle("家长会");
		} else {
			mModuleViewTopic.setIcon(R.drawable.ic_class_topic);
			mModuleViewTopic.setLabelMarginTop(0);
			mModuleViewClassnews.setTitle("班级新闻");
			mModuleViewMessageBoard.setTitle("留言板");
		}
	}
	
	private void getUpdateInfo() {
		String selectedClassId = AccountKeeper.getClassId(getActivity());
		// A stored class id wins, and the first cached class is used only when none is stored.
		if(StringUtils.isEmpty(selectedClassId) && mHomePageInfo != null) {
			List<ClassInfo> classInfos = mHomePageInfo.getClasses();
			if(classInfos != null && classInfos.size() > 0)
		    	selectedClassId = classInfos.get(0).getClassId();
		}
		// Null becomes "" so that the ClassKeeper lookups below always get a string key.
		if(selectedClassId == null)
			selectedClassId = "";
    	UserInfo userInfo = DataManager.getInstance().getUserInfo();
    	ColumnNewInfo columnInfo = new DataSerializationManager(getActivity()).getColumnRecord();
    	List<ColumnTypes> columnTypes = null;
    	if(columnInfo != null)
    		columnTypes = columnInfo.getColumnList();
    	// maxTopicId stays null when no home page info is cached; school type "0" reads the topic
    	// id, and any other type reads the task id.
    	String maxTopicId = null;
    	if(mHomePageInfo != null) {
	    	if("0".equals(mHomePageInfo.getSchoolType())) //0表示幼儿园，1表示中小学
	    		maxTopicId = ClassKeeper.getMaxTopicId(getActivity(), selectedClassId);
	    	else
	    		maxTopicId = ClassKeeper.getMaxTaskId(getActivity(), selectedClassId);
    	}
    	String maxClassNewsId = ClassKeeper.getMaxClassNewsId(getActivity(), selectedClassId);
    	String maxGalleryId = ClassKeeper.getMaxGalleryId(getActivity(), selectedClassId);
    	String messageId = ClassKeeper.getMessageId(getActivity(), selectedClassId);
    	// The argument order must match params[0..5] in GetUpdateTask.doInBackground.
    	new GetUpdateTask(columnTypes).execute(userInfo.getToken(), selectedClassId, maxTopicId, maxClassNewsId, 
    			maxGalleryId, messageId);
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mIndicatorView.setSelectedIndex(position);
			//记录上一次的索引位置
			mImageHandler.sendMessage(Message.obtain(mImageHandler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 0://手势结束
				// State 0 is the idle state after a drag or a settle, and autoplay resumes one
				// MSG_DELAY later.
				mImageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
				break;
			case 1://手势开始
				// MSG_KEEP_SILENT has no case of its own; its only effect is the clearing of the
				// pending advance, which pauses autoplay while the user drags.
				mImageHandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
				break;
			}
		}
	};

	private View.OnClickListener mContentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.ModuleView_Kindergarten_ClassGallery){
				// The gallery dot is cleared even when no home page info is loaded and nothing
				// opens.
				mModuleViewClassGallery.showReddot(false);
				if(mHomePageInfo != null){
					Intent intent = new Intent();
					intent.setClass(getActivity(), AlbumActivity.class);
					// AlbumActivity keeps the album praise setting in its column
					intent.putExtra("column_info", (Parcelable) new ColumnInfo());
					startActivity(intent);
				}
			}else if(id == R.id.ModuleView_Kindergarten_Notice){
				if(mHomePageInfo != null){
					ColumnInfo columnInfo = mHomePageInfo.getColumInfoByCode("0202");
					// A column missing from the current home page info leaves the click without
					// effect and keeps the dot.
					if(columnInfo == null)
						return;
					mModuleViewNotice.showReddot(false);
					// Column style "1" opens the article list; any other style opens the picture
					// list.
					if("1".equals(columnInfo.getColumnStyle())){
						Intent intent = new Intent(getActivity(), ArticleListActivity.class);
						// The cast selects the Parcelable overload of putExtra; ColumnInfo must
						// implement Parcelable, or this throws ClassCastException.
						intent.putExtra("column_info", (Parcelable) columnInfo);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), PictureListActivity.class);
						intent.putExtra("column_info", (Parcelable) columnInfo);
						startActivity(intent);
					}
				}
			}else if(id == R.id.ModuleView_Kindergarten_Topic){
				mModuleViewTopic.showReddot(false);
				//0表示幼儿园，1表示中小学   1表示教师，0表示 管理员或家长
				if("1".equals(mHomePageInfo.getSchoolType())){
					String manageClass = mHomePageInfo.getManageClass();
					Intent intent = new Intent(getActivity(), QueryTaskActivity.class);
					// Only manageClass "1" passes true.
					if("1".equals(manageClass))
						intent.putExtra("manage_class", true);
					else
						intent.putExtra("manage_class", false);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), ClassArticleListActivity.class);
					// ClassArticleListActivity gets type 1 here and type 0 from the class-news
					// module.
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}else if(id == R.id.ModuleView_Kindergarten_Products){
				if(mHomePageInfo != null){
					mModuleViewProducts.showReddot(false);
					ColumnInfo columnInfo = mHomePageInfo.getColumInfoByCode("09");
					if(columnInfo == null)
						return;
					if("1".equals(columnInfo.getColumnStyle())){
						Intent intent = new Intent(getActivity(), ArticleListActivity.class);
						intent.putExtra("column_info", (Parcelable) columnInfo);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), PictureListActivity.class);
						intent.putExtra("column_info", (Parcelable) columnInfo);
						startActivity(intent);
					}
				}
			}else if(id == R.id.ModuleView_Kindergarten_ClassNews){
				mModuleViewClassnews.showReddot(false);
				Intent intent = new Intent(getActivity(), ClassArticleListActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}else if(id == R.id.ModuleView_Kindergarten_MessageBoard){
				mModuleViewMessageBoard.showReddot(false);
				Intent intent = new Intent(getActivity(), ChatListActivity.class);
				startActivity(intent);
			}else if(id == R.id.ModuleView_Kindergarten_Activity){
				if(mHomePageInfo != null){
					ColumnInfo columnInfo = mHomePageInfo.getColumInfoByCode("08");
					if(columnInfo == null)
						return;
					mModuleViewActivity.showReddot(false);
					if("1".equals(columnInfo.getColumnStyle())){
						Intent intent = new Intent(getActivity(), ArticleListActivity.class);
						intent.putExtra("column_info", (Parcelable) columnInfo);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), PictureListActivity.class);
						intent.putExtra("column_info", (Parcelable) columnInfo);
						startActivity(intent);
					}
				}
			}else if(id == R.id.ModuleView_Kindergarten_Food){
				if(mHomePageInfo != null){
					ColumnInfo columnInfo = mHomePageInfo.getColumInfoByCode("0203");
					if(columnInfo == null)
						return;
					mModuleViewFood.showReddot(false);
					if("1".equals(columnInfo.getColumnStyle())){
						Intent intent = new Intent(getActivity(), ArticleListActivity.class);
						intent.putExtra("column_info", (Parcelable) columnInfo);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), PictureListActivity.class);
						intent.putExtra("column_info", (Parcelable) columnInfo);
						startActivity(intent);
					}
				}
			}
		}
	};
	
	/**
	 * A static class holding only a weak reference, so queued delayed messages do not keep the
	 * fragment alive.
	 */
	private static class ImageHandler extends Handler {
		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final int MSG_KEEP_SILENT = 2;
		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_PAGE_CHANGED = 4;
		
		protected static final long MSG_DELAY = 3000;
		
		/**
		 * 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment 等
		 */
		private WeakReference<KindergartenFragment> weakReference;
		/**
		 * This counter belongs to the handler, so it persists between messages and is reset only
		 * by MSG_PAGE_CHANGED.
		 */
		private int currentItem = 0;
		
		protected ImageHandler(WeakReference<KindergartenFragment> weakReference) {
			this.weakReference = weakReference;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment is collected, the message is dropped and nothing is rescheduled,
			// so the autoplay loop ends.
			KindergartenFragment fragment = weakReference.get();
			if(fragment == null){
				//Fragment已经回收，无需再处理UI了
				return;
			}
			//检查消息队列并移除未发送的消息，这主要是避免在复杂情况下消息出现重复的情况。
			if(fragment.mImageHandler.hasMessages(MSG_UPDATE_IMAGE)){
				fragment.mImageHandler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				currentItem ++;
				int count = fragment.mBannerAdapter.getCount();
				// With no banners, the modulo divisor becomes Integer.MAX_VALUE instead of zero,
				// which avoids an ArithmeticException; currentItem % MAX_VALUE is just
				// currentItem.
				if(count == 0)
					count = Integer.MAX_VALUE;
				// currentItem only grows, and the modulo wraps it; with 3 banners, item 2 advances
				// to 3 % 3 = 0.
				fragment.mViewPager.setCurrentItem(currentItem % count);
				//准备下次播放
				fragment.mImageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_BREAK_SILENT:
				fragment.mImageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				//记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The list is captured on the UI thread and passed unchanged to GeneralApi.getUpdate in the
	 * background.
	 */
	class GetUpdateTask extends AsyncTask<String, Void, GetUpdateInfoResponse> {
		private List<ColumnTypes> list;
		
		public GetUpdateTask(List<ColumnTypes> list) {
			this.list = list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GetUpdateInfoResponse doInBackground(String... params) {
			return GeneralApi.getUpdate(params[0], params[1], params[2], params[3], params[4], params[5], list);
		}

		@Override
		protected void onPostExecute(GetUpdateInfoResponse response) {
			super.onPostExecute(response);
			// A null activity means the fragment is detached, so no view is touched.
			if(getActivity() == null)
				return;
			// Red dots are only ever switched on here; they are switched off only by the click
			// handler.
			if(response != null && response.isSuccessful()){
				GetUpdateInfo updateInfo = response.getBody();
				List<ColumnNewNum> columnTypes = updateInfo.getColumnTypes();
				if(columnTypes != null && columnTypes.size() > 0){
					if(mHomePageInfo != null) {
						for(ColumnNewNum columnNewNum : columnTypes){
							if(mHomePageInfo.getColumnIdByCode("0202").equals(columnNewNum.getColumnId())){
								if(columnNewNum.getNewNum() > 0)
									mModuleViewNotice.showReddot(true);
							}else if(mHomePageInfo.getColumnIdByCode("0203").equals(columnNewNum.getColumnId())){
								if(columnNewNum.getNewNum() > 0)
									mModuleViewFood.showReddot(true);
							}else if(mHomePageInfo.getColumnIdByCode("08").equals(columnNewNum.getColumnId())){
								if(columnNewNum.getNewNum() > 0)
									mModuleViewActivity.showReddot(true);
							}else if(mHomePageInfo.getColumnIdByCode("09").equals(columnNewNum.getColumnId())){
								if(columnNewNum.getNewNum() > 0)
									mModuleViewProducts.showReddot(true);
							}
						}
					}
				}
				// Integer.valueOf throws NumberFormatException on null or non-numeric text. The
				// first bad count skips every check after it, so the order of these checks decides
				// which dots can still appear.
				try{
					if(mHomePageInfo != null){
						//0表示幼儿园，1表示中小学
						if("0".equals(mHomePageInfo.getSchoolType())){
							if(Integer.valueOf(updateInfo.getNewTopicNum()) > 0)
								mModuleViewTopic.showReddot(true);
						}else{
							if(Integer.valueOf(updateInfo.getNewHomeworkNum()) > 0)
								mModuleViewTopic.showReddot(true);
						}
					}
					if(Integer.valueOf(updateInfo.getNewNewsId()) > 0)
						mModuleViewClassnews.showReddot(true);
					if(Integer.valueOf(updateInfo.getNewWordNum()) > 0)
						mModuleViewMessageBoard.showReddot(true);
					if(Integer.valueOf(updateInfo.getNewPhotoNum()) > 0)
						mModuleViewClassGallery.showReddot(true);
					if(Integer.valueOf(updateInfo.getNewMsgNum()) > 0)
						MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_TAB_MSG_SHOW_REDDOT));//刷新消息和通知
					
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Loads the home page columns with the token in params[0], caches the result, and refreshes
	 * the title, column titles and banner.
	 */
	class LoadColumnTask extends AsyncTask<String, Void, HomePageResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With cached info, the content stays visible during the refresh and no spinner is
			// shown.
			if(mHomePageInfo == null){
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showLoading();
				mContentView.setVisibility(View.INVISIBLE);
			}else{
				mLoadingView.setVisibility(View.INVISIBLE);
				mContentView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected HomePageResponse doInBackground(String... params) {
			return KindergartenApi.getHomePageColumn(params[0]);
		}

		@Override
		protected void onPostExecute(HomePageResponse response) {
			super.onPostExecute(response);
			if(getActivity() == null)
				return;
			if(response == null){
				// On failure, the error page replaces the content only when nothing is cached;
				// otherwise the cached page stays.
				if(mHomePageInfo == null){
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showServerConnectError();
					mContentView.setVisibility(View.INVISIBLE);
				}
			}else{
				if(response.isSuccessful() && response.getBody() != null){
					mLoadingView.setVisibility(View.INVISIBLE);
					mContentView.setVisibility(View.VISIBLE);
					mHomePageInfo = response.getBody();
					
					List<ClassInfo> classInfos = mHomePageInfo.getClasses();
					
					//保存到本地
					DataSerializationManager dataSerializationKeeper = new DataSerializationManager(getActivity());
					// Saving the body here makes it the cached info that initData loads next time.
					dataSerializationKeeper.saveHomePageInfo(mHomePageInfo);
					// The cast requires getClasses to return an ArrayList.
					dataSerializationKeeper.saveClassList((ArrayList<ClassInfo>) classInfos);
					
					//保存管理班级
					List<ClassInfo> manageClassInfos = new ArrayList<ClassInfo>();
					// Classes whose canManage is "1" are saved as a separate list.
					for(ClassInfo classInfo : classInfos){
						if("1".equals(classInfo.getCanManage()))
							manageClassInfos.add(classInfo);
					}
					dataSerializationKeeper.saveManageClassList((ArrayList<ClassInfo>) manageClassInfos);
					
					mTitleLayout.setTitle(mHomePageInfo.getSchName());
					updateColumnTitles(mHomePageInfo);
					updateBanner(mHomePageInfo);
				}else{
					if(mHomePageInfo == null){
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showDataError(response.getMsg());
						mContentView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
}
