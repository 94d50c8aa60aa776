/*
 * Holds one way of sending a notice. Its three strings are fixed by the constructor, and with no
 * setters they cannot change afterwards.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

/**
 * 通知发送方式：类型码、标题和说明
 */
public class SmsTypeInfo {

    private String sendType;
    private String sendTitle;
    private String sendDesc;

    /**
     * No checks are made, so null values are kept as given.
     */
    public SmsTypeInfo(String sendType, String sendTitle, String sendDesc) {
        this.sendType = sendType;
        this.sendTitle = sendTitle;
        this.sendDesc = sendDesc;
    }

    public String getSendType() {
        return sendType;
    }

    public String getSendTitle() {
        return sendTitle;
    }

    public String getSendDesc() {
        return sendDesc;
    }
}
