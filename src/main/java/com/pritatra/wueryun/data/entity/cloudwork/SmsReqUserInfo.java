/*
 * One recipient of an outgoing notice. It carries the same three values as a Node, userId, mobile
 * and subscribeUser, with the first named id.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

/**
 * 发送通知时的一个接收人，作为 recUsers 的一项序列化
 */
public class SmsReqUserInfo {

    /**
     * The recipient's user id, under the key name id.
     */
    private String id;
    private String mobile;
    /**
     * The follow flag as a string, passed on as received.
     */
    private String subscribeUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSubscribeUser() {
        return subscribeUser;
    }

    public void setSubscribeUser(String subscribeUser) {
        this.subscribeUser = subscribeUser;
    }
}
