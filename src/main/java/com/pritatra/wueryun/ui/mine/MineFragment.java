/*
 * Runs the "mine" tab: a profile header that depends on login state, a set of settings rows, and a
 * door-card row that leads either to a purchase screen or to an order record. initData shows the
 * person info cached in the local database and then requests a fresh copy from the server. Each
 * onShow while resumed redraws the header and starts background requests for the pay entry and the
 * order history. Those tasks fill mPayEntry and mPayOrderInfos, and the door-card click reads both
 * fields. A MessageManager listener, registered for the fragment's whole lifetime, reloads the
 * profile on login or user-info updates and clears the order list after a pay result.
 */
package com.pritatra.wueryun.ui.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.api.PayApi;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.database.ChatMsgDao;
import com.pritatra.wueryun.data.database.ChatRecordDao;
import com.pritatra.wueryun.data.database.PersonInfoDao;
import com.pritatra.wueryun.data.entity.account.PersonInfo;
import com.pritatra.wueryun.data.entity.account.PersonInfoResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.pay.PayEntry;
import com.pritatra.wueryun.data.entity.pay.PayEntryResponse;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfo;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfoHistoryResponse;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfoResponse;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.account.LoginActivity;
import com.pritatra.wueryun.ui.doorcard.DoorCardActivity;
import com.pritatra.wueryun.ui.doorcard.DoorCardRecordActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.util.FileUtil;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.CircleAvatarView;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment
{
	/** 用户头像区域 */
	private RelativeLayout mRlAvatar;
	/** 登录后显示的用户信息 */
	private LinearLayout mLlLogin;
	private LinearLayout mLlOthers;
	/** 用户头像 */
	private CircleAvatarView mCircleAvatarView;
	/** 用户名字 */
	private TextView mTvName;
	/** 消息推送 */
	private RelativeLayout mRlNotice;
	/** 消息中心 */
	private RelativeLayout mRlMsgCenter;
	/** 安全设置 */
	private RelativeLayout mRlSecurity;
	/** 清理缓存 */
	private RelativeLayout mRlClear;
	/** 关于我们 */
	private RelativeLayout mRlAboutUs;
	/** 联系QQ */
	private RelativeLayout mRlQQ;
	/** 联系电话 */
	private RelativeLayout mRlPhoneLine;
	/** 门卡 */
	private RelativeLayout mRlDoorCard;
	
	private TitleLayout mTitleLayout;

	/** 门卡入口 */
	private PayEntry mPayEntry;
	
	/**
	 * Holds at most one order at a time. The history task fills it with the first order of type
	 * "0", and it is cleared on each history refresh and on a pay-result message. When it is
	 * non-empty, the door-card click opens the record screen instead of the purchase screen.
	 */
	private ArrayList<PayOrderInfo> mPayOrderInfos = new ArrayList<PayOrderInfo>();
	
	/**
	 * Created in initData. displayPersonInfo dereferences it on the logged-in path, so that path
	 * depends on initData having run first.
	 */
	private PersonInfoDao mPersonInfoDao;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, not tied to the view, so messages keep
		// arriving across view recreation while the fragment exists.
		MessageManager.getInstance().registerListener(mOnMessageListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated with a null parent, so layout params declared on the layout's root are not
		// resolved against a container.
		mView = inflater.inflate(R.layout.fragment_mine, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		onShow();
	}

	@Override
	public void onShow()
	{
		super.onShow();
		// The isResumed guard means onShow calls that arrive before the fragment is resumed do
		// nothing. Each of the three steps skips its network request when no user is logged in.
		if(isResumed())
		{
			displayPersonInfo();
			refreshPayEntry();
			updateHistoryInfo();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MessageManager.getInstance().unRegisterListener(mOnMessageListener);
	}

	@Override
	protected void findViews()
	{
		mTitleLayout = (TitleLayout)findViewById(R.id.TitleLayout_Title);
		mRlAvatar = (RelativeLayout) findViewById(R.id.RelativeLayout_User_Avatar);
		mLlLogin = (LinearLayout) findViewById(R.id.LinearLayout_Login);
		mLlOthers = (LinearLayout) findViewById(R.id.LinearLayout_Others);
		mCircleAvatarView = (CircleAvatarView) findViewById(R.id.CircleAvatarView_User);
		mTvName = (TextView) findViewById(R.id.TextView_Mine_Name);
		mRlNotice = (RelativeLayout) findViewById(R.id.RelativeLayout_Mine_Notice);
		mRlMsgCenter = (RelativeLayout) findViewById(R.id.RelativeLayout_Mine_Msg);
		mRlSecurity = (RelativeLayout) findViewById(R.id.RelativeLayout_Mine_Security);
		mRlClear = (RelativeLayout) findViewById(R.id.RelativeLayout_Mine_Clear);
		mRlAboutUs = (RelativeLayout) findViewById(R.id.RelativeLayout_Mine_AboutUs);
		mRlQQ = (RelativeLayout) findViewById(R.id.RelativeLayout_Mine_QQ);
		mRlPhoneLine = (RelativeLayout) findViewById(R.id.RelativeLayout_Mine_Phone);
		mRlDoorCard = (RelativeLayout)findViewById(R.id.RelativeLayout_Mine_DoorCard);
	}

	@Override
	protected void initViews()
	{	
		mTitleLayout.hideLeftTitle();
		mTitleLayout.setTitle("我的");
		mRlAvatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Having user info in DataManager counts as logged in: the profile screen opens;
				// otherwise the login screen opens.
				if(DataManager.getInstance().getUserInfo() != null)
				{
					Intent intent = new Intent(getActivity(), UserInfoActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		TextView tv = (TextView) mRlNotice.findViewById(R.id.TextView_Mine_Notice);
		// The selected state mirrors the saved notification flag so the toggle starts out matching
		// the stored preference.
		tv.setSelected(AccountKeeper.isOpenNotification(getActivity()));
		
		mRlNotice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TextView tv = (TextView) mRlNotice.findViewById(R.id.TextView_Mine_Notice);
				// Reads the stored flag, writes its inverse, then shows the inverse, so the view
				// and the preference stay in step even after repeated taps.
				boolean isOpen = AccountKeeper.isOpenNotification(getActivity());
				AccountKeeper.setOpenNotification(getActivity(), !isOpen);
				tv.setSelected(!isOpen);
			}
		});
		
		mRlMsgCenter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserInfo userInfo = DataManager.getInstance().getUserInfo();
				if(userInfo != null)
				{
					// The session token is appended to the page URL's query. When logged out the
					// click does nothing.
					String token = userInfo.getToken();
					String url = "https://h5.example/wechatweb/cloudyIndex.jsp?to=msg&token=" + token;
					Intent intent = new Intent(getActivity(), BaseH5Activity.class);
					intent.putExtra("title", "消息中心");
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
		
		mRlSecurity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), SecurityActivity.class);
				startActivity(intent);
			}
		});
		
		mRlClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the app's own cache directory is measured. If it is empty (size 0), nothing
				// is deleted at all, including the chat messages and chat records.
				long cacheSize = getCacheSize();
				if(cacheSize <= 0)
				{
					toastMsg("没有缓存可以被清理");
				}
				else
				{
					toastMsg("缓存已清理成功");
					new ChatMsgDao(getActivity()).deleteAllChatInfo();
					new ChatRecordDao(getActivity()).deleteAllRecord();
					FileUtil.deleteFile(StorageUtils.getOwnCacheDirectory(getActivity(), "Wueryun").getAbsolutePath());
					// Measured again after deletion, so the label shows whatever is left, normally
					// "0.00M".
					long size = getCacheSize();
					displayCacheSize(size);
				}
			}
		});
		
		mRlAboutUs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), AbountUsActivity.class);
				startActivity(intent);
			}
		});
		
		mRlQQ.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789" ));
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					UiUtils.toast(getContext(), false, "找不到QQ，请先安装QQ");
				}
			}
		});
		
		mRlPhoneLine.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UiUtils.showCallDialog(getContext());
			}
		});
		
		mRlDoorCard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Precedence: an existing order opens the record screen with the order list as an
				// extra. Failing that, a loaded pay entry opens the purchase screen with its goods
				// name. With neither, the click does nothing.
				if(mPayOrderInfos.size() > 0)
				{
					Intent intent = new Intent(getActivity(), DoorCardRecordActivity.class);
					intent.putExtra("payOrderInfos", mPayOrderInfos);
					startActivity(intent);
				}
				else if(mPayEntry != null)
				{
					Intent intent = new Intent(getActivity(), DoorCardActivity.class);
					intent.putExtra("price_name", mPayEntry.getGoodsName());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData()
	{
		mPersonInfoDao = new PersonInfoDao(getActivity());
		// Shows the database copy at once so the header is not blank. loadPersonInfo then fetches
		// from the server, and GetPersonInfoTask redraws on success.
		displayPersonInfo();
		loadPersonInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if(!hidden)
		{
			// The cache label is recalculated only when the fragment is shown again through
			// hide/show. For 1572864 bytes, displayCacheSize gets 1.5 and shows "1.50M".
			long size = getCacheSize();
			displayCacheSize(size);
		}
	}
	
	private long getCacheSize()
	{
		File dir = StorageUtils.getOwnCacheDirectory(getActivity(), "Wueryun");
		long dirSize = FileUtil.getFileDirSize(dir.getAbsolutePath());
		return dirSize;
	}
	
	private void displayCacheSize(long size)
	{
		// The pattern keeps at least one integer digit and exactly two decimals. "M" is not a
		// pattern character here, so it is appended as a literal suffix; 0 bytes prints "0.00M".
		DecimalFormat df = new DecimalFormat("#0.00M");
		TextView tvBuffer = (TextView) mRlClear.findViewById(R.id.TextView_Mine_Buffer);
		tvBuffer.setText(df.format(size / 1024.0 / 1024.0));
	}
	
	
	/**
	 * The default avatar covers loading, an empty URL and a failed load. Memory and disk caching
	 * are both off, so each display loads the image again.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.avatar)
			.showImageForEmptyUri(R.drawable.avatar)
			.showImageOnFail(R.drawable.avatar)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.build();	

	private void displayPersonInfo()
	{
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		
		if(userInfo != null)
		{
			mLlLogin.setVisibility(View.VISIBLE);
			// Name and avatar come only from the local database, never straight from a response.
			// Server data reaches the header through GetPersonInfoTask saving it first.
			PersonInfo personInfo = mPersonInfoDao.getPersonInfo();
			if(personInfo != null)
			{
				String headImgUrl = PhotoHelper.complete(personInfo.getHeadImg());
				ImageLoader.getInstance().displayImage(headImgUrl, mCircleAvatarView, mOptions);
				mTvName.setText(personInfo.getName());
			}
			
			int role = Integer.valueOf(userInfo.getRole());
			// roles 4 and 5 have no message center and no door card
			if(role == UserRole.GRADUATE || role == UserRole.NORMAL)
			{
				mRlMsgCenter.setVisibility(View.GONE);
				mRlDoorCard.setVisibility(View.GONE);
			}
			else
			{
				mRlMsgCenter.setVisibility(View.VISIBLE);
				// The door card appears only once a pay entry has loaded, which is why
				// GetPayEntryTask calls this method again after it finishes.
				mRlDoorCard.setVisibility(mPayEntry != null ? View.VISIBLE : View.GONE);
			}
		}
		else
		{
			// The logged-out branch resets the avatar and shows the login prompt. It hides the
			// door card but leaves the message-center row's visibility unchanged.
			mLlLogin.setVisibility(View.GONE);
			mCircleAvatarView.setImageResource(R.drawable.avatar);
			mTvName.setText("点击登录或注册");
			mRlDoorCard.setVisibility(View.GONE);
		}
	}
	
	private void loadPersonInfo()
	{
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if(userInfo != null)
		{
			new GetPersonInfoTask().execute(userInfo.getToken());
		}
	}
	
	private void refreshPayEntry()
	{
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if(userInfo != null)
		{
			new GetPayEntryTask().execute(userInfo.getToken());
		}
		else
		{
			// When logged out there is no request to wait for, so the door-card row is hidden
			// right away.
			mRlDoorCard.setVisibility(View.GONE);
		}
	}
	
	private void refreshPayOrderInfo()
	{
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if(userInfo != null)
		{
			new GetPayOrderInfoTask().execute(userInfo.getToken());
		}
	}
	
	class GetPayEntryTask extends AsyncTask<String, Void, PayEntryResponse>
	{		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected PayEntryResponse doInBackground(String... params)
		{
			return PayApi.getPayEntry(params[0]);
		}
		
		@Override
		protected void onPostExecute(PayEntryResponse result)
		{
			super.onPostExecute(result);
		
			if(result != null)
			{
				// Reset before parsing, so a failed or empty response removes a previously loaded
				// entry. A null result skips this block and keeps the old entry.
				mPayEntry = null;
				if(result.isSuccessful())
				{
					PayEntry payEntry = result.getBody();
					// An entry counts only if it has a non-empty goods name. For example, a body
					// with goods name "" leaves mPayEntry null and the row hidden.
					if(payEntry != null && payEntry.getGoodsName() != null && payEntry.getGoodsName().length() > 0)
					{
						mPayEntry = payEntry;
						// The row's first child is cast to a TextView and relabelled with the
						// goods name followed by "购买".
						TextView tvDoorCard = (TextView)mRlDoorCard.getChildAt(0);
						tvDoorCard.setText(payEntry.getGoodsName() + "购买");
					}
				}

				// Redraws so the door-card row's visibility follows the new mPayEntry value.
				displayPersonInfo();
			}
		}
	}
	
	class GetPayOrderInfoTask extends AsyncTask<String, Void, PayOrderInfoResponse>
	{
		@Override
		protected PayOrderInfoResponse doInBackground(String... params)
		{
			return PayApi.getPayOrderInfo(params[0]);
		}
		
		@Override
		protected void onPostExecute(PayOrderInfoResponse result)
		{
			super.onPostExecute(result);
		
			mPayOrderInfos.clear();
			if(result != null)
			{
				PayOrderInfo payOrderInfo = result.getBody();
				if("0".equals(payOrderInfo.getType()))
				{
					mPayOrderInfos.add(payOrderInfo);
				}
			}
		}
	}
	
	class GetPayOrderHistoryTask extends AsyncTask<String, Void, PayOrderInfoHistoryResponse>
	{		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected PayOrderInfoHistoryResponse doInBackground(String... params)
		{
			return PayApi.getPayOrderInfoHistory(params[0]);
		}
		
		@Override
		protected void onPostExecute(PayOrderInfoHistoryResponse result)
		{
			super.onPostExecute(result);
		
			// Cleared before the result is checked, so a failed or null response empties the list.
			// The door-card click then falls back to the purchase screen when an entry exists.
			mPayOrderInfos.clear();
			if(result != null && result.isSuccessful())
			{
				List<PayOrderInfo> payHistories = result.getBody().getHpList();
				if(payHistories != null)
				{
					// keep only the first order of type "0"
					for(PayOrderInfo orderInfo : payHistories)
					{
						if("0".equals(orderInfo.getType()))
						{
							mPayOrderInfos.add(orderInfo);
							break;
						}
					}
				}
			}
		}
	}
	
	class GetPersonInfoTask extends AsyncTask<String, Void, PersonInfoResponse>
	{		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected PersonInfoResponse doInBackground(String... params)
		{
			return AccountApi.getPersonInfo(params[0]);
		}
		
		@Override
		protected void onPostExecute(PersonInfoResponse result)
		{
			super.onPostExecute(result);
		
			// A null result gets the network error toast. Success stores the body by account and
			// redraws from the database. Any other outcome shows the server's message.
			if(result == null)
			{
				toastNetworkErr();
			}
			else if(result.isSuccessful())
			{
				PersonInfo personInfo = result.getBody();
				mPersonInfoDao.createOrUpdatePersonInfoByAccount(personInfo);
				displayPersonInfo();
			}
			else
			{
				toastMsg(result.getMsg());
			}
		}
	}
	
	/**
	 * Started from onShow. It fills mPayOrderInfos through GetPayOrderHistoryTask only when a user
	 * is logged in.
	 */
	void updateHistoryInfo()
	{
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if(userInfo != null)
		{
			new GetPayOrderHistoryTask().execute(userInfo.getToken());
		}
	}
	
	private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener()
	{
		@Override
		public void handleMessage(MsgInfo msgInfo)
		{
			// A user-info update only refetches, since the redraw happens when the task succeeds.
			if(msgInfo.code == MsgConstants.CODE_UPDATE_USER_INFO)
			{
				loadPersonInfo();
			}
			else if(msgInfo.code == MsgConstants.CODE_USER_LOGIN)
			{
				// A login redraws immediately, switching the header to its logged-in layout from
				// cached data, and then fetches fresh person info.
				displayPersonInfo();
				loadPersonInfo();
			}
			else if(msgInfo.code == MsgConstants.CODE_PAY_RESULT)
			{
				// arg1 equal to 1 empties the order list. It stays empty until the next onShow
				// runs updateHistoryInfo.
				if(msgInfo.arg1 == 1)
				{
					mPayOrderInfos.clear();
				}
			}
		}
	};
}
