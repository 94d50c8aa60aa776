/*
 * Shows one article: its title comes from the summary passed in the intent, and its body, source
 * and pictures are fetched from the server. A LoadingView covers the grid while
 * GetArticleDetailTask runs and shows the error states; tapping an error starts the load again. On
 * success the header is built lazily and filled from the stored detail.
 */
package com.pritatra.wueryun.ui.column.article;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.column.adapter.PictureGridAdapter;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.view.HeaderGridView;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

public class ArticleDetailActivity extends BaseActivity
{
	public static final String EXTRA_KEY_ARTICLE_ITEM = "article_item";
	public static final String EXTRA_KEY_CAN_MANAGE = "can_manager";
	
	private TitleLayout mTitleLayout;
	private LoadingView mLoadingView;
	private HeaderGridView mGridView;
	
	private View mHeadView;
	private TextView mTvFrom;
	private TextView mTvContent;
	private PictureGridAdapter mAdapter;
	
	private ArticleInfo mArticleItem;
	private String mCanManage;
	
	private ArticleDetailInfo mDetailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_article_detail);
		
		// Saved state takes precedence over the intent. The article item must be non-null, because
		// initViews and loadArticleDetail read it directly.
		mArticleItem = getIntent().getParcelableExtra(EXTRA_KEY_ARTICLE_ITEM);
		mCanManage = getIntent().getStringExtra(EXTRA_KEY_CAN_MANAGE);
		if(savedInstanceState != null)
		{
			mArticleItem = savedInstanceState.getParcelable(EXTRA_KEY_ARTICLE_ITEM);
			mCanManage = savedInstanceState.getString(EXTRA_KEY_CAN_MANAGE);
		}
		
		findViews();
		
		initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putParcelable(EXTRA_KEY_ARTICLE_ITEM, mArticleItem);
		outState.putString(EXTRA_KEY_CAN_MANAGE, mCanManage);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private void findViews()
	{
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mGridView = (HeaderGridView) findViewById(R.id.HeaderGridView);
		mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
	}
	
	private void initViews()
	{
		mTitleLayout.setTitle(mArticleItem.getArticleTitle());
		// Only the exact string "1" adds the right label. The listener below acts only on index 0,
		// which closes the screen.
		if("1".equals(mCanManage))
		{
			mTitleLayout.setRightLabel("编辑");
		}
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			@Override
			public void onTitleClick(int index)
			{
				if(index == 0)
					finish();
			}
		});
		
		mLoadingView.setErrorClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadArticleDetail();
			}
		});
		
		loadArticleDetail();
	}
	
	private void initContentView()
	{
		// The header is inflated and added only once, so reloading after an error refills the
		// existing views instead of adding a second header.
		if(mHeadView == null)
		{
			mHeadView = getLayoutInflater().inflate(R.layout.layout_article_detail, null);
			mTvFrom = (TextView) mHeadView.findViewById(R.id.TextView_Article_From);
			mTvContent = (TextView) mHeadView.findViewById(R.id.TextView_Article_Content);
			mGridView.addHeaderView(mHeadView, null, false);
			
			mAdapter = new PictureGridAdapter(this);
			mGridView.setAdapter(mAdapter);
		}
		
		if(mDetailInfo != null)
		{
			// A source type of "0" shows the PC-source text; any other value, including null,
			// shows the mobile-source text.
			if("0".equals(mDetailInfo.getFromType()))
				mTvFrom.setText("内容来源于PC端");
			else
				mTvFrom.setText("内容来源于手机端");
			
			mTvContent.setText(mDetailInfo.getContent());
			mAdapter.setData(mDetailInfo.getPics());
		}
	}
	
	private void loadArticleDetail()
	{
		if(!CommUtils.isNetworkConnected(this))
		{
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNoNetwork();
			return;
		}
		
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// The article id is turned into a string by concatenation before being passed as the
		// second task argument.
		new GetArticleDetailTask().execute(userInfo.getToken(), mArticleItem.getArticleId()+"");
	}

	public class GetArticleDetailTask extends AsyncTask<String, Void, ArticleDetailResponse>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The grid stays hidden until a successful response; both error paths below leave it
			// hidden with the LoadingView showing.
			mGridView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}
		
		@Override
		protected ArticleDetailResponse doInBackground(String... args)
		{
			String token = args[0];
			String articleId = args[1];
			return KindergartenApi.getArticleDetail(token, articleId);
		}
		
		@Override
		protected void onPostExecute(ArticleDetailResponse response)
		{
			super.onPostExecute(response);
			
			// A null response shows a connection error, and an unsuccessful one shows the server's
			// message; either lets the error-click listener retry.
			if(response == null)
			{
				mLoadingView.showServerConnectError();
			}
			else if(response.isSuccessful())
			{
				mLoadingView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mDetailInfo = response.getBody();
				initContentView();
			}
			else
			{
				mLoadingView.showDataError(response.getMsg());
			}
		}
	}
}
