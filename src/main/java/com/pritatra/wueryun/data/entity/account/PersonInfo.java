/*
 * Maps one person's profile to a row of the ORMLite table person_info. Each annotated field is a
 * column named after the field, and the setters and getters are what ORMLite and the rest of the
 * app use to fill and read it.
 */
package com.pritatra.wueryun.data.entity.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 个人信息，按 account 保存在数据库中
 */
@DatabaseTable(tableName = "person_info")
public class PersonInfo {

    /**
     * SQLite assigns the id on insert. An object not yet saved has 0, and after create ORMLite
     * writes the new id back into this field.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * Its column name is the field name "account", so lookups such as BaseDao.queryById("account",
     * value) must use that exact string.
     */
    @DatabaseField
    private String account;

    /**
     * Kept as the string the server sends, not parsed.
     */
    @DatabaseField
    private String userType;

    @DatabaseField
    private String name;

    /**
     * "0" 为女，其他为男
     */
    @DatabaseField
    private String gender;

    /**
     * yyyy-MM-dd
     */
    @DatabaseField
    private String birthday;

    /**
     * Stored as given; this class does not resolve it against any base address.
     */
    @DatabaseField
    private String headImg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
