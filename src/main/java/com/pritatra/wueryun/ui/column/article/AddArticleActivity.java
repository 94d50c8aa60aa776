/*
 * Lets the user write a titled post with optional pictures and publish it to one of four
 * endpoints, chosen by the integer type extra (1 to 4). onCreate reads the type, screen title and
 * target id, then builds upload options that shrink images into a cache directory. It wires the
 * header editors into a grid whose adapter holds the picked images, and registers for app messages
 * so that image deletions reach the adapter. doPublish validates the input and uploads each
 * picture on its own, and once every upload has succeeded it runs PublishArticleTask. That task
 * calls the API for the type, broadcasts a success message and closes the screen.
 */
package com.pritatra.wueryun.ui.column.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.api.KindergartenApi;
import com.pritatra.wueryun.api.TaskApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.task.TaskDetailImageInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.column.adapter.AddPictureAdapter;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.HeaderGridView;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.chat.EmojiEditText;
import com.pritatra.wueryun.view.chat.EmojiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddArticleActivity extends BaseActivity implements View.OnClickListener, MessageManager.OnMessageListener
{
	private static final String TAG = "AddArticleActivity";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_COLUMN_OR_CLASS_ID = "column_class_id";
	private TitleLayout mTitleLayout;
	private HeaderGridView mGridView;
	private EditText mEtTitle;
	private EmojiEditText mEtContent;
	private EmojiView mEmojiView;
	
	private View mHeadView;
	private AddPictureAdapter mAdapter;
	
	private int mType;
	private String mTitle;
	private String mColumnOrClassId;
	
	private UploadOptions mUploadOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_article);
		
		// Type defaults to 1 when the extra is absent, which selects the column-article endpoint
		// in doPublish and PublishArticleTask.
		mType = getIntent().getIntExtra(EXTRA_TYPE, 1);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		mColumnOrClassId = getIntent().getStringExtra(EXTRA_COLUMN_OR_CLASS_ID);
		// Saved state takes precedence over the intent. These three values are written back in
		// onSaveInstanceState under the same keys.
		if(savedInstanceState != null)
		{
			mType = savedInstanceState.getInt(EXTRA_TYPE);
			mColumnOrClassId = savedInstanceState.getString(EXTRA_COLUMN_OR_CLASS_ID);
			mTitle = savedInstanceState.getString(EXTRA_TITLE);
		}
		
		// One options object is shared by every upload that doPublish starts.
		mUploadOptions = new UploadOptions.Builder()
				.setPreProcessor(new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(AddArticleActivity.this, 
						AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT)).build();
		
		findViews();
		
		initViews();
		
		// Needed for handleMessage to receive image deletions; it is paired with the unregister
		// call in onDestroy.
		MessageManager.getInstance().registerListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putInt(EXTRA_TYPE, mType);
		outState.putString(EXTRA_COLUMN_OR_CLASS_ID, mColumnOrClassId);
		outState.putString(EXTRA_TITLE, mTitle);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		MessageManager.getInstance().unRegisterListener(this);
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent intent)
	{
		super.onActivityResult(request, result, intent);
		
		// Merges the picker's result into the adapter's list, which is changed in place and then
		// handed back through setData.
		if(request == AddPictureAdapter.REQ_CODE_ADD_PICTURE && result == RESULT_OK)
		{
			Parcelable[] parcels = intent.getParcelableArrayExtra("image_list");
			if(parcels != null && parcels.length > 0)
			{
				List<ImageMediaInfo> selectedImages = mAdapter.getDataList();
				// Taking this path skips the merge and pruning below, so entries already in the
				// list are left untouched.
				if(parcels.length == 1 && StringUtils.isEmpty(((ImageMediaInfo)parcels[0]).getId()))
				{
					//a single image without id is appended directly
					selectedImages.add((ImageMediaInfo)parcels[0]);
					mAdapter.setData(selectedImages);
					return;
				}
				
				// Adds each returned image whose id is not already present. Only entries with a
				// non-empty id can match, so an entry without an id never blocks an add.
				for(int i=0; i<parcels.length; i++)
				{
					ImageMediaInfo info1 = (ImageMediaInfo)parcels[i];
					boolean repeat = false;
					for(ImageMediaInfo info2 : selectedImages)
					{
						if(!StringUtils.isEmpty(info2.getId()) && info2.getId().equals(info1.getId()))
						{
							repeat = true;
							break;
						}
					}
					if(!repeat)
					{
						selectedImages.add(info1);
					}
				}
				
				// Drops every entry that has an id but is missing from the returned array. The
				// array thus acts as the full selection for id-bearing images, while entries
				// without an id stay. Example: list {A, B, X without id} and returned {B, C}
				// become {A, B, X, C} after adding and {B, X, C} after pruning.
				Iterator<ImageMediaInfo> iterator = selectedImages.iterator();
				while(iterator.hasNext())
				{
					ImageMediaInfo info2 = iterator.next();
					
					if(!StringUtils.isEmpty(info2.getId()))
					{
						boolean remove = true;
						for(int i=0; i<parcels.length; i++)
						{
							ImageMediaInfo info1 = (ImageMediaInfo)parcels[i];
							if(info2.getId().equals(info1.getId()))
							{
								remove = false;
								break;
							}
						}
						if(remove)
						{
							iterator.remove();
						}
					}
				}
				
				mAdapter.setData(selectedImages);
			}
		}
	}
	
	private void findViews()
	{
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mGridView = (HeaderGridView) findViewById(R.id.HeaderGridView);
		
		// Inflated without a parent and attached to the grid in initViews. findViews must
		// therefore run first, because initViews uses these fields.
		mHeadView = getLayoutInflater().inflate(R.layout.layout_add_article, null);
		mEtTitle = (EditText) mHeadView.findViewById(R.id.EditText_Article_Title);
		mEtContent = (EmojiEditText) mHeadView.findViewById(R.id.EditText_Article_Content);
		
		mEmojiView = (EmojiView) findViewById(R.id.EmojiView_Article);
	}
	
	private void initViews()
	{
		mTitleLayout.setLeftLabel("取消");
		mTitleLayout.setTitle(mTitle);
		mTitleLayout.hideLeftTitleIcon();
		mTitleLayout.setRightLabel("发布");
		// The code maps index 0 to finish and index 1 to doPublish.
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			@Override
			public void onTitleClick(int index)
			{
				if(index == 0)
					finish();
				else if(index == 1)
					doPublish();
			}
		});
		
		mHeadView.findViewById(R.id.ImageView_Article_Emoji).setOnClickListener(AddArticleActivity.this);
		mGridView.addHeaderView(mHeadView, null, false);
		
		mAdapter = new AddPictureAdapter(this);
		mGridView.setAdapter(mAdapter);
		
		mEmojiView.setEditText(mEtContent);
		
		mEtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					mEmojiView.setVisibility(View.GONE);
				}
			}
		});
		
		// Only type 4 caps the body, at 500 characters. The other types set no filter here.
		if(mType == 4)
		{
			InputFilter filter = new InputFilter.LengthFilter(500);
			mEtContent.setFilters(new InputFilter[]{filter});
		}
		
		// Returning false lets the EditText still handle the touch (focus, cursor). On release,
		// the emoji panel is swapped for the keyboard.
		mEtContent.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(mEmojiView.getVisibility() == View.VISIBLE)
					{
						mEmojiView.setVisibility(View.GONE);
						
						showKeyboard();
					}
				}
				return false;
			}
		});
		
		mEtTitle.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(mEmojiView.getVisibility() == View.VISIBLE)
					{
						mEmojiView.setVisibility(View.GONE);
						
						showKeyboard();
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View view)
	{
		// The keyboard is hidden before the panel is shown, so the two are not open at once.
		if(view.getId() == R.id.ImageView_Article_Emoji)
		{
			if(mEmojiView.getVisibility() == View.VISIBLE)
			{
				mEmojiView.setVisibility(View.GONE);
			}
			else
			{
				hideKeyboard();
				mEmojiView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void handleMessage(MsgInfo msgInfo)
	{
		// Another screen can announce that an image was deleted; the carried image is removed from
		// the adapter, and a null payload is ignored.
		if(msgInfo.code == MsgConstants.CODE_DELETE_IMAGE)
		{
			ImageMediaInfo imageInfo = (ImageMediaInfo)msgInfo.data;
			
			if(imageInfo != null)
				mAdapter.deleteImage(imageInfo);
		}
	}
	
	/**
	 * Checks run in this order: network, non-empty title, title length, body rules. With no
	 * pictures it publishes at once; otherwise it uploads every picture first.
	 */
	private void doPublish()
	{
		if(!CommUtils.isNetworkConnected(this))
		{
			toastMsg(R.string.network_error_hint2);
			return;
		}
		
		String title = mEtTitle.getText().toString();
		String content = mEtContent.getText().toString();
		if(StringUtils.isEmpty(title))
		{
			toastMsg("请输入标题");
			return;
		}
		
		// StringUtils.length must not exceed 30 for type 4 or 20 for the other types; the toasts
		// give these limits as 15 or 10 Chinese characters.
		if(mType == 4)
		{
			if(StringUtils.length(title) > 30)
			{
				toastMsg("请勿超出15个中文字或30个英文字");
				return;
			}
		}
		else
		{
			if(StringUtils.length(title) > 20)
			{
				toastMsg("请勿超出10个中文字或20个英文字");
				return;
			}
		}
		
		List<ImageMediaInfo> imageList = mAdapter.getDataList();
		// Type 4 accepts an empty body when at least one picture is attached. The other types
		// always need a body, whatever pictures there are.
		if(mType == 4)
		{
			if(StringUtils.isEmpty(content) && (imageList == null || imageList.isEmpty()))
			{
				toastMsg(R.string.task_content_null);
				return;
			}
		}
		else
		{
			if(StringUtils.isEmpty(content))
			{
				toastMsg("请填写正文部分");
				return;
			}
		}
		
		
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		
		if(imageList == null || imageList.isEmpty())
		{
			// For type 4 the one-argument constructor leaves taskFileList null, and that null is
			// what addClassTask receives.
			new PublishArticleTask(null).execute(userInfo.getToken(), mColumnOrClassId, title, content);
		}
		else
		{
			final List<PicItem> dataList = new ArrayList<PicItem>();
			final List<TaskDetailImageInfo> taskFileList = new ArrayList<TaskDetailImageInfo>();
			// A single progress dialog covers the whole batch of uploads.
			final Dialog dialog = UiUtils.buildProgressDialog(this, null, "正在上传图片，请稍后...");
			if(imageList != null && imageList.size() > 0)
			{
				for(final ImageMediaInfo info : imageList)
				{
					// Upload parameters depend on the type. Types 2 and 3 send identical
					// parameters, and type 4 sends no target id.
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", userInfo.getToken());
					if(mType == 1)
					{
						params.put("code", "329");
						params.put("columnId", mColumnOrClassId);
					}
					else if(mType == 2)
					{
						params.put("code", "349");
						params.put("classId", mColumnOrClassId);
					}
					else if(mType == 3)
					{
						params.put("code", "349");
						params.put("classId", mColumnOrClassId);
					}
					else if(mType == 4)
					{
						params.put("code", "859");
					}
					
					// The upload id is the image object's hash code turned into a string.
					String fileId = info.hashCode()+"";
					FileUploadManager.getInstance().uploadFile(params, fileId, info.getFile(), "image/*", 
							"https://app.kindergarten.example/apps/uploadserv", new OnUploadListener()
							{
								@Override
								public void onSuccess(FileUploadInfo fileInfo, Object result)
								{
									Logger.d("AddArticle", "upload file succ");
									
									// Items are appended in the order the success callbacks
									// arrive. Type 4 also records each picture's name and URL as a
									// task image.
									if(result != null && result instanceof UploadFileResponse)
									{
										PicItem item = ((UploadFileResponse)result).getBody();
										
										if(mType == 4)
										{
											TaskDetailImageInfo taskImage = new TaskDetailImageInfo();
											taskImage.setImgName(item.getPicName());
											taskImage.setPath(item.getPicUrl());
											taskFileList.add(taskImage);
										}
										
										dataList.add(item);
									}
									else
									{
										// A result that is not an UploadFileResponse counts as a
										// failure, so this image is never added and the count
										// below cannot reach the total for this attempt.
										dialog.dismiss();
										toastMsg("图片上传失败，请重试");
										return;
									}
									
									// Publishing starts only when the collected count equals the
									// number of picked images. Example: with 3 pictures the third
									// success makes both sizes 3, which closes the dialog and runs
									// the task.
									if(dataList.size() == imageList.size())
									{
										dialog.dismiss();
										
										if(mType == 4)
										{
											new PublishArticleTask(dataList, taskFileList)
											.execute(userInfo.getToken(), mColumnOrClassId, title, content);
										}
										else
										{
											new PublishArticleTask(dataList)
											.execute(userInfo.getToken(), mColumnOrClassId, title, content);
										}
										
									}
								}

								@Override
								public void onError(FileUploadInfo fileInfo, int errorCode, String msg)
								{
									Logger.d("AddArticle", "upload file fail:\n"+msg);
									
									// A failure closes the progress dialog and toasts. No publish
									// follows from this attempt.
									dialog.dismiss();
									toastMsg("图片上传失败，请重试");
								}
							}, mUploadOptions);
				}
			}
		}
	}
	
	/**
	 * Expects its execute arguments in the order token, target id, title, body.
	 */
	public class PublishArticleTask extends AsyncTask<String, Void, BaseHttpResponse>
	{
		Dialog dialog;
		
		List<PicItem> dataList;
		List<TaskDetailImageInfo> taskFileList;

		public PublishArticleTask(List<PicItem> dataList)
		{
			this.dataList = dataList;
		}
		
		/**
		 * Numbers the task images "0", "1", … in list order before they are sent.
		 */
		public PublishArticleTask(List<PicItem> dataList, List<TaskDetailImageInfo> taskFileList)
		{
			this.dataList = dataList;
			this.taskFileList = taskFileList;
			if(this.taskFileList != null && this.taskFileList.size() > 0)
			{
				int size = this.taskFileList.size();
				for(int i=0; i<size; i++)
				{
					this.taskFileList.get(i).setId(i + "");
				}
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Created here and dismissed in onPostExecute, whatever the outcome.
			dialog = UiUtils.buildProgressDialog(AddArticleActivity.this, null, "正在发布，请稍后...");
		}
		
		@Override
		protected BaseHttpResponse doInBackground(String... args)
		{
			String token = args[0];
			String id = args[1];
			String title = args[2];
			String content = args[3];
			
			// Types 1 to 3 send the PicItem list, and type 4 sends the task image list instead.
			// Any other type returns null, which onPostExecute reports as a network error.
			if(mType == 1)
			{
				return KindergartenApi.publishArticle(token, id, title, content, dataList);
			}
			else if(mType == 2)
			{
				return ClassApi.publishClassNews(token, id, title, content, dataList);
			}
			else if(mType == 3)
			{
				return ClassApi.publishTopic(token, id, title, content, dataList);
			}
			else if(mType == 4)
			{
				return TaskApi.addClassTask(token, id, title, content, taskFileList);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(BaseHttpResponse response)
		{
			super.onPostExecute(response);
			
			dialog.dismiss();
			
			// A null response toasts a network error and a failed one toasts the server's message;
			// in both cases the screen stays open for another try. On success, the broadcast code
			// depends on whether this was a task (type 4) or a post.
			if(response == null)
			{
				toastNetworkErr();
			}
			else if(response.isSuccessful())
			{
				toastMsg("发布成功");
				
				if(mType == 4)
				{
					MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_TASK_PUBLISH_SUCC));
				}
				else
				{
					MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_PUBLISH_ARTICLE_SUCC));
				}
				
				AddArticleActivity.this.finish();
			}
			else
			{
				toastMsg(response.getMsg());
			}
		}
	}
}
