/*
 * Groups a homework's browsing summary: num and allNum as strings, together with one page of
 * TaskScanInfo records.
 */
package com.pritatra.wueryun.data.entity.task;

import java.util.List;

/**
 * 作业浏览记录: viewers so far (num), class size (allNum) and one page of records.
 */
public class TaskScanWrapper
{
    private String num;
    private String allNum;
    /**
     * Null until set; the setter stores the caller's list object itself, so later changes to that
     * list show up here too.
     */
    private List<TaskScanInfo> homeworkBrowsebList;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAllNum() {
        return allNum;
    }

    public void setAllNum(String allNum) {
        this.allNum = allNum;
    }

    public List<TaskScanInfo> getHomeworkBrowsebList() {
        return homeworkBrowsebList;
    }

    public void setHomeworkBrowsebList(List<TaskScanInfo> homeworkBrowsebList) {
        this.homeworkBrowsebList = homeworkBrowsebList;
    }

}
