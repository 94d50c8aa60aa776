/*
 * Shows the message stream of one class the user can see, lets the user switch class, and sends
 * text, voice and image messages through a bound ChatService. A background GetMessageThread first
 * posts cached and still-unsent messages from ChatMsgDao, then polls ChatApi, waiting up to three
 * seconds between polls. It stores each batch and hands it to mHandler, which adds it to
 * ChatAdapter on the main thread and scrolls to the bottom. Scrolling to the top starts
 * GetHistoryMessageTask, which serves older messages from the database when the class's ChatRecord
 * range covers them, else from the server, and then widens that range. mCurrClass, mStartId, mKind
 * and mFirstLoadCacheDataFlag are shared with the polling thread, so switching class exits the old
 * thread, resets them and starts a new one.
 */
package com.pritatra.wueryun.ui.chat;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galderel.http.upload.FileUploadManager;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ChatApi;
import com.pritatra.wueryun.api.ClassApi;
import com.pritatra.wueryun.data.EditPermissions;
import com.pritatra.wueryun.data.database.ChatMsgDao;
import com.pritatra.wueryun.data.database.ChatRecordDao;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.chat.ChatMessage;
import com.pritatra.wueryun.data.entity.chat.ChatRecord;
import com.pritatra.wueryun.data.entity.chat.MsgListBody;
import com.pritatra.wueryun.data.entity.chat.MsgListInfo;
import com.pritatra.wueryun.data.entity.chat.MsgListResponse;
import com.pritatra.wueryun.data.entity.chat.SendingState;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.data.sp.ClassKeeper;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.service.ChatService;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.chat.adapter.ChatAdapter;
import com.pritatra.wueryun.ui.chat.adapter.UploadProgressAware;
import com.pritatra.wueryun.ui.chat.adapter.ViewUtils;
import com.pritatra.wueryun.ui.classinfo.adapter.ClassListAdapter;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.DateUtil;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.PhotoUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;
import com.pritatra.wueryun.view.chat.EmojiEditText;
import com.pritatra.wueryun.view.chat.EmojiView;
import com.pritatra.wueryun.view.chat.VoiceButton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天列表界面
 *
 */
public class ChatListActivity extends BaseActivity implements View.OnClickListener, VoiceButton.VoiceButtonCallBack, ChatAdapter.OnChatListener {

    private static final String TAG = "ChatListActivity";

    /**
     * Request code for SelectPictureActivity; onActivityResult reads the picked image list only
     * when this code comes back with RESULT_OK.
     */
    private static final int REQ_CODE_ADD_PIC = 100;

    /**
     * Message codes for mHandler: a new server batch from polling (arg1 tells whether it replaces
     * the list), cached messages from the database, and unsent messages still waiting in the
     * database.
     */
    private static final int MSG_CODE_ADD_NEW_MSG_LSIT = 1;
    private static final int MSG_CODE_LOAD_CACHE_MSG_LSIT = 2;
    private static final int MSG_CODE_LOAD_SENDING_MSG_LSIT = 3;

    private TitleLayout mTitleLayout;
    private LoadingView mLoadingView;

    private ListView mChatListView;
    private ListView mListViewClassList;
    private View mLayoutClassList;

    // 功能区
    private ImageButton mImgAudio;
    private ImageButton mImgAudioKeyboard;
    private ImageButton mImgEmoji;
    private ImageButton mImgCamera;

    // emoji、键盘
    private EmojiEditText mEtContent;
    private EmojiView mEmojiView;

    // 录音
    private VoiceButton mVoiceBtn;

    private Button mBtnSend;

    private ChatAdapter mChatAdapter;

    /**
     * Set only once the bound service connects and cleared on disconnect; the send entry points
     * check it for null, so a send attempted before the connection does nothing.
     */
    private ChatService mChatService;

    private ClassListAdapter mClassAdapter;
    private ArrayList<ClassInfo> mClassList;
    /**
     * Position of the restored class in mClassList, used to preselect it in the class picker;
     * stays 0 when the saved id is not found.
     */
    private int mClassIndex = 0;

    private View mHeaderView;

    private ChatMsgDao mChatDao;
    private ChatRecordDao mChatRecordDao;

    /**
     * The current history load; a new top-of-list load or a class switch cancels the one held
     * here.
     */
    private GetHistoryMessageTask mGetHistoryMessageTask;
    private GetMessageThread mGetMessageThread;

    /**
     * Read by the polling thread on every loop and replaced on the UI thread when another class is
     * picked, hence volatile. It stays null only when no class exists, and onCreate then returns
     * before any thread or service starts.
     */
    private volatile ClassInfo mCurrClass;
    private String mToken;

