/*
 * Builds or reuses the row view for one chat message, choosing one of six layouts by type: 0 to 2
 * are left-side text, voice and image rows, and 3 to 5 are right-side text, voice and image rows.
 * Each newly inflated row carries a ViewHolder as its tag, so callers can fetch its child views
 * with getTag instead of repeating findViewById.
 */
package com.pritatra.wueryun.ui.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.view.CircleAvatarView;
import com.pritatra.wueryun.view.chat.EmojiTextView;
import com.pritatra.wueryun.view.chat.MaskImage;
import com.pritatra.wueryun.view.chat.UploadProgressView;

public class ViewUtils {
    /**
     * A non-null reuse is returned unchanged, so callers should pass only a view built here for
     * the same type, or its holder will lack the views that type needs. A null reuse inflates the
     * layout for type, which must be 0 to 5; any other value leaves convertView null when the
     * shared lookups below run.
     */
    public static View getView(Context context, int type, View reuse, ViewGroup parent) {
        View convertView = reuse;
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewHolder viewHolder = new ViewHolder();
            switch(type){
                // Left text row: sender name and emoji text, with every other holder field left
                // null.
                case 0:
                {
                    convertView = inflater.inflate(R.layout.chat_msg_left_text, null);
                    viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.TextView_Chat_UserName);
                    viewHolder.tvContent = (EmojiTextView) convertView.findViewById(R.id.EmojiTextView_Chat_Text_Content);
                    break;
                }
                // Left voice row: name, the ImageView_Chat_Voice_State image kept as imgRedDot,
                // volume icon, length text and container; the right voice row has no such state
                // image.
                case 1:
                {
                    convertView = inflater.inflate(R.layout.chat_msg_left_voice, null);
                    viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.TextView_Chat_UserName);
                    viewHolder.imgRedDot = (ImageView) convertView.findViewById(R.id.ImageView_Chat_Voice_State);
                    viewHolder.imgVolume = (ImageView) convertView.findViewById(R.id.ImageView_Chat_Voice_Volume);
                    viewHolder.tvLength = (TextView) convertView.findViewById(R.id.TextView_Chat_Voice_Length);
                    viewHolder.voiceContainter = convertView.findViewById(R.id.LinearLayout_Chat_Voice_Container);
                    break;
                }
                // Left image row: sender name plus the masked image.
                case 2:
                {
                    convertView = inflater.inflate(R.layout.chat_msg_left_image, null);
                    viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.TextView_Chat_UserName);
                    viewHolder.maskImage = (MaskImage) convertView.findViewById(R.id.MaskImage_Chat_Image);
                    break;
                }
                case 3:
                {
                    // Right-side rows have no user name view; instead they hold the send-state
                    // layout with its progress bar and failure icon.
                    convertView = inflater.inflate(R.layout.chat_msg_right_text, null);
                    viewHolder.tvContent = (EmojiTextView) convertView.findViewById(R.id.EmojiTextView_Chat_Text_Content);
                    viewHolder.layoutSendState = convertView.findViewById(R.id.RelativeLayout_Chat_Msg_State);
                    viewHolder.pbSending = (ProgressBar) convertView.findViewById(R.id.ProgressBar_Chat_Msg_State);
                    viewHolder.imgSendingFail = (ImageView) convertView.findViewById(R.id.ImageView_Chat_Msg_State);
                    break;
                }
                case 4:{
                    convertView = inflater.inflate(R.layout.chat_msg_right_voice, null);
                    viewHolder.layoutSendState = convertView.findViewById(R.id.RelativeLayout_Chat_Msg_State);
                    viewHolder.pbSending = (ProgressBar) convertView.findViewById(R.id.ProgressBar_Chat_Msg_State);
                    viewHolder.imgSendingFail = (ImageView) convertView.findViewById(R.id.ImageView_Chat_Msg_State);
                    viewHolder.imgVolume = (ImageView) convertView.findViewById(R.id.ImageView_Chat_Voice_Volume);
                    viewHolder.tvLength = (TextView) convertView.findViewById(R.id.TextView_Chat_Voice_Length);
                    viewHolder.voiceContainter = convertView.findViewById(R.id.LinearLayout_Chat_Voice_Container);
                    break;
                }
                // Only this right image row fills uploadProgressView; it stays null for every
                // other type.
                case 5:{
                    convertView = inflater.inflate(R.layout.chat_msg_right_image, null);
                    viewHolder.layoutSendState = convertView.findViewById(R.id.RelativeLayout_Chat_Msg_State);
                    viewHolder.pbSending = (ProgressBar) convertView.findViewById(R.id.ProgressBar_Chat_Msg_State);
                    viewHolder.imgSendingFail = (ImageView) convertView.findViewById(R.id.ImageView_Chat_Msg_State);
                    viewHolder.maskImage = (MaskImage) convertView.findViewById(R.id.MaskImage_Chat_Image);
                    viewHolder.uploadProgressView = (UploadProgressView) convertView.findViewById(R.id.UploadProgressView_Chat_Image);
                    break;
                }
            }
            // Every layout is searched for a time label and an avatar; a layout without one of
            // these ids leaves that field null.
            viewHolder.tvMsgTime = (TextView) convertView.findViewById(R.id.TextView_Chat_Msg_Time);
            viewHolder.avatarView = (CircleAvatarView) convertView.findViewById(R.id.CircleAvatarView_Chat_Avatar);
            // The tag is how a reused view later hands its cached children back to the caller.
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    /**
     * Which fields are non-null depends on the type the row was inflated for: for example
     * tvUserName is set only for types 0 to 2, and layoutSendState and pbSending only for types 3
     * to 5.
     */
    public static class ViewHolder {
        public TextView tvUserName;
        public ImageView imgRedDot;
        public EmojiTextView tvContent;
        public MaskImage maskImage;
        public TextView tvMsgTime;
        public CircleAvatarView avatarView;
        public View layoutSendState;
        public ProgressBar pbSending;
        public ImageView imgSendingFail;
        public TextView tvLength;
        public ImageView imgVolume;
        public View voiceContainter;
        public UploadProgressView uploadProgressView;
    }
}
