/*
 * Lets a logged-in user write a text message of up to 125 characters and send it to users picked
 * from a tree of receivers. On start, a send-authority request runs; only when its func value is
 * "1" is the compose layout shown and a second request chained to decide whether send-type options
 * appear. Receivers are fetched only on the first tap of the receivers label, then shown in a tree
 * adapter that reports selection counts back through a listener. The two adapter fields stay null
 * until their loads succeed, and the click handler uses those nulls to decide what to do. Both
 * lists get their height set by hand from measured rows.
 */
package com.pritatra.wueryun.ui.cloud;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.CloudWorkApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.cloudwork.Node;
import com.pritatra.wueryun.data.entity.cloudwork.SendSmsAuthority;
import com.pritatra.wueryun.data.entity.cloudwork.SendSmsAuthorityResponse;
import com.pritatra.wueryun.data.entity.cloudwork.SmsReceiverResponse;
import com.pritatra.wueryun.data.entity.cloudwork.SmsReqUserInfo;
import com.pritatra.wueryun.data.entity.cloudwork.SmsType;
import com.pritatra.wueryun.data.entity.cloudwork.SmsTypeResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.cloud.adapter.SmsTypeAdapter;
import com.pritatra.wueryun.ui.cloud.adapter.TreeNodeAdapter;
import com.pritatra.wueryun.ui.cloud.adapter.TreeNodeHelper;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.List;

public class OfficeNoticeActivity extends BaseActivity implements View.OnClickListener {

	private TitleLayout mTitleLayout;
	private LinearLayout mLlContent;
	private TextView mTvSmsCount;
	private EditText mEtSms;
	private Button mBtnSendSms;
	private ListView mListView;
	private TextView mTvChooserUserLabel, mTvSmsType;
	/**
	 * Null until GetSmsReceiversTask succeeds, so onClick uses its null check to mean "receivers
	 * not loaded yet".
	 */
	private TreeNodeAdapter mTreeNodeAdapter;
	private TextView mTvTotalUserCount;
	private View mLayoutSms, mLayoutSmsType;

	/**
	 * Bounds are set once in initFoldDrawable because setCompoundDrawables draws a drawable using
	 * its existing bounds.
	 */
	private Drawable mFoldDrawable, mUnfoldDrawable;

	private LoadingView mLoadingView;
	/**
	 * Stays null unless the server returns show_send_type "1", in which case send falls back to
	 * type "0".
	 */
	private SmsTypeAdapter mSmsTypeAdapter;
	private ListView mSmsTypeListView;
	private SendSmsAuthority mSendSmsAuthority;
	private SmsType mSmsType;