    private View mLayoutVoiceHint;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mChatService = ((ChatService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mChatService = null;
        }
    };

    /**
     * Query parameters for the polling call to ChatApi.getChatList. mStartId is null until the
     * first batch arrives and then holds the last word id of the latest batch, so each later poll
     * asks from there. A class switch resets all three.
     */
    private volatile String mKind = "1";
    private volatile String mStartId = null;
    private volatile String mEndId = null;

    /**
     * Makes the polling thread's next pass load cached and unsent messages before its network
     * poll; the thread clears it and a class switch sets it again.
     */
    private volatile boolean mFirstLoadCacheDataFlag = true;

    /**
     * Used to sort server rows before they are stored and cached rows before they are shown.
     */
    private MessageListComparator mListComparator = new MessageListComparator();
    private ChatMessageComparator mChatComparator = new ChatMessageComparator();

    /**
     * mCanLoadHistory gates the scroll listener so a new history load starts only after the
     * previous one has finished, and none before the first server batch of the class is shown.
     * mHistoryLoadComplete turns history loading off for the class once the server returns an
     * empty page.
     */
    private boolean mCanLoadHistory = false;
    private boolean mHistoryLoadComplete = false;

    /**
     * Created on the activity's thread, so messages posted by GetMessageThread run there and every
     * adapter change happens on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new server batch. A null or empty list, which the thread posts when the server
            // returns no rows, only refreshes the empty view.
            if (msg.what == MSG_CODE_ADD_NEW_MSG_LSIT) {
                List<ChatMessage> list = (List<ChatMessage>) msg.obj;
                if (list == null || list.isEmpty()) {
                    showEmptyViewWhenNoMessgae();
                    return;
                }

                // The thread may still post after a class switch, so a batch whose first message
                // belongs to another class is dropped; only the first element is checked.
                if (!list.get(0).getClassId().equals(mCurrClass.getClassId())) {
                    showEmptyViewWhenNoMessgae();
                    return;
                }

                // arg1 is 1 for the first batch of a class, sent while mStartId was still null.
                // The cached rows shown so far are cleared and replaced, and history loading is
                // enabled from here on.
                if (msg.arg1 == 1) {
                    mChatAdapter.clear(false);
                    mChatAdapter.addNewMessageList(list);
                    mCanLoadHistory = true;
                    mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);
                }
                else {
                    mChatAdapter.addNewMessageList(list);
                }

                mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);
                ClassKeeper.saveMessageId(ChatListActivity.this, mCurrClass.getClassId(), "" + list.get(list.size() - 1).getWordId()); //记录下最新消息的id

                showEmptyViewWhenNoMessgae();
            }
            else if (msg.what == MSG_CODE_LOAD_CACHE_MSG_LSIT) {
                // Cached messages only append and scroll; an empty cache leaves the empty view
                // alone so the first server reply decides it.
                List<ChatMessage> list = (List<ChatMessage>) msg.obj;
                if (list == null || list.isEmpty())
                    return;
                if (!list.get(0).getClassId().equals(mCurrClass.getClassId()))
                    return;
                mChatAdapter.addNewMessageList(list);
                mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);
            }
            else if (msg.what == MSG_CODE_LOAD_SENDING_MSG_LSIT) {
                // Unsent messages from an earlier session go through addSendingMessage so they
                // show in their sending state.
                List<ChatMessage> list = (List<ChatMessage>) msg.obj;
                if (list == null || list.isEmpty())
                    return;
                if (!list.get(0).getClassId().equals(mCurrClass.getClassId()))
                    return;

                mChatAdapter.addSendingMessage(list);
                mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        // Manager class list by default; a parent role reads getClassList instead.
        DataSerializationManager manager = new DataSerializationManager(this);
        mClassList = manager.getManageClassList();
        if (Integer.valueOf(DataManager.getInstance().getUserInfo().getRole()) == UserRole.PARENT) {
            mClassList = manager.getClassList();
        }

        //默认查看最后操作的班级
        String classId = AccountKeeper.getClassId(this);
        if (StringUtils.isEmpty(classId)) {
            if (mClassList != null && mClassList.size() > 0) {
                mCurrClass = mClassList.get(0);
            }
        } else {
            // Restores the saved class by id and falls back to the first class when it is absent.
            // Example: list [A, B, C] with the saved id of B gives mCurrClass B and mClassIndex 1.
            if (mClassList != null && mClassList.size() > 0) {
                int index = 0;
                for (ClassInfo classInfo : mClassList) {
                    if (classId.equals(classInfo.getClassId())) {
                        mCurrClass = classInfo;
                        mClassIndex = index;
                        AccountKeeper.saveClassId(this, mCurrClass.getClassId());
                        break;
                    }
                    index++;
                }
            }
            if (mCurrClass == null && mClassList != null && mClassList.size() > 0) {
                mCurrClass = mClassList.get(0);
            }
        }
        // Without any class the page shows only a title with back and an empty state, then returns
        // before views, service binding and the polling thread are set up. onDestroy relies on
        // mCurrClass staying null here to skip unbinding.
        if (mCurrClass == null) {
            mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
            mTitleLayout.setTitle("无班级");
            mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
                @Override
                public void onTitleClick(int index) {
                    if (index == 0) {
                        finish();
                    }
                }
            });
            findViewById(R.id.LinearLayout_Chat_Bar).setVisibility(View.GONE);
            mLoadingView = (LoadingView) findViewById(R.id.LoadingView);
            mLoadingView.setVisibility(View.VISIBLE);
            // A manager role sees showNoClass; every other role sees showNoManageClass.
            if (Integer.valueOf(DataManager.getInstance().getUserInfo().getRole()) == UserRole.MANAGER) {
                mLoadingView.showNoClass();
            } else {
                mLoadingView.showNoManageClass();
            }
            return;
        }

        // The views and adapter must exist before the thread starts, because its first posts touch
        // the adapter and list.
        findViews();

        initTitle();
        initViews();

        bindService(new Intent(this, ChatService.class), mServiceConnection, Service.BIND_AUTO_CREATE);

        mToken = DataManager.getInstance().getUserInfo().getToken();

        mChatDao = new ChatMsgDao(getApplicationContext());
        mChatRecordDao = new ChatRecordDao(getApplicationContext());

        ClassApi.report(mCurrClass);

        // The polling thread starts last, after the token and both DAOs it reads are set.
        mGetMessageThread = new GetMessageThread();
        mGetMessageThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The connection is unbound whenever onCreate bound it, which happens only with a class.
        if (mCurrClass != null) {
            unbindService(mServiceConnection);
        }

        if (mChatAdapter != null) {
            mChatAdapter.destroy();
        }

        if (mVoiceBtn != null) {
            mVoiceBtn.release();
        }

        // exit() wakes the thread from its wait, and the thread returns at its next flag check; it
        // is not joined.
        if (mGetMessageThread != null) {
            mGetMessageThread.exit();
            mGetMessageThread = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_ADD_PIC && resultCode == RESULT_OK) {
            // Each parcelable is cast to ImageMediaInfo, and the images are sent only when the
            // service is connected and a class is set.
            Parcelable[] array = data.getParcelableArrayExtra("image_list");
            if (array != null && array.length > 0) {
                ImageMediaInfo[] list = new ImageMediaInfo[array.length];
                for (int i = 0; i < array.length; i++) {
                    list[i] = (ImageMediaInfo) array[i];
                }

                if (mChatService != null && mCurrClass != null) {
                    sendImageMsg(list); //有图才发送图片
                }
            }

        }
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);

        mChatListView = (ListView) findViewById(R.id.ListView_Chat);
        mLayoutClassList = findViewById(R.id.LinearLayout_Chat_ClassList);
        mListViewClassList = (ListView) findViewById(R.id.ListView_Chat_ClassList);
        mImgAudio = (ImageButton) findViewById(R.id.ImageButton_Chat_Voice);
        mImgAudioKeyboard = (ImageButton) findViewById(R.id.ImageButton_Chat_Voice_Keyboard);
        mImgEmoji = (ImageButton) findViewById(R.id.ImageButton_Chat_Emoji);
        mImgCamera = (ImageButton) findViewById(R.id.ImageButton_Chat_Camera);
        mEtContent = (EmojiEditText) findViewById(R.id.EditText_Chat_Emoji);
        mEmojiView = (EmojiView) findViewById(R.id.EmojiView_Chat);
        mVoiceBtn = (VoiceButton) findViewById(R.id.VoiceButton_Chat);
        mBtnSend = (Button) findViewById(R.id.Button_Chat_Send);
        mLayoutVoiceHint = findViewById(R.id.Layout_Chat_Voice_Hint);
    }

    private void initTitle() {
        // Index 0 goes back, and index 3 toggles the class picker when there is more than one
        // class.
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                if (0 == index) {
                    finish();
                }
                else if (1 == index) {

                }
                else if (3 == index) {
                    if (mClassList != null && mClassList.size() > 1) {
                        if (mLayoutClassList.getVisibility() == View.VISIBLE) {
                            mLayoutClassList.setVisibility(View.GONE);
                        }
                        else {
                            mLayoutClassList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        if (mCurrClass != null) {
            mTitleLayout.setTitle(mCurrClass.getClassName());
        }

        // The class picker is built only with more than one class; with a single class the title
        // has no arrow and the list stays unused.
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
                    // Picking the object that is already current just closes the picker; the
                    // references are compared, not the ids.
                    if (mCurrClass == classInfo) {
                        mLayoutClassList.setVisibility(View.GONE);
                        return;
                    }
                    mClassAdapter.setSelectedIndex(position);

                    mCurrClass = classInfo;
                    AccountKeeper.saveClassId(ChatListActivity.this, mCurrClass.getClassId());

                    mTitleLayout.setTitle(mCurrClass.getClassName());
                    mLayoutClassList.setVisibility(View.GONE);

                    // The switch order matters. The old thread is stopped first so it stops
                    // posting, then the shared paging state is reset, the adapter cleared and any
                    // history load cancelled. Only then does a fresh thread start, reloading the
                    // cache for the new class.
                    if (mGetMessageThread != null) {
                        mGetMessageThread.exit();
                    }

                    mKind = "1";
                    mStartId = null;
                    mEndId = null;
                    mHistoryLoadComplete = false;
                    mCanLoadHistory = false;

                    mFirstLoadCacheDataFlag = true;

                    // The header is shown again because history may be loadable for the new class.
                    mHeaderView.setVisibility(View.VISIBLE);
                    mChatAdapter.clear(true);

                    mChatAdapter.setEditPermission(getEditPermission());

                    if (mGetHistoryMessageTask != null) {
                        mGetHistoryMessageTask.cancel(true);
                        mGetHistoryMessageTask = null;
                    }

                    mGetMessageThread = new GetMessageThread();

                    mLoadingView.setVisibility(View.GONE);
                    mGetMessageThread.start();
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
        mImgEmoji.setOnClickListener(this);
        mImgAudio.setOnClickListener(this);
        mImgCamera.setOnClickListener(this);
        mEmojiView.setEditText(mEtContent);
        mEtContent.setOnClickListener(this);
        // On release while the emoji panel is open, the panel closes and the keyboard opens.
        // Returning false lets the EditText still handle the touch itself.
        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mEmojiView.getVisibility() == View.VISIBLE) {
                        mEmojiView.setVisibility(View.GONE);
                        mVoiceBtn.setVisibility(View.GONE);
                        mEtContent.setVisibility(View.VISIBLE);
                        mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);

                        showKeyboard();
                    }
                }
                return false;
            }
        });
        mImgAudioKeyboard.setOnClickListener(this);
        mVoiceBtn.setHintView(mLayoutVoiceHint);
        mVoiceBtn.setVoiceButtonCallback(this);
        mBtnSend.setOnClickListener(this);
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // The send button shows only while there is text; otherwise the camera button takes
            // its place.
            @Override
            public void afterTextChanged(Editable edit) {
                if (mEtContent.getText().toString().length() > 0) {
                    mBtnSend.setVisibility(View.VISIBLE);
                    mImgCamera.setVisibility(View.GONE);
                }
                else {
                    mBtnSend.setVisibility(View.GONE);
                    mImgCamera.setVisibility(View.VISIBLE);
                }
            }
        });

        // A non-selectable header row above the messages acts as the history loading indicator.
        // The history task adds one to its scroll position to account for it.
        mHeaderView = getLayoutInflater().inflate(R.layout.chat_header_loading, null);
        mChatListView.addHeaderView(mHeaderView, null, false);

        mChatAdapter = new ChatAdapter(this);
        mChatListView.setAdapter(mChatAdapter);

        mChatAdapter.setOnChatListener(this);
        mChatAdapter.setEditPermission(getEditPermission());

        mCanLoadHistory = false;

        // Reaching position 0 means the header is in view. Clearing mCanLoadHistory first stops
        // repeated scroll callbacks from starting more loads.
        mChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.d("Chat", "firstVisibleItem = " + firstVisibleItem);
                if (!mHistoryLoadComplete && mCanLoadHistory && firstVisibleItem == 0) {
                    mCanLoadHistory = false;
                    if (mGetHistoryMessageTask != null) {
                        mGetHistoryMessageTask.cancel(true);
                    }
                    //第一条消息有服务端id时才加载历史消息
                    ChatMessage cachedMessage = mChatAdapter.getFirstMessage();
                    // The first message's word id is passed as the start id with kind "2". Without
                    // such an id the flag is restored so a later scroll can try again.
                    if (cachedMessage != null && cachedMessage.getWordId() != 0) {
                        mGetHistoryMessageTask = new GetHistoryMessageTask();
                        mGetHistoryMessageTask.execute(mToken, mCurrClass.getClassId(), "2", "" + cachedMessage.getWordId(), null);
                    }
                    else{
                        mCanLoadHistory = true;
                    }
                }
            }

        });
    }

    /**
     * Switches the input bar between keyboard, voice and emoji modes. Each branch sets mEtContent,
     * mVoiceBtn, mEmojiView and the two voice toggles together, and most scroll to the last row so
     * the list follows the bar.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ImageButton_Chat_Voice) {
            mEtContent.setVisibility(View.GONE);
            mEmojiView.setVisibility(View.GONE);

            hideKeyboard();

            v.setVisibility(View.GONE);

            mImgAudioKeyboard.setVisibility(View.VISIBLE);
            mVoiceBtn.setVisibility(View.VISIBLE);

        }
        else if (v.getId() == R.id.ImageButton_Chat_Voice_Keyboard) {
            mVoiceBtn.setVisibility(View.GONE);
            mEtContent.setVisibility(View.VISIBLE);

            showKeyboard();

            v.setVisibility(View.GONE);

            mImgAudio.setVisibility(View.VISIBLE);

            mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);
        }
        else if (v.getId() == R.id.ImageButton_Chat_Emoji) {
            mVoiceBtn.setVisibility(View.GONE);
            mEtContent.setVisibility(View.VISIBLE);
            // The emoji button toggles: an open panel closes and brings back the keyboard, a
            // closed one hides the keyboard and opens the panel.
            if (mEmojiView.getVisibility() == View.VISIBLE) {
                mEmojiView.setVisibility(View.GONE);
                showKeyboard();
            }
            else {
                hideKeyboard();

                mEmojiView.setVisibility(View.VISIBLE);
                mEtContent.requestFocus();
            }

            mImgAudio.setVisibility(View.VISIBLE);
            mImgAudioKeyboard.setVisibility(View.GONE);

            mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);
        }
        else if (v.getId() == R.id.Button_Chat_Send) {
            // Text is sent only when the service is connected and a class is set.
            if (mChatService != null && mCurrClass != null) {
                sendTextMsg();
            }
        }
        else if (v.getId() == R.id.ImageButton_Chat_Camera) {
            mEmojiView.setVisibility(View.GONE);
            Intent intent = new Intent(this, SelectPictureActivity.class);
            startActivityForResult(intent, REQ_CODE_ADD_PIC);
        }
        else if (v.getId() == R.id.EditText_Chat_Emoji) {
            mEmojiView.setVisibility(View.GONE);
        }
    }

    /**
     * The recording callbacks other than onRecordSucc only log.
     */
    @Override
    public void onCancelRecord() {
        Logger.d(TAG, "calcel record");
    }

