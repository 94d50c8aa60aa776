/*
 * Backs a chat list with two lists: stored messages (mChatList) followed by local outgoing
 * messages still awaiting confirmation (mSendingMsgList), so any position past the end of the
 * first list indexes into the second. getView picks one of six row layouts from the owner flag and
 * the type code ("0" text, "1" image, "2" voice). It then binds the row, hides timestamps repeated
 * within the same minute, and wires the long-click delete, image viewer, resend and voice playback
 * handlers. Send results arrive through a MessageManager listener registered in the constructor.
 * That listener marks pending messages failed or succeeded and drops each one once the same word
 * id appears in mChatList; destroy must be called to unregister it and release the MediaPlayer.
 * Voice clips are downloaded on first tap, their path is saved through ChatMsgDao, and they are
 * played by one shared MediaPlayer whose current row is tracked in mPlayingMessage and
 * mPlayingImageView.
 */
package com.pritatra.wueryun.ui.chat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.FileDownloadTask;
import com.galderel.http.download.listener.OnDownloadingListener;
import com.galderel.http.upload.FileUploadManager;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.ChatApi;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.EditPermissions;
import com.pritatra.wueryun.data.database.ChatMsgDao;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.chat.AudioMsgBody;
import com.pritatra.wueryun.data.entity.chat.ChatMessage;
import com.pritatra.wueryun.data.entity.chat.SendingState;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MessageManager.OnMessageListener;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.chat.adapter.ViewUtils.ViewHolder;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.DateUtil;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter
{
    /**
     * View type ids returned by getItemViewType; they must stay in the range 0 to 5 because
     * getViewTypeCount reports 6 and the list keeps one recycle bin per type.
     */
    public static final int ITEM_TYPE_LEFT_TEXT     = 0;
    public static final int ITEM_TYPE_LEFT_VOICE    = 1;
    public static final int ITEM_TYPE_LEFT_IMAGE    = 2;
    public static final int ITEM_TYPE_RIGHT_TEXT    = 3;
    public static final int ITEM_TYPE_RGHT_VOICE    = 4;
    public static final int ITEM_TYPE_RIGHT_IMAGE   = 5;

    /**
     * Activity used for dialogs, toasts, ChatMsgDao instances, the download manager and starting
     * the image pager.
     */
    private Activity mContext;

    /**
     * Stored messages in display order; null until the first add, so every reader checks for null
     * before use.
     */
    private List<ChatMessage> mChatList;
    /**
     * Outgoing messages not yet matched in mChatList; their rows always come after every stored
     * row.
     */
    private List<ChatMessage> mSendingMsgList = new ArrayList<ChatMessage>();;

    /**
     * Avatar options: the same portrait placeholder is shown while loading, for an empty URL and
     * on failure.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.pic_head_portrait)
            .showImageOnFail(R.drawable.pic_head_portrait).showImageOnLoading(R.drawable.pic_head_portrait).build();

    /**
     * resetViewBeforeLoading clears a recycled image view so the previous row's picture does not
     * linger while the new one loads.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .resetViewBeforeLoading(true).considerExifParams(true).build();

    /**
     * A single player shared by every voice row; destroy sets it to null, after which
     * startPlayAudio returns early.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Row image and message of the clip most recently tapped for download; a later tap overwrites
     * them, so a finished download plays only if it still matches these.
     */
    private ImageView mDownloadingAudioImageView;
    private ChatMessage mDownloadingAudioMessage;
    /**
     * Row and message now playing; display methods compare against mPlayingMessage to restore the
     * animation on recycled rows, and completion or stopPlayAudio clear both.
     */
    private ImageView mPlayingImageView;
    private ChatMessage mPlayingMessage;

    /**
     * Compared with EditPermissions values in the long-click handler to decide whether the delete
     * dialog may open.
     */
    private int mEditPermission;

    private OnChatListener mOnChatListener;

    /**
     * The resend dialog only acts when this listener has been set.
     */
    public void setOnChatListener(OnChatListener listener)
    {
        mOnChatListener = listener;
    }

    public interface OnChatListener
    {
        void onReSendingMessage(ChatMessage message, ViewHolder holder);
    }

    /**
     * Reacts to send results for text, image and voice messages. arg1 carries the state and arg2
     * the local message id. On success, data holds the server id: a String for text, a PicItem for
     * images and an AudioMsgBody for voice. For image and voice it also holds the remote URL,
     * which becomes the new content.
     */
    private OnMessageListener mOnMessageListener = new OnMessageListener()
    {
        @Override
        public void handleMessage(MsgInfo msgInfo)
        {
            if (msgInfo.code == MsgConstants.CODE_SEND_TEXT_MSG_COMPLETE)
            {
                int state = msgInfo.arg1;
                int msgId = msgInfo.arg2;
                if (state == SendingState.STATE_FAIL)
                {
                    updateSendingStateToFail(msgId);
                }
                else
                {
                    String wordId = (String)msgInfo.data;
                    updateSnedingStateToSucc(msgId, wordId, null);
                }
            }
            else if (msgInfo.code == MsgConstants.CODE_SEND_IMAGE_MSG_COMPLETE)
            {
                int state = msgInfo.arg1;
                int msgId = msgInfo.arg2;

                if (state == SendingState.STATE_FAIL)
                {
                    updateSendingStateToFail(msgId);
                }
                else
                {
                    PicItem picItem = (PicItem)msgInfo.data;
                    updateSnedingStateToSucc(msgId, picItem.getPicId(), picItem.getPicUrl());
                }
            }
            else if (msgInfo.code == MsgConstants.CODE_SEND_AUDIO_MSG_COMPLETE)
            {
                int state = msgInfo.arg1;
                int msgId = msgInfo.arg2;

                if (state == SendingState.STATE_FAIL)
                {
                    updateSendingStateToFail(msgId);
                }
                else
                {
                    AudioMsgBody audioMsgBody = (AudioMsgBody)msgInfo.data;
                    updateSnedingStateToSucc(msgId, audioMsgBody.getAudioId(), audioMsgBody.getAudioUrl());
                }
            }
        }
    };

    /**
     * Registration here must be paired with destroy, otherwise the manager keeps calling into this
     * adapter.
     */
    public ChatAdapter(Activity context)
    {
        mContext = context;
        MessageManager.getInstance().registerListener(mOnMessageListener);
    }

    public void setEditPermission(int permission)
    {
        mEditPermission = permission;
    }

    /**
     * Unregisters first so no late send result touches the lists, and stops playback before
     * release because stopPlayAudio still queries isPlaying.
     */
    public void destroy()
    {
        MessageManager.getInstance().unRegisterListener(mOnMessageListener);
        stopPlayAudio();
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * With clearSendMsg false the pending outgoing rows stay visible while the stored list is
     * emptied.
     */
    public void clear(boolean clearSendMsg)
    {
        if (mChatList != null)
            mChatList.clear();

        if (clearSendMsg)
            mSendingMsgList.clear();
        notifyDataSetChanged();
    }

    /**
     * 添加一条正在发送的消息
     */
    public void addSendingMessage(ChatMessage message)
    {
        mSendingMsgList.add(message);
        notifyDataSetChanged();
    }

    /**
     * 添加一组正在发送的消息
     */
    public void addSendingMessage(List<ChatMessage> messages)
    {
        if (messages != null)
        {
            mSendingMsgList.addAll(messages);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加新消息到尾部
     */
    public void addNewMessageList(List<ChatMessage> messages)
    {
        // Created lazily, since mChatList is never built in the constructor.
        if (mChatList == null)
            mChatList = new ArrayList<ChatMessage>();

        if (messages != null)
        {
            mChatList.addAll(messages);

            // Each pending message whose word id now appears in the new batch is dropped so a
            // confirmed message is not shown twice. At most one pending entry is removed per new
            // message. The break is required because continuing a for-each after remove would
            // throw ConcurrentModificationException.
            for (ChatMessage newMsg : messages)
            {
                for (ChatMessage sendMsg : mSendingMsgList)
                {
                    if (newMsg.getWordId() == sendMsg.getWordId())
                    {
                        mSendingMsgList.remove(sendMsg);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 添加消息列表到开头
     */
    public void addMessageListToHead(List<ChatMessage> messages)
    {
        if (mChatList == null)
            mChatList = new ArrayList<ChatMessage>();

        if (messages != null)
        {
            // Inserting the whole batch at index 0 keeps the batch's own order ahead of the
            // existing rows; pending messages are not touched.
            mChatList.addAll(0, messages);
        }
        notifyDataSetChanged();
    }

    /**
     * Scans pending messages from the end and marks the first one whose local id matches; the list
     * is refreshed only when something changed.
     */
    private void updateSendingStateToFail(int localMsgId)
    {
        boolean updated = false;

        if (mSendingMsgList != null && mSendingMsgList.size() > 0)
        {
            for (int i = mSendingMsgList.size() - 1; i >= 0; i--)
            {
                ChatMessage msg = mSendingMsgList.get(i);
                if (localMsgId == msg.getId())
                {
                    mSendingMsgList.get(i).setSendState(SendingState.STATE_FAIL);
                    updated = true;
                    break;
                }
            }
        }

        if (updated)
            notifyDataSetChanged();
    }

    /**
     * On success the pending message gets the success state, the server id parsed with
     * Long.valueOf (a non-numeric wordId throws NumberFormatException) and, when given, the new
     * content. It is then looked up in mChatList from the end. The scan stops at the first smaller
     * word id, so it relies on mChatList ascending by word id. Example: stored ids 10, 12, 15 and
     * confirmed id 16 stop at 15, so the pending copy stays until addNewMessageList brings id 16.
     */
    private void updateSnedingStateToSucc(int localMsgId, String wordId, String content)
    {
        boolean updated = false;

        if (mSendingMsgList != null && mSendingMsgList.size() > 0)
        {
            for (int i = mSendingMsgList.size() - 1; i >= 0; i--)
            {
                ChatMessage msg = mSendingMsgList.get(i);
                if (localMsgId == msg.getId())
                {
                    msg.setSendState(SendingState.STATE_SUCC);
                    msg.setWordId(Long.valueOf(wordId));
                    if (content != null)
                        msg.setContent(content);
                    updated = true;

                    if (mChatList != null && mChatList.size() >  0)
                    {
                        for (int j = mChatList.size() - 1; j >= 0; j--)
                        {
                            ChatMessage addedMsg = mChatList.get(j);
                            if (addedMsg.getWordId() == msg.getWordId())
                            {
                                mSendingMsgList.remove(i);
                                break;
                            }
                            else if (addedMsg.getWordId() < msg.getWordId())
                                break;
                        }
                    }
                    break;
                }
            }
        }

        if (updated)
            notifyDataSetChanged();
    }

    /**
     * Returns the head of mChatList, or null when it is null or empty; pending messages are never
     * returned.
     */
    public ChatMessage getFirstMessage()
    {
        if (mChatList == null || mChatList.isEmpty())
            return null;

        return mChatList.get(0);
    }

    /**
     * Removal goes by ChatMessage equality, tried first in the stored list and only then in the
     * pending list.
     */
    public void deleteMessage(ChatMessage message)
    {
        boolean result = mChatList != null? mChatList.remove(message) : false;
        if (!result)
            mSendingMsgList.remove(message);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount()
    {
        return 6;
    }

    /**
     * Owner "1" maps to a right-side layout and any other owner value to the left side. Example:
     * owner "1" with type "2" gives ITEM_TYPE_RGHT_VOICE (4). A null item or an unknown type falls
     * back to left text.
     */
    @Override
    public int getItemViewType(int position)
    {
        ChatMessage message = (ChatMessage)getItem(position);
        if (message == null)
            return ITEM_TYPE_LEFT_TEXT;

        if ("1".equals(message.getIsOwner()))
        {
            if ("0".equals(message.getType()))
            {
                return ITEM_TYPE_RIGHT_TEXT;
            }
            else if ("1".equals(message.getType()))
            {
                return ITEM_TYPE_RIGHT_IMAGE;
            }
            else if ("2".equals(message.getType()))
            {
                return ITEM_TYPE_RGHT_VOICE;
            }
        }
        else
        {
            if ("0".equals(message.getType()))
            {
                return ITEM_TYPE_LEFT_TEXT;
            }
            else if ("1".equals(message.getType()))
            {
                return ITEM_TYPE_LEFT_IMAGE;
            }
            else if ("2".equals(message.getType()))
            {
                return ITEM_TYPE_LEFT_VOICE;
            }
        }

        return ITEM_TYPE_LEFT_TEXT;
    }

    /**
     * Stored plus pending. Example: 5 stored and 2 pending give 7 rows, and positions 5 and 6 are
     * pending entries 0 and 1.
     */
    @Override
    public int getCount()
    {
        int localCount = mChatList != null ? mChatList.size() : 0;
        return localCount + mSendingMsgList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so nothing here relies on stable ids.
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if (mChatList != null && position < mChatList.size())
            return mChatList.get(position);

        // Shifts the position past the stored rows; an index beyond both lists yields null.
        position = position - (mChatList != null ? mChatList.size() : 0);
        if (position < mSendingMsgList.size())
            return mSendingMsgList.get(position);
        return null;
    }

    /**
     * A view is inflated only when none is recycled, so this depends on the list passing back a
     * convertView of the same view type; the ViewHolder comes from the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        if (convertView == null)
            convertView = ViewUtils.getView(mContext, type, convertView, parent);
        ViewHolder holder = (ViewHolder)convertView.getTag();

        ChatMessage message = (ChatMessage)getItem(position);

        if (message != null)
        {
            String msgDate = StringUtils.getUnnullString(message.getDate());
            Logger.d("ChatTime", "time = " + msgDate);

            // 同一分钟内的相邻消息只显示一次时间
            if (message.getWordId() != 0 && !message.isSendingMessage())
            {
                // The first row always shows its time.
                if (position == 0)
                {
                    holder.tvMsgTime.setVisibility(View.VISIBLE);
                    String showDate = DateUtil.formatTimeOfMessage(msgDate);
                    holder.tvMsgTime.setText(showDate);
                }
                else
                {
                    ChatMessage preMsg = (ChatMessage)getItem(position - 1);
                    if (preMsg != null)
                    {
                        String preMsgDate = StringUtils.getUnnullString(preMsg.getDate());
                        // Neighbouring times are compared only when both strings are exactly 19
                        // characters. The time is hidden when their first 16 characters match; if
                        // either length differs, the time is shown.
                        if (msgDate.length() == 19 && preMsgDate.length() == 19)
                        {
                            if (msgDate.substring(0, 16).equals(preMsgDate.substring(0, 16)))
                            {
                                holder.tvMsgTime.setVisibility(View.GONE);
                            }
                            else
                            {
                                holder.tvMsgTime.setVisibility(View.VISIBLE);
                                String showDate = DateUtil.formatTimeOfMessage(msgDate);
                                holder.tvMsgTime.setText(showDate);
                            }
                        }
                        else
                        {
                            holder.tvMsgTime.setVisibility(View.VISIBLE);
                            String showDate = DateUtil.formatTimeOfMessage(msgDate);
                            holder.tvMsgTime.setText(showDate);
                        }
                    }
                    else
                    {
                        // A previous position that yields no message hides the time.
                        holder.tvMsgTime.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                holder.tvMsgTime.setVisibility(View.GONE);
            }

            // The avatar is loaded for every row type; the message's avatar path is completed into
            // a full URL first.
            String avatarUrl = PhotoHelper.complete(message.getAvatarUrl());
            ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarView, mOptions);

            if (type == ITEM_TYPE_LEFT_TEXT)
            {
                holder.tvContent.setText(message.getContent());
                holder.tvUserName.setText(message.getName());

                holder.tvContent.setOnLongClickListener(mOnLongClickListener);
                // The row position is stored under key R.string.ok; the long-click and image click
                // handlers read it back and resolve the message through getItem.
                holder.tvContent.setTag(R.string.ok, position);
            }
            else if (type == ITEM_TYPE_LEFT_IMAGE)
            {
                displayLeftImage(holder, message);
                holder.maskImage.setOnLongClickListener(mOnLongClickListener);
                holder.maskImage.setTag(R.string.ok, position);
                // Only image rows get the click that opens the full-screen pager.
                holder.maskImage.setOnClickListener(mImgClickListener);
            }
            else if (type == ITEM_TYPE_LEFT_VOICE)
            {
                displayLeftAudio(holder, message);
                holder.voiceContainter.setOnLongClickListener(mOnLongClickListener);
                holder.voiceContainter.setTag(R.string.ok, position);
            }
            else if (type == ITEM_TYPE_RIGHT_TEXT)
            {
                displayRightText(holder, message);
                holder.tvContent.setOnLongClickListener(mOnLongClickListener);
                holder.tvContent.setTag(R.string.ok, position);
            }
            else if (type == ITEM_TYPE_RIGHT_IMAGE)
            {
                displayRightImage(holder, message);
                holder.maskImage.setOnLongClickListener(mOnLongClickListener);
                holder.maskImage.setTag(R.string.ok, position);
                holder.maskImage.setOnClickListener(mImgClickListener);
            }
            else if (type == ITEM_TYPE_RGHT_VOICE)
            {
                displayRightAudio(holder, message);
                holder.voiceContainter.setOnLongClickListener(mOnLongClickListener);
                holder.voiceContainter.setTag(R.string.ok, position);
            }
        }
        return convertView;
    }

    /**
     * Collects every image message, stored first and then pending, in row order. The tapped
     * message is found by identity to get its index, and stays at index 0 if it is not found.
     * Example: rows text, image A, image B (tapped), pending image C give the list A, B, C with
     * index 1.
     */
    private View.OnClickListener mImgClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Integer pos = (Integer)v.getTag(R.string.ok);
            if (pos == null)
                return;

            // 当前需要浏览的图片消息
            ChatMessage current = (ChatMessage)getItem(pos);

            // 获取所有的图片消息列表
            List<ChatMessage> mediaMsgList = new ArrayList<ChatMessage>();
            int currentIndex = 0;
            int index = 0;
            if (mChatList != null)
            {
                for (ChatMessage msg : mChatList)
                {
                    if ("1".equals(msg.getType()))
                    {
                        mediaMsgList.add(msg);
                        if (current == msg)
                            currentIndex = index;
                        index++;
                    }
                }
            }

            for (ChatMessage msg : mSendingMsgList)
            {
                if ("1".equals(msg.getType()))
                {
                    mediaMsgList.add(msg);

                    if (current == msg)
                        currentIndex = index;
                    index++;
                }
            }


            Intent mediaIntent = new Intent();
            mediaIntent.setClass(mContext, ImagePagerActivity.class);
            ImageMediaInfo[] imageMediaInfos = new ImageMediaInfo[mediaMsgList.size()];
            for (int i = 0; i < imageMediaInfos.length; i++)
            {
                ImageMediaInfo mediaInfo = new ImageMediaInfo();
                ChatMessage msg = mediaMsgList.get(i);
                // A local file is preferred; otherwise the remote address is built from content,
                // and a message with neither gets an empty ImageMediaInfo.
                if (!StringUtils.isEmpty(msg.getDownloadFile()))
                {
                    mediaInfo.setFile(msg.getDownloadFile());
                }
                else if (!StringUtils.isEmpty(msg.getContent()))
                {
                    mediaInfo.setFile(("http://photos.example" + msg.getContent()).replace("_BRE", ""));
                }
                imageMediaInfos[i] = mediaInfo;
            }
            mediaIntent.putExtra("image_media_list", imageMediaInfos);
            mediaIntent.putExtra("image_index", currentIndex);
            // The pager opens read-only, so images cannot be edited from the chat.
            mediaIntent.putExtra("editable", false);

            mContext.startActivity(mediaIntent);
        }
    };

    /**
     * Always returns true so a long press never also triggers the row's click.
     * PERMISSION_EDIT_NONE blocks every delete, and PERMISSION_EDIT_OWN blocks messages whose
     * owner flag is "0".
     */
    private OnLongClickListener mOnLongClickListener = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if (mEditPermission == EditPermissions.PERMISSION_EDIT_NONE)
                return true;

            Integer pos = (Integer) v.getTag(R.string.ok);
            if (pos != null)
            {
                final ChatMessage message = (ChatMessage)getItem(pos);
                if (message == null)
                    return true;

                if (mEditPermission == EditPermissions.PERMISSION_EDIT_OWN && "0".equals(message.getIsOwner()))
                    return true;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // A single-item dialog, so only which == 0 is handled.
                String[] items = new String[]{"删除"};
                builder.setItems(items, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == 0)
                        {
                            if (message != null)
                            {
                                // A positive word id means the server knows the message and it is
                                // deleted remotely first; otherwise only the local copy is
                                // removed.
                                if (message.getWordId() > 0)
                                    new DeleteMessageTask(message).execute();
                                else
                                {
                                    deleteMessageSucc(message);
                                }
                            }
                        }
                    }
                });
                builder.setCancelable(true);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            return true;
        }
    };

    /**
     * The picture's box is 120 dp on its longer side, with the shorter side scaled by the aspect
     * ratio. Example at density 2: 240 px, so an 800x400 image gets 240x120 and a 300x600 image
     * gets 120x240. A zero dimension logs and keeps a 240x240 square.
     */
    private void displayLeftImage(ViewHolder holder, ChatMessage message)
    {
        holder.tvUserName.setText(message.getName());

        int width = message.getPicWidth();
        int height = message.getPicHeight();
        int minWidth = (int) (120 * Constants.SCREEN_DENSITY);
        int minHeight = (int) (120 * Constants.SCREEN_DENSITY);
        int reqWidth = minWidth;
        int reqHeight = minHeight;

        if (width == 0 || height == 0)
        {
            Logger.e("Chat", "image w = 0 and h = 0");
        }
        else if (width >= height)
        {
            reqHeight = (int) (reqHeight * (height * 1.0f / width));
        }
        else
        {
            reqWidth = (int) (reqWidth * (width * 1.0f / height));
        }

        // The cast requires maskImage to sit inside a RelativeLayout in the left image layout,
        // otherwise a ClassCastException is thrown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.maskImage.getLayoutParams();
        params.width = reqWidth;
        params.height = reqHeight;
        holder.maskImage.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(PhotoHelper.complete(message.getContent()), holder.maskImage, mImageOptions);
    }

    private void displayLeftAudio(ViewHolder holder, ChatMessage message)
    {
        holder.tvUserName.setText(message.getName());
        // Duration text is the clip length followed by two single quotes.
        holder.tvLength.setText(message.getAudioLen() + "''");
        // The red dot stays visible until the read flag is "1".
        if ("1".equals(message.getIsRead()))
            holder.imgRedDot.setVisibility(View.INVISIBLE);
        else
            holder.imgRedDot.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.voiceContainter.getLayoutParams();
        // Width is (70 * len / 59 + 60) dp: 0 seconds gives 60 dp, 59 gives 130 dp and 30 gives
        // about 95.6 dp. There is no clamp, so longer clips widen beyond 130 dp.
        params.width = (int)((70f * (message.getAudioLen() / 59f) + 60f) * Constants.SCREEN_DENSITY);
        holder.voiceContainter.setLayoutParams(params);

        holder.voiceContainter.setOnClickListener(mOnAudioClickListener);
        // The message is stored as the plain tag and the holder under R.string.app_name;
        // mOnAudioClickListener reads both back.
        holder.voiceContainter.setTag(message);
        holder.voiceContainter.setTag(R.string.app_name, holder);

        // Clearing the download id tag means a recycled row no longer matches a pending download,
        // so onDownloadSucc will not auto-play into the wrong row.
        holder.imgVolume.setTag(null);
        // Recycled rows lose their animation state, so the playing message gets its animation
        // restarted here.
        if (message == mPlayingMessage)
        {
            startPlayAnimation(holder.imgVolume, message);
        }
        else
        {
            stopPlayAnimation(holder.imgVolume, message);
        }

    }

    private void displayRightText(ViewHolder holder, ChatMessage message)
    {
        holder.tvContent.setText(message.getContent());

        // Resend tags are cleared first so a recycled row never resends a message it no longer
        // shows.
        holder.imgSendingFail.setTag(null);
        holder.imgSendingFail.setTag(R.string.app_name, null);

        // Send state is shown only while the word id is 0. A confirmed message hides the state
        // area with INVISIBLE, which keeps its space in the layout.
        if (message.getWordId() == 0)
        {
            if (message.getSendState() == SendingState.STATE_SENDING)
            {
                holder.layoutSendState.setVisibility(View.VISIBLE);
                holder.pbSending.setVisibility(View.VISIBLE);
                holder.imgSendingFail.setVisibility(View.GONE);
            }
            else if (message.getSendState() == SendingState.STATE_FAIL)
            {
                holder.layoutSendState.setVisibility(View.VISIBLE);
                holder.pbSending.setVisibility(View.GONE);
                holder.imgSendingFail.setVisibility(View.VISIBLE);
                holder.imgSendingFail.setOnClickListener(mOnResendingClickListener);
                holder.imgSendingFail.setTag(message);
                holder.imgSendingFail.setTag(R.string.app_name, holder);
            }
        }
        else
        {
            holder.layoutSendState.setVisibility(View.INVISIBLE);
        }
    }

    private void displayRightImage(ViewHolder holder, ChatMessage message)
    {
        int width = message.getPicWidth();
        int height = message.getPicHeight();
        int minWidth = (int) (120 * Constants.SCREEN_DENSITY);
        int minHeight = (int) (120 * Constants.SCREEN_DENSITY);
        int reqWidth = minWidth;
        int reqHeight = minHeight;

        if (width == 0 || height == 0)
        {
            Logger.e("Chat", "image w = 0 and h = 0");
        }
        else if (width >= height)
        {
            reqHeight = (int) (reqHeight * (height * 1.0f / width));
        }
        else
        {
            reqWidth = (int) (reqWidth * (width * 1.0f / height));
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.maskImage.getLayoutParams();
        params.width = reqWidth;
        params.height = reqHeight;
        holder.maskImage.setLayoutParams(params);
        holder.maskImage.setIsSendOrNot(true);

        if (!StringUtils.isEmpty(message.getDownloadFile()))
            ImageLoader.getInstance().displayImage("file://" + message.getDownloadFile(), holder.maskImage, mImageOptions);
        else
            ImageLoader.getInstance().displayImage("http://photos.example" + message.getContent(), holder.maskImage, mImageOptions);

        holder.imgSendingFail.setTag(null);
        holder.imgSendingFail.setTag(R.string.app_name, null);

        // While sending, the image is masked and the upload progress view is attached through
        // FileUploadManager, keyed by the local id as a string and the file path. On failure the
        // mask is removed and the resend button is wired.
        if (message.getWordId() == 0)
        {
            if (message.getSendState() == SendingState.STATE_SENDING)
            {
                holder.maskImage.setDisplayMask(true);
                holder.layoutSendState.setVisibility(View.INVISIBLE);
                holder.uploadProgressView.setVisibility(View.VISIBLE);

                FileUploadManager.getInstance().updateProgress("" + message.getId(), message.getDownloadFile(), new UploadProgressAware(holder.uploadProgressView));
            }
            else if (message.getSendState() == SendingState.STATE_FAIL)
            {
                holder.maskImage.setDisplayMask(false);
                holder.layoutSendState.setVisibility(View.VISIBLE);
                holder.pbSending.setVisibility(View.GONE);
                holder.imgSendingFail.setVisibility(View.VISIBLE);
                holder.uploadProgressView.setVisibility(View.INVISIBLE);
                holder.imgSendingFail.setOnClickListener(mOnResendingClickListener);
                holder.imgSendingFail.setTag(message);
                holder.imgSendingFail.setTag(R.string.app_name, holder);
            }
        }
        else
        {
            holder.maskImage.setDisplayMask(false);
            holder.layoutSendState.setVisibility(View.INVISIBLE);
            holder.uploadProgressView.setVisibility(View.INVISIBLE);
        }
    }

    private void displayRightAudio(ViewHolder holder, ChatMessage message)
    {
        holder.tvLength.setText(message.getAudioLen() + "''");
        // The right voice layout must hold voiceContainter in a LinearLayout, unlike the left one,
        // which uses RelativeLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.voiceContainter.getLayoutParams();
        params.width = (int)((70f * (message.getAudioLen() / 59f) + 60f) * Constants.SCREEN_DENSITY);
        holder.voiceContainter.setLayoutParams(params);

        holder.imgSendingFail.setTag(null);
        holder.imgSendingFail.setTag(R.string.app_name, null);

        if (message.getWordId() == 0)
        {
            if (message.getSendState() == SendingState.STATE_SENDING)
            {
                holder.layoutSendState.setVisibility(View.VISIBLE);
                holder.pbSending.setVisibility(View.VISIBLE);
                holder.imgSendingFail.setVisibility(View.GONE);
            }
            else if (message.getSendState() == SendingState.STATE_FAIL)
            {
                holder.layoutSendState.setVisibility(View.VISIBLE);
                holder.pbSending.setVisibility(View.GONE);
                holder.imgSendingFail.setVisibility(View.VISIBLE);
                holder.imgSendingFail.setOnClickListener(mOnResendingClickListener);
                holder.imgSendingFail.setTag(message);
                holder.imgSendingFail.setTag(R.string.app_name, holder);
            }
        }
        else
        {
            holder.layoutSendState.setVisibility(View.INVISIBLE);
        }

        holder.voiceContainter.setOnClickListener(mOnAudioClickListener);
        holder.voiceContainter.setTag(message);
        holder.voiceContainter.setTag(R.string.app_name, holder);

        holder.imgVolume.setTag(null);
        if (message == mPlayingMessage)
        {
            startPlayAnimation(holder.imgVolume, message);
        }
        else
        {
            stopPlayAnimation(holder.imgVolume, message);
        }
    }

    /**
     * Checks the network before showing anything, and reads the message and holder from the tags
     * set by the display methods. After the user confirms, and only if a listener exists, it marks
     * the message as sending and switches this row's views to the sending look for its type. It
     * then passes both to onReSendingMessage. The views are changed directly, without
     * notifyDataSetChanged.
     */
    private View.OnClickListener mOnResendingClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!CommUtils.isNetworkConnected(mContext))
            {
                UiUtils.toast(mContext, false, "请检查您的手机是否联网");
                return;
            }

            final ChatMessage message = (ChatMessage)v.getTag();
            final ViewHolder holder = (ViewHolder)v.getTag(R.string.app_name);

            if (message != null)
            {
                UiUtils.buildAlertDialog(mContext, null, "重发该消息", "取消", null, "重发", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (mOnChatListener != null)
                        {
                            message.setSendState(SendingState.STATE_SENDING);
                            if ("0".equals(message.getType()))
                            {
                                holder.imgSendingFail.setVisibility(View.GONE);
                                holder.pbSending.setVisibility(View.VISIBLE);
                            }
                            else if ("1".equals(message.getType()))
                            {
                                holder.maskImage.setDisplayMask(true);
                                holder.layoutSendState.setVisibility(View.INVISIBLE);
                                holder.uploadProgressView.setVisibility(View.VISIBLE);
                            }
                            else if ("2".equals(message.getType()))
                            {
                                holder.imgSendingFail.setVisibility(View.GONE);
                                holder.pbSending.setVisibility(View.VISIBLE);
                            }
                            mOnChatListener.onReSendingMessage(message, holder);
                        }
                    }
                });
            }
        }
    };

    /**
     * True only for a non-empty path naming a file that exists.
     */
    private boolean checkAudioFileCacheExists(String downPath)
    {
        if (StringUtils.isEmpty(downPath))
            return false;

        File file = new File(downPath);
        if (file.exists())
            return true;
        return false;
    }

    /**
     * Without a cached file the clip needs the network. An unread incoming clip is marked read in
     * memory, on screen and in the database before its download starts. The row image is tagged
     * with the message id, and the download task id is the message id as a string. Only this
     * branch marks clips read. With a cached file it plays at once, and an IOException clears the
     * playing state.
     */
    private View.OnClickListener mOnAudioClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ChatMessage audioMessage = (ChatMessage)v.getTag();
            ViewHolder holder = (ViewHolder)v.getTag(R.string.app_name);
            if (audioMessage == null || holder == null)
                return;

            String downPath = audioMessage.getDownloadFile();
            if (!checkAudioFileCacheExists(downPath))
            {
                if (!CommUtils.isNetworkConnected(mContext))
                {
                    UiUtils.toast(mContext, false, "请检查您的手机是否联网");
                    return;
                }

                if ("0".equals(audioMessage.getIsOwner()) && !"1".equals(audioMessage.getIsRead()))
                {
                    audioMessage.setIsRead("1");
                    holder.imgRedDot.setVisibility(View.INVISIBLE);

                    ChatMsgDao msgDao = new ChatMsgDao(mContext);
                    msgDao.updateAudioReadState(audioMessage.getId(), "1");
                }

                mDownloadingAudioImageView = holder.imgVolume;
                mDownloadingAudioMessage = audioMessage;
                mDownloadingAudioImageView.setTag(audioMessage.getId());

                String url = PhotoHelper.complete(audioMessage.getContent());
                Logger.d("Chat", "download audio : " + url);
                DownloadManager.getInstance(mContext).downloadFile(0, audioMessage.getId() + "", url, mOnDownloadListener, null);
            }
            else
            {
                try
                {
                    startPlayAudio(audioMessage, holder.imgVolume);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    stopPlayAnimation(mPlayingImageView, mPlayingMessage);
                    mPlayingImageView = null;
                    mPlayingMessage = null;
                }
            }
        }
    };

    /**
     * Parses the task id back into the message id and saves the file path in the database; nothing
     * else happens unless a row was updated. The clip plays at once only if it is still the latest
     * requested download and its row image still carries this id. Otherwise the path is copied
     * onto the matching stored message, so the next tap plays from cache.
     */
    private OnDownloadingListener mOnDownloadListener = new OnDownloadingListener()
    {
        @Override
        public void onDownloadSucc(FileDownloadTask fileDownloadTask, File file)
        {
            Logger.d("Chat", "audio download succ...");

            ChatMsgDao dao = new ChatMsgDao(mContext);
            int chatMsgId = Integer.valueOf(fileDownloadTask.getFileDownloadInfo().getId());
            int c = dao.updateMessageDownloadFile(chatMsgId, file.getAbsolutePath());
            Logger.d("Chat", "update c = " + c);

            if (c > 0)
            {
                if (mDownloadingAudioImageView != null && mDownloadingAudioMessage != null)
                {
                    Integer id = (Integer)mDownloadingAudioImageView.getTag();
                    if (id != null && id == chatMsgId && mDownloadingAudioMessage.getId() == chatMsgId)
                    {
                        try
                        {
                            mDownloadingAudioMessage.setDownloadFile(file.getAbsolutePath());
                            startPlayAudio(mDownloadingAudioMessage, mDownloadingAudioImageView);
                            return;
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                if (mChatList != null)
                {
                    for (ChatMessage msg : mChatList)
                    {
                        if (msg.getId() == chatMsgId)
                        {
                            msg.setDownloadFile(file.getAbsolutePath());
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onDownloadFailed(FileDownloadTask fileDownloadTask, int statusCode, String errorMsg)
        {
            Logger.d("Chat", "audio download fail...");
            // Failure only shows a toast; the remembered download row and message are left as they
            // are.
            UiUtils.toast(mContext, false, "声音文件下载失败");
        }
    };

    /**
     * Tapping the clip already playing does nothing, so there is no pause or toggle. Any other
     * playing clip is stopped with its animation, then the player is reset, given the file,
     * prepared synchronously and started. reset is needed because setDataSource is only allowed on
     * a player in its idle state. Errors propagate to the caller, which clears the playing state.
     */
    private void startPlayAudio(ChatMessage audioMessage, ImageView imageView) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
    {
        if (mPlayingMessage != null && mPlayingMessage == audioMessage)
            return;

        if (mMediaPlayer == null)
            return;

        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            stopPlayAnimation(mPlayingImageView, mPlayingMessage);
            mMediaPlayer.stop();
        }

        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(audioMessage.getDownloadFile());
        mMediaPlayer.prepare();
        mMediaPlayer.start();
        // Completion clears the tracked row and message so later rebinding no longer animates
        // them.
        mMediaPlayer.setOnCompletionListener(new OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                stopPlayAnimation(mPlayingImageView, mPlayingMessage);
                mPlayingImageView = null;
                mPlayingMessage = null;
            }
        });

        mPlayingImageView = imageView;
        mPlayingMessage = audioMessage;

        startPlayAnimation(imageView, audioMessage);
    }

    /**
     * Chooses the animated drawable by owner and starts it. The cast requires left_voice and
     * right_voice to be AnimationDrawable resources. It also records the view, so rebinding the
     * playing message on a recycled row moves tracking to the new view.
     */
    private void startPlayAnimation(ImageView imageView, ChatMessage audioMessage)
    {
        if (imageView != null && audioMessage != null)
        {
            mPlayingImageView = imageView;
            if ("0".equals(audioMessage.getIsOwner()))
                imageView.setImageResource(R.drawable.left_voice);
            else
                imageView.setImageResource(R.drawable.right_voice);
            AnimationDrawable ad = (AnimationDrawable)imageView.getDrawable();
            ad.start();
        }
    }

    /**
     * Replacing the animated drawable with the static icon is what stops the frame animation from
     * showing; the icon is chosen by owner in the same way as in startPlayAnimation.
     */
    private void stopPlayAnimation(ImageView imageView, ChatMessage audioMessage)
    {
        if (imageView != null && audioMessage != null)
        {
            imageView.clearAnimation();

            if ("0".equals(audioMessage.getIsOwner()))
            {
                imageView.setImageResource(R.drawable.ico_grey_voice);
            }
            else
            {
                imageView.setImageResource(R.drawable.ico_right_voice);
            }

        }
    }

    /**
     * Safe to call with nothing playing or after release, because both the animation helper and
     * the player check for null.
     */
    private void stopPlayAudio()
    {
        stopPlayAnimation(mPlayingImageView, mPlayingMessage);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
        mPlayingMessage = null;
        mPlayingImageView = null;
    }

    /**
     * The local copy is removed from the database first, and the adapter list changes only if at
     * least one row was deleted. A SQLException leaves the lists unchanged. The toast is shown
     * before the database call.
     */
    private void deleteMessageSucc(ChatMessage message)
    {
        UiUtils.toast(mContext, false, "删除成功");
        ChatMsgDao msgDao = new ChatMsgDao(mContext);
        try
        {
            if (msgDao.delete(message) > 0)
            {
                deleteMessage(message);

                // 如果删除的是播放中的语音
                if (message == mPlayingMessage)
                    stopPlayAudio();
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Deletes one message on the server, then locally. The token is read when the task is built,
     * on the calling thread. A progress dialog covers the request, which sends the word id as a
     * string together with the message type.
     */
    class DeleteMessageTask extends AsyncTask<String, Void, BaseHttpResponse>
    {
        String token;
        ChatMessage message;
        Dialog dialog;

        public DeleteMessageTask(ChatMessage message)
        {
            this.message = message;
            this.token = DataManager.getInstance().getUserInfo().getToken();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = UiUtils.buildProgressDialog(mContext, null, "正在删除，请稍后...");
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params)
        {
            return ChatApi.deleteMsg(token, message.getWordId() + "", message.getType());
        }

        @Override
        protected void onPostExecute(BaseHttpResponse baseHttpResponse)
        {
            super.onPostExecute(baseHttpResponse);
            dialog.dismiss();

            // A null response is treated as a network error; a successful one removes the message
            // locally, and any other response shows the server's message.
            if (baseHttpResponse == null)
            {
                UiUtils.toast(mContext, false, mContext.getString(R.string.network_err_info));
            }
            else if (baseHttpResponse.isSuccessful())
            {
                deleteMessageSucc(message);
            }
            else
            {
                UiUtils.toast(mContext, false, baseHttpResponse.getMsg());
            }
        }
    }
}
