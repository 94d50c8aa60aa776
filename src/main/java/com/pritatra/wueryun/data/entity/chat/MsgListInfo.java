/*
 * Plain holder for one message of the message list reply, filled by fastjson through its setters
 * as an element of the words list in MsgListBody. Apart from the names len, width, height and
 * headImg, its fields match the server fields of ChatMessage. The numeric fields keep their Java
 * default of 0 when the JSON leaves them out, and the strings stay null.
 */
package com.pritatra.wueryun.data.entity.chat;

/**
 * 消息列表接口返回的一条消息
 */
public class MsgListInfo {

    /**
     * The server id of the message, read as a long.
     */
    private long wordId;
    private String content;
    /**
     * A string as the server sends it; it is not parsed here.
     */
    private String date;
    /**
     * The sender's id; isOwner, not a comparison with this field, marks the user's own messages.
     */
    private String userId;
    private String name;
    /**
     * 见 MsgType
     */
    private String type;
    /**
     * "1" 为自己发的
     */
    private String isOwner;
    /**
     * 语音时长
     */
    private int len;
    /**
     * Image width; it stays 0 for messages that are not images.
     */
    private int width;
    /**
     * Image height; it stays 0 for messages that are not images.
     */
    private int height;
    /**
     * The sender's avatar address.
     */
    private String headImg;

    public long getWordId() {
        return wordId;
    }

    public void setWordId(long wordId) {
        this.wordId = wordId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
