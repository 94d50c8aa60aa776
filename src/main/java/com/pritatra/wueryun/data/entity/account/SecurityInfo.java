/*
 * Maps an account's security settings to a row of the ORMLite table security_info. There is one
 * column per annotated field, named after the field.
 */
package com.pritatra.wueryun.data.entity.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 账号安全信息：绑定手机、邮箱、密码
 */
@DatabaseTable(tableName = "security_info")
public class SecurityInfo {

    /**
     * SQLite assigns the id on insert. It stays 0 until the object has been created, and ORMLite
     * writes it back after create.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * The column name is "smsMobile", the field name, which is what column-based queries must use.
     */
    @DatabaseField
    private String smsMobile;

    @DatabaseField
    private String email;

    /**
     * Stored as whatever string is set.
     */
    @DatabaseField
    private String password;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSmsMobile() {
        return smsMobile;
    }

    public void setSmsMobile(String smsMobile) {
        this.smsMobile = smsMobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
