/*
 * One candidate user in a quick-login reply that matched several users.
 */
package com.pritatra.wueryun.data.entity.account;

/**
 * 快捷登录查到多个用户时的一项
 */
public class UserList {

    /**
     * The id to use once this candidate is chosen.
     */
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
