/*
 * Lists picture upload records stored in the local database and lets the user retry or delete them
 * through a bound upload service. onCreate sets up the views, registers for app messages and binds
 * the service, whose binder fills mUploadService; item clicks do nothing until that field is set.
 * The list is reloaded from the database at start and on each CODE_UPLOAD_PIC_UPDATE message,
 * including the one this screen sends after a delete.
 */
package com.pritatra.wueryun.ui.column.picture;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.database.UploadPicInfoDao;
import com.pritatra.wueryun.data.entity.kindergarten.UploadPicInfo;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.service.UploadPictureService;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.column.adapter.PicUploadAdapter;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * 图片上传列表页
 * 
 */
public class PictureUploadActivity extends BaseActivity
{
	private TitleLayout mTitleLayout;
	private ListView mListView;

	private UploadPicInfoDao mUploadPicDao;
	private PicUploadAdapter mAdapter;
	/**
	 * Stays null until onServiceConnected runs and again after a disconnect, so every use depends
	 * on the connection state.
	 */
	private UploadPictureService mUploadService;
	/**
	 * Created on the thread that builds the activity, normally the main thread, so posted
	 * runnables can touch the adapter.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_upload_list);

		findViews();
		initView();
		// Registration here and unregistration in onDestroy must stay paired so the listener does
		// not outlive the activity.
		MessageManager.getInstance().registerListener(mOnMessageListener);
		bindService(new Intent(this, UploadPictureService.class), mServiceConnection, Service.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MessageManager.getInstance().unRegisterListener(mOnMessageListener);
		unbindService(mServiceConnection);
	}

	private void findViews()
	{
		mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
		mListView = (ListView) findViewById(R.id.ListView_Pic_Upload_List);
	}

	private void initView()
	{
		mTitleLayout.setTitle("任务");
		mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener()
		{
			@Override
			public void onTitleClick(int type)
			{
				// Only a title click of type 0 closes the screen; other types are ignored.
				if (type == 0)
				{
					finish();
				}
			}
		});

		mUploadPicDao = new UploadPicInfoDao(this);
		mAdapter = new PicUploadAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(mUploadService == null)
				{
					return;
				}
				
				final UploadPicInfo data = (UploadPicInfo) parent.getItemAtPosition(position);
				// Rows whose upload state is 0 open no menu, and each retry path below sets the
				// state back to 0.
				if (data == null || data.getUploadState() == 0)
				{
					return;
				}
				
				if(!CommUtils.isNetworkConnected(PictureUploadActivity.this))
				{
					UiUtils.toast(PictureUploadActivity.this, false, "请检查您的手机是否联网");
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(PictureUploadActivity.this);
				String[] items = new String[] { "重新发表", "全部重新发表", "删除" };
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Menu indices follow the items array: 0 retries this row, 1 retries every
						// failed row the adapter reports, and 2 deletes.
						if (which == 0)
						{
							// The state is saved before the upload is handed to the service; a
							// database error is only printed, and the upload still starts.
							data.setUploadState(0);
							UploadPicInfoDao dao = new UploadPicInfoDao(PictureUploadActivity.this);
							try
							{
								dao.update(data);
							} catch (SQLException e)
							{
								e.printStackTrace();
							}
							mUploadService.uploadPic(data, DataManager.getInstance().getUserInfo().getToken());
							mAdapter.notifyDataSetChanged();
						} else if (which == 1)
						{
							List<UploadPicInfo> list = mAdapter.getUploadFailData();
							if (mUploadService != null)
							{
								// The service receives the whole list first; each row's state is
								// set to 0 and saved afterwards, one row at a time.
								mUploadService.uploadPic(list, DataManager.getInstance().getUserInfo().getToken());
							}
							for (UploadPicInfo info : list)
							{
								info.setUploadState(0);
								try
								{
									mUploadPicDao.update(info);
								} catch (SQLException e)
								{
									e.printStackTrace();
								}
							}
							mAdapter.notifyDataSetChanged();
						} else
						{
							try
							{
								// The row leaves the adapter only when the database reports at
								// least one deleted row, so a failed delete leaves the list
								// unchanged.
								if (which == 2 && mUploadPicDao.delete(data) > 0)
								{
									mAdapter.deleteData(data);
									// This activity also receives the message, so it reloads its
									// own list from the database as well.
									MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_UPLOAD_PIC_UPDATE));
								}
							} catch (SQLException e)
							{
								e.printStackTrace();
							}
						}
					}
				});
				builder.create().show();
			}
		});

		updateData();
		// A second refresh runs 500 ms after the first load, repeating the adapter update on the
		// same data.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mAdapter.notifyDataSetChanged();
			}
		}, 500);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast only works when the binder comes from the in-process UploadPictureService.
			mUploadService = ((UploadPictureService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mUploadService = null;
		}
	};
	
	private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener()
	{
		
		@Override
		public void handleMessage(MsgInfo msg)
		{
			if(msg.code == MsgConstants.CODE_UPLOAD_PIC_UPDATE)
			{
				updateData();
			}
		}
	};

	private void updateData()
	{
		try
		{
			// Replaces the adapter's data with every stored record; on a SQLException the trace is
			// printed and the old data stays.
			List<UploadPicInfo> list = mUploadPicDao.queryAll();
			mAdapter.setData(list);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
