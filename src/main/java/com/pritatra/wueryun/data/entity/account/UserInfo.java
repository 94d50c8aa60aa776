/*
 * Maps the logged-in user to a row of the ORMLite table user_info. It also serves as the body type
 * of LoginResponse, so the same object is filled from the login JSON and can then be saved
 * unchanged.
 */
package com.pritatra.wueryun.data.entity.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录用户：登录接口返回的 token、角色和用户id，保存在数据库中
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo {

    /**
     * Generated on insert, so it is 0 in an object fresh from the login JSON.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * Whatever token the server last returned; this class does not check it or expire it.
     */
    @DatabaseField
    private String token;

    /**
     * 角色，数字字符串，见 UserRole
     */
    @DatabaseField
    private String role;

    /**
     * The server's user id, distinct from the local _id above.
     */
    @DatabaseField
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
