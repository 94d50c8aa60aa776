/*
 * The message kind codes are strings, so compare them with equals rather than ==.
 */
package com.pritatra.wueryun.data.entity.chat;

/**
 * 消息类型
 */
public class MsgType {
    public static final String TYPE_TEXT = "0"; //文本

    public static final String TYPE_IMAGE = "1"; //图片

    public static final String TYPE_VOICE = "2"; //语音
}
