/*
 * Shows an about screen. It has a title bar whose left button closes the activity, three option
 * rows for a website, a messaging account and a customer phone number, the app's version name, and
 * an icon fetched from the server. onCreate binds and fills the views, then starts GetIconTask,
 * whose result loads the returned picture into mImgIcon through the image loader with memory and
 * disk caching. The activity itself receives option taps and routes them by view id: the website
 * row opens BaseH5Activity with the address in the "url" extra, and the phone row starts a dial.
 */
package com.pritatra.wueryun.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.GeneralApi;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.general.AboutImageBody;
import com.pritatra.wueryun.data.entity.general.AboutImageResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.view.OptionItemView;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AbountUsActivity extends BaseActivity implements OptionItemView.OnOptionClickListener {

	/**
	 * WEB_URL and CUSTOMER_TEL each appear in a row label and in that row's click action, so one
	 * edit changes both.
	 */
	private static final String WEB_URL     = "http://www.kids-portal.example";
	private static final String WEIXIN      = "示例公众号";
	private static final String CUSTOMER_TEL = "400-123-4567";
	
	private TitleLayout        mTitleLayout;
	private OptionItemView	   mOptionWebsite;
	private OptionItemView	   mOptionWeixin;
	private OptionItemView	   mOptionTel;
	
	private ImageView          mImgIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abount_us);
		
		// findViews must run before initViews, which calls methods on the views that findViews
		// looked up.
		findViews();
		initViews();
		new GetIconTask().execute();
	}

	private void findViews() {
		mTitleLayout  = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mOptionWebsite= (OptionItemView) findViewById(R.id.Option_Website);
		mOptionWeixin = (OptionItemView) findViewById(R.id.Option_Weixin);
		mOptionTel    = (OptionItemView) findViewById(R.id.Option_Tel);
		mImgIcon	  = (ImageView) findViewById(R.id.ImageView_About_Icon);
	}
	
	private void initViews() {
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int pos) {
				// 0: 左侧返回按钮
				if (pos == 0) {
					finish();
				}
			}
		});
		mTitleLayout.setTitle("关于吾儿云");
		
		// Each row gets the same style and text attributes and the same listener, this activity.
		// Only the label and the icon differ.
		mOptionWebsite.initType(OptionItemView.OptionStyle.NORMAL, "官方网站: "+WEB_URL, R.drawable.ico_home_grey);
		mOptionWebsite.setTextAttributeAbountUs();
		mOptionWebsite.setOnOptionClickListener(this);
		
		mOptionWeixin.initType(OptionItemView.OptionStyle.NORMAL, "微信号: "+WEIXIN, R.drawable.ico_wechat_grey);
		mOptionWeixin.setTextAttributeAbountUs();
		mOptionWeixin.setOnOptionClickListener(this);
		
		mOptionTel.initType(OptionItemView.OptionStyle.NORMAL, "客服电话: "+CUSTOMER_TEL+" (24小时在线)", R.drawable.ico_phone_grey);
		mOptionTel.setTextAttributeAbountUs();
		mOptionTel.setOnOptionClickListener(this);
		
		TextView tvVersion = (TextView) findViewById(R.id.TextView_About_Version);
		tvVersion.setText(CommUtils.getPackageVersionName(this));
	}

	@Override
	public void onOptionClick(int id) {
		// Branches on the ids the option views were found with in findViews.
		if (id == R.id.Option_Website) {
			Intent intent = new Intent(this, BaseH5Activity.class);
			intent.putExtra("url", WEB_URL);
			startActivity(intent);
		} else if (id == R.id.Option_Weixin) {
			
		} else if (id == R.id.Option_Tel) {
			CommUtils.launchDial(this, CUSTOMER_TEL);
		}
	}
	
	/**
	 * 获取关于图 标
	 * 
	 */
	class GetIconTask extends AsyncTask<String, Void, AboutImageResponse> {

		@Override
		protected AboutImageResponse doInBackground(String... params) {
			// Takes no parameters, which is why execute() is called with none.
			return GeneralApi.getAboutImage();
		}
		
		@Override
		protected void onPostExecute(AboutImageResponse result) {
			super.onPostExecute(result);
			
			// A failed call, a null response or a null body leaves the icon as the layout set it.
			// Otherwise the picture URL is passed through PhotoHelper.complete before being handed
			// to the loader.
			if (result != null && result.isSuccessful()) {
				AboutImageBody body = result.getBody();
				if (body != null) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
					ImageLoader.getInstance().displayImage(PhotoHelper.complete(body.getPicUrl()), mImgIcon, options);
				}
			}
		}
	}

}