	/**
	 * Set on the main thread in onClick just before SendSmsTask starts, then read by that task's
	 * doInBackground.
	 */
	private String sendType;
	/**
	 * Keeps the receiver count label and the type adapter's attention count in step with the tree
	 * adapter's checkboxes, and refits the list height when a branch expands or collapses.
	 */
	private TreeNodeAdapter.OnUserSelectListener mOnUserSelectListener = new TreeNodeAdapter.OnUserSelectListener() {

		@Override
		public void onUserCheckedChanged(int totalCount, int attentionCount) {
			mTvTotalUserCount.setText("("+totalCount+")");
			if(mSmsTypeAdapter != null){
				mSmsTypeAdapter.setAttentionCount(attentionCount);
			}
		}

		@Override
		public void onUserExpandChanged() {
			// Runs the height recompute 100 ms later from the list's message queue rather than
			// inside the callback itself.
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateListViewHeight();
				}
			}, 100);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_notice);
		// findViews must run first because initViews and initData dereference the view fields it
		// fills.
		findViews();
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected boolean isNeedCheckLoginInfo() {
		return super.isNeedCheckLoginInfo();
	}

	private void findViews(){
		mTitleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
		mLlContent = (LinearLayout)findViewById(R.id.LinearLayout_Work_Sms);
		mLayoutSms = findViewById(R.id.LinearLayout_Work_Sms);
		// These views are looked up under the compose layout; the labels, counter and loading view
		// come from the activity root.
		mLayoutSmsType = mLayoutSms.findViewById(R.id.LinearLayout_Sms_Type);
		mEtSms = (EditText)mLayoutSms.findViewById(R.id.EditText_Work_Sms);
		mTvSmsCount = (TextView)mLayoutSms.findViewById(R.id.TextView_Work_SmsCount);
		mBtnSendSms = (Button)mLayoutSms.findViewById(R.id.Button_Work_Send_Sms);
		mListView = (ListView)mLayoutSms.findViewById(R.id.ListView_Sms_Receivers);
		mSmsTypeListView = (ListView)mLayoutSms.findViewById(R.id.ListView_Sms_Send_Type);
		mTvChooserUserLabel = (TextView)findViewById(R.id.TextView_Sms_Choose_Receivers);
		mTvSmsType = (TextView)findViewById(R.id.TextView_Sms_Send_Type);
		mTvTotalUserCount = (TextView)findViewById(R.id.TextView_Sms_ReceiversCount);
		mLoadingView = (LoadingView)findViewById(R.id.LoadingView);
	}

	private void initViews(){
		mTitleLayout.setTitle("通知管理");
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			
			@Override
			public void onTitleClick(int position) {
				if(position == 0){
					finish();
				}
			}
		});
		
		mEtSms.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the length against the limit, e.g. typing "hello" gives "5/125"; the
				// filter below keeps the length from ever going past 125.
				int curLength = mEtSms.getText().toString().length();
				mTvSmsCount.setText(curLength + "/"+ 125);
			}
		});
		mEtSms.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
		mBtnSendSms.setOnClickListener(this);
		mTvChooserUserLabel.setOnClickListener(this);
		mTvSmsType.setOnClickListener(this);
		mTvTotalUserCount.setText("(0)");

		// A retry restarts the whole chain from the authority request, including when the failure
		// came from the send-type request, which uses the same loading view.
		mLoadingView.setErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSmsAuthority();
			}
		});

	}

	protected void initData() {
		initFoldDrawable();
		loadSmsAuthority();

		mSmsTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows 0 to 3 change the checked send type; taps on any later row are
				// ignored.
				if(position < 4 && mSmsTypeAdapter != null){
					mSmsTypeAdapter.setTypeCheck(position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: non-empty text, then a loaded receiver tree, then at least one
		// selected user; the first failure shows a toast and stops.
		if(v.getId() == R.id.Button_Work_Send_Sms){
			String sms = mEtSms.getText().toString();
			if(StringUtils.isEmpty(sms)){
				toastMsg("请输入短信内容");
				return;
			}
			
			if(mTreeNodeAdapter == null){
				toastMsg("请选择收件人");
				return;
			}
			List<SmsReqUserInfo> list = mTreeNodeAdapter.getSelectedUsers();
			if(list == null || list.isEmpty()){
				toastMsg("请选择收件人");
				return;
			}
			UserInfo user = DataManager.getInstance().getUserInfo();
			// No type adapter means the type options were never shown, so type "0" is sent.
			if(mSmsTypeAdapter != null){
				sendType = mSmsTypeAdapter.getSendType();
			}else{
				sendType = "0";
			}
			// Arguments arrive in doInBackground as params[0] for the token and params[1] for the
			// message.
			new SendSmsTask(list).execute(user.getToken(), sms);
		}else if(v.getId() == R.id.TextView_Sms_Choose_Receivers){
			// The first tap loads receivers, and that task opens the list itself; later taps only
			// toggle visibility.
			if(mTreeNodeAdapter == null){
				UserInfo user = DataManager.getInstance().getUserInfo();
				new GetSmsReceiversTask().execute(user.getToken());
			}else{
				changeSmsReceiverListState();
			}
		}else if(v.getId() == R.id.TextView_Sms_Send_Type){
			// Toggles the type list and swaps the arrow; the height is recomputed each time it
			// opens.
			if(mSmsTypeListView.getVisibility() == View.VISIBLE){
				mSmsTypeListView.setVisibility(View.GONE);
				mTvSmsType.setCompoundDrawables(null, null, mFoldDrawable, null);
			}else{
				mSmsTypeListView.setVisibility(View.VISIBLE);
				updateSmsTypeListViewHeight();
				mTvSmsType.setCompoundDrawables(null, null, mUnfoldDrawable, null);
			}
		}
	}

	private void loadSmsAuthority(){
		UserInfo user = DataManager.getInstance().getUserInfo();
		new GetSendSmsAuthorityTask().execute(user.getToken());
	}

	/**
	 * Lazy and idempotent, so calling it again does not reload the drawables.
	 */
	private void initFoldDrawable(){
		if(mFoldDrawable == null){
			mFoldDrawable = getResources().getDrawable(R.drawable.ico_fold);
			mUnfoldDrawable = getResources().getDrawable(R.drawable.ico_unfold);
			mFoldDrawable.setBounds(0, 0, mFoldDrawable.getIntrinsicWidth(), mFoldDrawable.getIntrinsicHeight());
			mUnfoldDrawable.setBounds(0, 0, mUnfoldDrawable.getIntrinsicWidth(), mUnfoldDrawable.getIntrinsicHeight());
		}
	}

	private void changeSmsReceiverListState(){
		if(mListView.getVisibility() == View.VISIBLE){
			mListView.setVisibility(View.GONE);
			mTvChooserUserLabel.setCompoundDrawables(null, null, mFoldDrawable, null);
		}else{
			mListView.setVisibility(View.VISIBLE);
			updateListViewHeight();
			mTvChooserUserLabel.setCompoundDrawables(null, null, mUnfoldDrawable, null);
		}
	}

	/**
	 * Sums each row's measured height plus one divider between each pair of rows, e.g. 3 rows of
	 * 40px with a 1px divider give 120 + 2 = 122. It is only reached after the tree adapter has
	 * been set.
	 */
	private void updateListViewHeight(){
		int totalHeight = 0;
		for(int i=0; i<mTreeNodeAdapter.getCount(); i++){
			View view = mTreeNodeAdapter.getView(i, null, mListView);
			// A MeasureSpec value of 0 is UNSPECIFIED, so each row reports its natural height.
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = totalHeight + (mListView.getDividerHeight() * (mListView.getCount()-1));
		mListView.setLayoutParams(params);
	}

	/**
	 * Same height calculation for the type list; it does nothing while the type options are
	 * hidden.
	 */
	private void updateSmsTypeListViewHeight(){
		if(mSmsTypeAdapter == null){
			return;
		}
		int totalHeight = 0;
		for(int i=0; i<mSmsTypeAdapter.getCount(); i++){
			View view = mSmsTypeAdapter.getView(i, null, mSmsTypeListView);
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = mSmsTypeListView.getLayoutParams();
		params.height = totalHeight + (mSmsTypeListView.getDividerHeight() * (mSmsTypeListView.getCount()-1));
		mSmsTypeListView.setLayoutParams(params);
	}

	/**
	 * 短信发送任务
	 */
	class SendSmsTask extends AsyncTask<String, Void, BaseHttpResponse>{
		/**
		 * Progress dialog created in onPreExecute and dismissed even if the activity is finishing.
		 */
		Dialog dialog;
		List<SmsReqUserInfo> list;

		public SendSmsTask(List<SmsReqUserInfo> list){
			this.list = list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(OfficeNoticeActivity.this, null, "正在发送短信，请稍后...");
		}

		@Override
		protected BaseHttpResponse doInBackground(String... params) {
			// Sends the users captured when the task was built, not whatever is selected by the
			// time the request runs.
			return CloudWorkApi.sendSms(params[0], params[1], list, sendType);
		}

		@Override
		protected void onPostExecute(BaseHttpResponse result) {
			super.onPostExecute(result);
			if(dialog != null){
				dialog.dismiss();
			}
			if(isFinishing()){
				return;
			}
			if(result == null){
				toastNetworkErr();
			}else if(result.isSuccessful()){
				toastMsg("短信发送成功");
				// The text is cleared only on success, so after a failure the message is still
				// there to resend.
				mEtSms.setText("");
			}else{
				toastMsg(result.getMsg());
			}
		}
	}

	/**
	 * 短信发送类型获取任务（查看是否有show_send_type字段，0不需要显示短信发送类型，1需要显示）
	 */
	class GetSendTypeTask extends AsyncTask<String,Void,SmsTypeResponse>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the type section while the request runs so it only appears once the server has
			// been asked.
			mLayoutSmsType.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}

		@Override
		protected SmsTypeResponse doInBackground(String... params) {
			return CloudWorkApi.showSmsType(params[0]);
		}

		@Override
		protected void onPostExecute(SmsTypeResponse smsTypeResponse) {
			super.onPostExecute(smsTypeResponse);
			if(isFinishing()){
				return;
			}
			if(smsTypeResponse == null){
				mLoadingView.showNoNetwork();
			}else if(smsTypeResponse.isSuccessful()){
				mSmsType = smsTypeResponse.getBody();
				// Any value other than "1", including null, hides the loader and leaves the type
				// section invisible with no adapter.
				if(!"1".equals(mSmsType.getShowSendType())){
					mLoadingView.setVisibility(View.GONE);
					return;
				}
				mLoadingView.setVisibility(View.GONE);
				mLayoutSmsType.setVisibility(View.VISIBLE);
				mSmsTypeAdapter = new SmsTypeAdapter(OfficeNoticeActivity.this);
				mSmsTypeListView.setAdapter(mSmsTypeAdapter);
			}else{
				mLoadingView.showDataError(smsTypeResponse.getMsg());
			}

		}
	}

	/**
	 * 短信发送权限获取任务
	 */
	class GetSendSmsAuthorityTask extends AsyncTask<String, Void, SendSmsAuthorityResponse>{

		/**
		 * Kept so the chained send-type request reuses the same token.
		 */
		private String token;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLayoutSms.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}

		@Override
		protected SendSmsAuthorityResponse doInBackground(String... params) {
			this.token = params[0];
			return CloudWorkApi.getSendSmsAuthority(token);
		}

		@Override
		protected void onPostExecute(SendSmsAuthorityResponse sendSmsAuthorityResponse) {
			super.onPostExecute(sendSmsAuthorityResponse);
			if(isFinishing()){
				return;
			}
			if(sendSmsAuthorityResponse == null){
				mLoadingView.showNoNetwork();
			}else if(sendSmsAuthorityResponse.isSuccessful()){
				mSendSmsAuthority = sendSmsAuthorityResponse.getBody();
				// Without func "1" the compose layout stays invisible behind the no-authority
				// view.
				if(!"1".equals(mSendSmsAuthority.getFunc())){
					mLoadingView.showNoAuthority();
				}else{
					mLoadingView.setVisibility(View.GONE);
					mLayoutSms.setVisibility(View.VISIBLE);
					// The send-type request starts only after authority has been confirmed.
					new GetSendTypeTask().execute(token);
				}
			}else{
				mLoadingView.showDataError(sendSmsAuthorityResponse.getMsg());
			}

		}
	}

	/**
	 * 短信收件人和部门加载任务
	 */
	class GetSmsReceiversTask extends AsyncTask<String, Void, SmsReceiverResponse>{
		Dialog dialog;
		List<Node> list;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = UiUtils.buildProgressDialog(OfficeNoticeActivity.this, null, "正在获取收件人信息，请稍后...");
		}
		
		@Override
		protected SmsReceiverResponse doInBackground(String... params) {
			// The tree is built on the background thread; on failure list stays null and is not
			// used.
			SmsReceiverResponse response = CloudWorkApi.getSmsReceivers(params[0]);
			if(response != null && response.isSuccessful()){
				list = TreeNodeHelper.parseSmsReceiverData(response.getBody());
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(SmsReceiverResponse result) {
			super.onPostExecute(result);
			if(dialog != null){
				dialog.dismiss();
			}
			if(isFinishing()){
				return;
			}
			if(result == null){
				toastNetworkErr();
			}else if(result.isSuccessful()){
				// The listener is attached before the list opens, and changeSmsReceiverListState
				// shows the list because it starts hidden.
				mTreeNodeAdapter = new TreeNodeAdapter(OfficeNoticeActivity.this, list);
				mListView.setAdapter(mTreeNodeAdapter);
				mTreeNodeAdapter.setOnUserSelectListener(mOnUserSelectListener);
				changeSmsReceiverListState();
			}else{
				toastMsg(result.getMsg());
			}
		}
	}
}
