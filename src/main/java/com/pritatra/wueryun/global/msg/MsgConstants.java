/*
 * Integer event codes written to MsgInfo.code so MessageManager listeners can tell which event a
 * message carries. Listeners compare them by value, so every code must stay distinct. The values
 * are not contiguous: 5, 6, 8 and 11 are not used here.
 */
package com.pritatra.wueryun.global.msg;

public class MsgConstants {
    /**
     * Codes from here to 10 carry no description, so their meaning is fixed only by the senders
     * and listeners that use them.
     */
    public static final int CODE_FIND_PWD_SUCCESS = 1;
    public static final int CODE_GALLERY_DELETE_PHOTO = 2;
    public static final int CODE_DELETE_IMAGE = 3;
    public static final int CODE_UPLOAD_PIC_UPDATE = 4;
    public static final int CODE_PICTURE_COLUMN_DEL = 7;
    public static final int CODE_ARTICLE_EDIT_SUCC  = 9;
    public static final int CODE_CREATE_ALBUM_SUCC  = 10;

    /** 修改用户信息 */
    public static final int CODE_UPDATE_USER_INFO = 12;
    /** 修改安全信息 */
    public static final int CODE_UPDATE_SECURITY_INFO = 13;
    /** 发送文字信息完成 */
    public static final int CODE_SEND_TEXT_MSG_COMPLETE = 14;
    /** 发送图片信息完成 */
    public static final int CODE_SEND_IMAGE_MSG_COMPLETE = 15;

    /** 发送语音信息完成 */
    public static final int CODE_SEND_AUDIO_MSG_COMPLETE = 16;
    /** 跳转到私信页面 */
    public static final int CODE_JUMP_2_PRIVATE_LETTER = 17;
    /** 底部消息提示红点 */
    public static final int CODE_TAB_MSG_SHOW_REDDOT = 18;

    /** 上传照片后更新相册 */
    public static final int CODE_UPDATE_ALBUM_AFTER_UPLOAD_IMAGE = 19;
    /** 更新照片列表 */
    public static final int CODE_UPDATE_PHOTO_LIST = 20;
    /** 文章发布成功 */
    public static final int CODE_PUBLISH_ARTICLE_SUCC = 21;
    /** 任务发布成功 */
    public static final int CODE_TASK_PUBLISH_SUCC = 22;
    /** 任务编辑成功 */
    public static final int CODE_TASK_EDIT_SUCC = 23;
    /** 支付结果 */
    public static final int CODE_PAY_RESULT = 24;
    /** 标记需要跳转登录界面 */
    public static final int CODE_USER_LOGIN = 25;
    /**
     * A new code must take a value not listed in this class, for example 30, the next free number
     * after 29.
     */
    public static final int CODE_TIMELINE_CLOSE = 26;
    /** 相册中点击相片 */
    public static final int CODE_GALLERY_TAP_PHOTO = 27;
    /** 相册中更新图片 */
    public static final int CODE_GALLERY_UPDATE_PHOTO = 28;
    /** 获取到个推 ClientId */
    public static final int CODE_GETUI_GET_CLIENTID = 29;
}