    @Override
    public void onStartRecord() {
        Logger.d(TAG, "start record");
    }

    @Override
    public void onFinishRecord() {
        Logger.d(TAG, "finish record");
    }

    @Override
    public void onRecordSucc(String path, int len) {
        Logger.d(TAG, "record suc : " + path + ", len = " + len);

        if (mChatService != null && mCurrClass != null) {
            sendAudioMsg(path, len);
        }
    }

    @Override
    public void onReSendingMessage(ChatMessage sendingMessage, ViewUtils.ViewHolder viewHolder) {
        if (mChatService != null) {
            mChatDao.updateSendingState(sendingMessage.getId(), SendingState.STATE_SENDING);

            if ("0".equals(sendingMessage.getType())) {
                mChatService.sendTextMsg(sendingMessage.getId(), mToken, mCurrClass.getClassId(), sendingMessage.getContent());
            }
            else if ("1".equals(sendingMessage.getType())) {
                mChatService.sendImageMsg(sendingMessage.getId(), mToken, mCurrClass.getClassId(), sendingMessage.getDownloadFile(), null);
                FileUploadManager.getInstance().updateProgress("" + sendingMessage.getId(), sendingMessage.getDownloadFile(), new UploadProgressAware(viewHolder.uploadProgressView));
            }
            else if ("2".equals(sendingMessage.getType())) {
                mChatService.sendAudioMsg(sendingMessage.getId(), mToken, mCurrClass.getClassId(), sendingMessage.getAudioLen(), sendingMessage.getDownloadFile(), null);
            }
        }

    }

