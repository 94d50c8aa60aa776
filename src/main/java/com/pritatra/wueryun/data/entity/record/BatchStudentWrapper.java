package com.pritatra.wueryun.data.entity.record;

import java.util.List;

/**
 * Holds the userList of BatchStudentInfo entries carried as the body of BatchStudentResponse; the
 * list is null until set.
 */
public class BatchStudentWrapper {
    private List<BatchStudentInfo> userList;

    public List<BatchStudentInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<BatchStudentInfo> userList) {
        this.userList = userList;
    }
}
