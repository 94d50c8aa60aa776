/*
 * Holds the head part of a server reply, filled by the JSON parser through its setters.
 */
package com.pritatra.wueryun.data.entity;

/**
 * 响应头：succFlag 为 "0" 表示成功，retMsg 为提示信息
 */
public class ResponseHead {
    private String succFlag;
    private String retMsg;

    public String getSuccFlag() {
        return succFlag;
    }

    public void setSuccFlag(String succFlag) {
        this.succFlag = succFlag;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