    /**
     * Loads the page older than a given word id. The class's ChatRecord holds a range from
     * startId, the newest polled id, down to endId, the oldest loaded id, for which messages have
     * been stored. A start id inside that range is served from the database; otherwise ten
     * messages come from the server.
     */
    class GetHistoryMessageTask extends AsyncTask<String, Void, List<ChatMessage>> {

        private String classId;
        private String currStartId;
        private ChatRecord chatRecord;
        /**
         * Set when the record should be written back; onPostExecute writes it only when mStartId
         * is known.
         */
        private boolean needUpldateRecord = false;

        /**
         * Set when the server answers with no rows, which ends history loading for the class.
         */
        private boolean loadComplete = false;

        @Override
        protected List<ChatMessage> doInBackground(String... params) {
            String token = params[0];
            classId = params[1];
            String kind = params[2];
            currStartId = params[3];

            chatRecord = mChatRecordDao.getRecordByClassId(classId);

            if (chatRecord != null) {
                Logger.d("LoadHis", "endId = " + chatRecord.getEndId() + ", startId = " + chatRecord.getStartId());
                try {
                    long startWordId = Long.valueOf(chatRecord.getStartId());
                    long endWordId = Long.valueOf(chatRecord.getEndId());
                    long currWordId = Long.valueOf(currStartId);
                    // Example: record startId 500 and endId 300 with current first id 420 gives
                    // 420 <= 500 and 420 > 300, so rows from 420 down to 300 come from the
                    // database. An id of 300 or lower, above 500, not numeric, or a range with no
                    // rows falls through to the server.
                    if (currWordId <= startWordId && currWordId > endWordId) {
                        List<ChatMessage> list = mChatDao.queryMessage(classId, currStartId, chatRecord.getEndId());
                        Logger.d("LoadHis", "from database size : " + (list != null ? list.size() : 0));
                        if (list != null && list.size() > 0) {
                            Collections.sort(list, mChatComparator);
                            needUpldateRecord = true;
                            return list;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The server page is stored through saveMessageList so later loads of this range can
            // be served from the database. A failed request returns null, which leaves the adapter
            // unchanged.
            MsgListResponse response = ChatApi.getChatList(token, classId, kind, currStartId, null, 10);
            Logger.d("LoadHis", "from http : kind = " + kind + ",startId = " + currStartId);
            if (response != null && response.isSuccessful()) {
                MsgListBody body = response.getBody();
                if (body != null) {
                    List<MsgListInfo> originList = body.getWords();
                    if (originList != null && originList.size() > 0) {
                        Collections.sort(originList, mListComparator);
                        return mChatDao.saveMessageList(originList, classId);
                    } else {
                        loadComplete = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ChatMessage> list) {
            super.onPostExecute(list);

            if (list != null) {
                // The page goes above the current rows, and the scroll is restored so the row that
                // was on top stays in view, offset by the header's bottom edge.
                mChatAdapter.addMessageListToHead(list);
                int top = mHeaderView.getHeight()+mHeaderView.getTop();
                mChatListView.setSelectionFromTop(mChatListView.getFirstVisiblePosition() + list.size() + 1, top); //加1是因为有headerview
                // Without a record, a non-empty page creates one whose endId is the page's first
                // message id. An empty page creates one ending at currStartId when polling has
                // moved past that id.
                if (chatRecord == null) {
                    if (list.size() > 0) {
                        chatRecord = new ChatRecord();
                        chatRecord.setClassId(classId);
                        chatRecord.setEndId("" + list.get(0).getWordId());
                        needUpldateRecord = true;
                    } else if (mStartId != null && !mStartId.equals(currStartId)) {
                        chatRecord = new ChatRecord();
                        chatRecord.setClassId(classId);
                        chatRecord.setEndId(currStartId);
                        needUpldateRecord = true;
                    }
                } else {
                    // An existing record only widens: endId moves down when the page's first id is
                    // smaller. Example: endId 300 and first id 250 give endId 250.
                    if (list.size() > 0) {
                        ChatMessage first = list.get(0);
                        if (Long.valueOf(first.getWordId()) < Long.valueOf(chatRecord.getEndId())) {
                            chatRecord.setEndId("" + first.getWordId());
                            needUpldateRecord = true;
                        }
                    }
                }
            }

            // When written, startId takes mStartId, so the stored range runs from the newest
            // polled id down to endId.
            if (needUpldateRecord && chatRecord != null && mStartId != null) {
                chatRecord.setStartId(mStartId);
                try {
                    mChatRecordDao.createOrUpdate(chatRecord);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // Reset on every finish, including failures, so a later scroll to the top can try
            // again.
            mCanLoadHistory = true;

            if (loadComplete) {
                mHistoryLoadComplete = true;
                mHeaderView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Poll loop: on a class's first pass it loads the cache, then it fetches new messages when the
     * network is up, posts the results and waits on mLock for up to 3000 ms. stopWait cuts the
     * wait short, and exit also clears mFlag so the loop ends.
     */
    class GetMessageThread extends Thread {

        private Object mLock = new Object();
        /**
         * Checked after each slow step so a thread that exit() has stopped returns instead of
         * posting more results or moving mStartId.
         */
        private volatile boolean mFlag = true;

        public void stopWait() {
            synchronized (mLock) {
                mLock.notify();
            }
        }

        public void exit() {
            mFlag = false;
            stopWait();
        }

        public void run() {
            super.run();
            while (mFlag) {
                // The class id is read once per pass, so the cache and network steps of one pass
                // use the same class.
                String classId = mCurrClass.getClassId();

                if (mFirstLoadCacheDataFlag) {
                    mFirstLoadCacheDataFlag = false;

                    List<ChatMessage> list = mChatDao.queryLastMessage(classId); //加载缓存
                    if (list != null) {
                        Collections.sort(list, mChatComparator);
                    }
                    if (!mFlag)
                        return;

                    Message msg = mHandler.obtainMessage(MSG_CODE_LOAD_CACHE_MSG_LSIT);
                    msg.obj = list;
                    mHandler.sendMessage(msg);

                    //加载待发送信息
                    List<ChatMessage> sendingList = mChatDao.querySendingMessage(classId);
                    if (!mFlag)
                        return;

                    if (sendingList != null && sendingList.size() > 0) {
                        Message sendingMsg = mHandler.obtainMessage(MSG_CODE_LOAD_SENDING_MSG_LSIT);
                        sendingMsg.obj = sendingList;
                        mHandler.sendMessage(sendingMsg);
                    }
                }

                // Without network the response stays null, so the pass posts nothing and only
                // waits before retrying.
                MsgListResponse response = null;
                if (CommUtils.isNetworkConnected(getApplicationContext())) {
                    response = ChatApi.getChatList(mToken, classId, mKind, mStartId, mEndId, 10);
                }

                if (!mFlag) {
                    return;
                }

                if (response != null && response.isSuccessful()) {
                    MsgListBody msgListBody = response.getBody();
                    if (msgListBody != null) {
                        List<MsgListInfo> originList = msgListBody.getWords();
                        if (originList != null && originList.size() > 0) {
                            Collections.sort(originList, mListComparator);

                            Logger.d("Chat", "firstWordId = " + originList.get(0).getWordId() + ", lastWordId = " + originList.get(originList.size() - 1).getWordId());
                            List<ChatMessage> list = mChatDao.saveMessageList(originList, classId);

                            if (!mFlag) {
                                return;
                            }

                            Message msg = mHandler.obtainMessage(MSG_CODE_ADD_NEW_MSG_LSIT);
                            msg.obj = list;
                            msg.arg1 = (mStartId == null) ? 1 : 0; //第一次加载消息 为1，后续为0
                            mHandler.sendMessage(msg);

                            if (mFlag) {
                                // mStartId advances to the last id of this batch, which is the
                                // start of the next poll.
                                mStartId = "" + originList.get(originList.size() - 1).getWordId();
                            }
                        } else {
                            // An empty server batch posts a message with no list, so the handler
                            // can show the empty view when nothing else is shown.
                            Message msg = mHandler.obtainMessage(MSG_CODE_ADD_NEW_MSG_LSIT);
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                //设定时间睡眠该线程
                try {
                    // wait needs mLock's monitor, and stopWait notifies on the same lock to wake
                    // the thread early.
                    synchronized (mLock) {
                        mLock.wait(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posting is allowed when the class's canManage is "1" or the user's role is "3".
     */
    private boolean checkUserAuthority() {
        if ("1".equals(mCurrClass.getCanManage()))
            return true;
        else if ("3".equals(DataManager.getInstance().getUserInfo().getRole()))
            return true;
        else
            return false;
    }

    /**
     * Role "3" is checked first and gets edit-own; any other user who passes checkUserAuthority
     * gets edit-all, and everyone else gets none.
     */
    private int getEditPermission() {
        if (checkUserAuthority()) {
            if ("3".equals(DataManager.getInstance().getUserInfo().getRole())) {
                return EditPermissions.PERMISSION_EDIT_OWN;
            }
            else {
                return EditPermissions.PERMISSION_EDIT_ALL;
            }
        }
        else {
            return EditPermissions.PERMISSION_EDIT_NONE;
        }

    }

    /**
     * Saves the message as a sending row first; only a positive database id leads to the service
     * call, clearing the input and showing the message. On a failed save the typed text stays in
     * the box.
     */
    private void sendTextMsg() {
        if (!checkUserAuthority()) {
            toastMsg("没有权限");
            return;
        }

        String msg = mEtContent.getText().toString();
        Logger.d(TAG, "send text msg : " + msg);

        ChatMessage message = new ChatMessage();
        message.setClassId(mCurrClass.getClassId());
        message.setUserId(DataManager.getInstance().getUserInfo().getUserId());
        message.setContent(msg);
        message.setType("0");
        message.setIsOwner("1");
        message.setSendState(SendingState.STATE_SENDING);
        message.setDate(DateUtil.getFormatDate(System.currentTimeMillis()));
        message.setIsSendingMessage(true);

        int dbId = mChatDao.saveSendingMessage(message);
        if (dbId > 0) {
            Logger.d("Chat", "dbId = " + dbId);

            mChatService.sendTextMsg(dbId, mToken, mCurrClass.getClassId(), msg);

            mEtContent.setText("");

            mChatAdapter.addSendingMessage(message);
            mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);

            showEmptyViewWhenNoMessgae();
        }
    }

    /**
     * Follows the same save-then-send order as text, with the recording path as downloadFile and
     * its length as audioLen.
     */
    private void sendAudioMsg(String path, int len) {
        if (!checkUserAuthority()) {
            toastMsg("没有权限");
            return;
        }

        Logger.d(TAG, "send audio msg : " + path);

        ChatMessage message = new ChatMessage();
        message.setClassId(mCurrClass.getClassId());
        message.setAudioLen(len);
        message.setUserId(DataManager.getInstance().getUserInfo().getUserId());
        message.setType("2");
        message.setIsOwner("1");
        message.setSendState(SendingState.STATE_SENDING);
        message.setDownloadFile(path);
        message.setDate(DateUtil.getFormatDate(System.currentTimeMillis()));
        message.setIsSendingMessage(true);

        int dbId = mChatDao.saveSendingMessage(message);
        if (dbId > 0) {
            Logger.d("Chat", "dbId = " + dbId);

            mChatService.sendAudioMsg(dbId, mToken, mCurrClass.getClassId(), len, path, null);

            mChatAdapter.addSendingMessage(message);
            mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);

            showEmptyViewWhenNoMessgae();
        }
    }

    /**
     * Each picked image becomes its own message, with width and height read from the file. Images
     * are saved and sent one by one, so a failed save skips only that image.
     */
    private void sendImageMsg(ImageMediaInfo[] paths) {
        if (!checkUserAuthority()) {
            toastMsg("没有权限");
            return;
        }

        if (paths != null) {
            for (ImageMediaInfo path : paths) {
                ChatMessage message = new ChatMessage();
                message.setClassId(mCurrClass.getClassId());
                message.setUserId(DataManager.getInstance().getUserInfo().getUserId());
                message.setType("1");
                int[] size = PhotoUtil.getBmpWidthAndHeight(path.getFile());
                message.setPicWidth(size[0]);
                message.setPicHeight(size[1]);
                message.setIsOwner("1");
                message.setSendState(SendingState.STATE_SENDING);
                message.setDownloadFile(path.getFile());
                message.setDate(DateUtil.getFormatDate(System.currentTimeMillis()));
                message.setIsSendingMessage(true);

                int dbId = mChatDao.saveSendingMessage(message);
                if (dbId > 0) {
                    Logger.d("Chat", "dbId = " + dbId);

                    mChatService.sendImageMsg(dbId, mToken, mCurrClass.getClassId(), path.getFile(), null);

                    mChatAdapter.addSendingMessage(message);
                    mChatListView.setSelectionFromTop(mChatAdapter.getCount(), 0);

                    showEmptyViewWhenNoMessgae();
                }
            }
        }
    }

    /**
     * Shows the empty state when the adapter has no rows and hides the history header with it.
     * Once rows exist it hides the loading view and shows the header again. The visibility checks
     * make repeated calls do nothing.
     */
    private void showEmptyViewWhenNoMessgae() {
        int count = mChatAdapter.getCount();
        Logger.d("Chat", "message count = " + count);

        if (count == 0) {
            if (mLoadingView.getVisibility() != View.VISIBLE) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showErrorView();
                mLoadingView.setErrorInfo("暂无内容", "");
                mHeaderView.setVisibility(View.GONE);
            }
        }
        else {
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
                mHeaderView.setVisibility(View.VISIBLE);
            }
        }
    }

}
