/*
 * Carries one entry of the message feed as plain string fields with getters and setters and no
 * logic of its own. Every value, including type and the time text, is kept as received and must be
 * compared or parsed by the caller.
 */
package com.pritatra.wueryun.data.entity.message;

/**
 * 消息动态的一条。type："2" 相册，"3"、"4" 班级文章，"5" 邀请
 */
public class MessageInfo {
    private String msgId;
    /**
     * Compared as text, so a check must use the quoted codes such as "2", not the number 2.
     */
    private String type;
    private String cont;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String time;
    private String classId;
    /**
     * A string rather than a boolean, so any test of it is a text comparison done by the caller.
     */
    private String canManage;
    private String albumId;
    private String name;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCanManage() {
        return canManage;
    }

    public void setCanManage(String canManage) {
        this.canManage = canManage;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
