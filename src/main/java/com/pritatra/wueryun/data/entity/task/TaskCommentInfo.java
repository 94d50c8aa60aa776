/*
 * Carries one homework comment as five strings (id, headImg, userName, time and the context text).
 * It only stores what a caller sets and does no parsing or checking of its own.
 */
package com.pritatra.wueryun.data.entity.task;

/**
 * 作业评论. context holds the comment text.
 */
public class TaskCommentInfo
{
    private String id;
    private String headImg;
    private String userName;
    /**
     * Kept as a String, so any formatting, comparing or sorting by time is up to the code that
     * reads it.
     */
    private String time;
    private String context;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

}
