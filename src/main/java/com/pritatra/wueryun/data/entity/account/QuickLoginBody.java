/*
 * Result of a quick login, filled from JSON. status decides which of userInfo or users carries the
 * answer, and the other stays unset.
 */
package com.pritatra.wueryun.data.entity.account;

import java.util.List;

/**
 * 快捷登录结果
 */
public class QuickLoginBody {

    /**
     * 0：未查到匹配用户，1：查到用户（userInfo），2：查到多个（users）
     */
    private String status;
    private UserInfo userInfo;
    /**
     * Each element offers one user id and name for the user to choose from.
     */
    private List<UserList> users;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<UserList> getUsers() {
        return users;
    }

    public void setUsers(List<UserList> users) {
        this.users = users;
    }
}
