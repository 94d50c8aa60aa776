/*
 * Carries an account query result: a result string, a list of AccountInfo users and a valid code,
 * all null until set.
 */
package com.pritatra.wueryun.data.entity.account;

import java.util.List;

public class QueryAccountInfo {

    private String result;
    private List<AccountInfo> users;
    private String validCode;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<AccountInfo> getUsers() {
        return users;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show here.
     */
    public void setUsers(List<AccountInfo> users) {
        this.users = users;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }
}
