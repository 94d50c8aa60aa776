/*
 * Integer codes for a message's sending state: sending is 0, failed is 1 and succeeded is 2.
 */
package com.pritatra.wueryun.data.entity.chat;

/**
 * 发送状态
 */
public class SendingState {
    public static int STATE_SENDING = 0; //发送中

    public static int STATE_FAIL = 1; //发送失败

    public static int STATE_SUCC = 2; //发送成功
}
