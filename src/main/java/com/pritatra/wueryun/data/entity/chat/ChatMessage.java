/*
 * Stores one message of a class message board as a row of the ORMLite table chat_message. It
 * carries the same server fields as MsgListInfo, with len, width, height and headImg named
 * audioLen, picWidth, picHeight and avatarUrl. It adds classId, sendState, downloadFile and
 * isRead, which MsgListInfo lacks. isSendingMessage is the only field without @DatabaseField, so
 * it lives only in memory.
 */
package com.pritatra.wueryun.data.entity.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 班级留言板的一条消息，按班级保存在数据库中。wordId 为 0 表示尚未发送成功
 */
@DatabaseTable(tableName = "chat_message")
public class ChatMessage {

    /**
     * SQLite assigns this local row id on insert, separately from the server's wordId.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * Messages of all classes share this one table, so a per-class query must filter on this
     * column.
     */
    @DatabaseField
    private String classId;

    /**
     * 服务器消息id
     */
    @DatabaseField
    private long wordId;

    /**
     * 文本内容，或图片、语音的相对地址
     */
    @DatabaseField
    private String content;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @DatabaseField
    private String date;

    /**
     * The sender's user id.
     */
    @DatabaseField
    private String userId;

    /**
     * The sender's display name as received.
     */
    @DatabaseField
    private String name;

    /**
     * 见 MsgType
     */
    @DatabaseField
    private String type;

    /**
     * "1" 为自己发的
     */
    @DatabaseField
    private String isOwner;

    /**
     * 语音时长（秒）
     */
    @DatabaseField
    private int audioLen;

    /**
     * Image width; it stays 0 for message types that never set it.
     */
    @DatabaseField
    private int picWidth;

    /**
     * Image height; like picWidth it stays 0 unless set.
     */
    @DatabaseField
    private int picHeight;

    /**
     * The sender's avatar address.
     */
    @DatabaseField
    private String avatarUrl;

    /**
     * 见 SendingState
     */
    @DatabaseField
    private int sendState;

    /**
     * 本地文件路径
     */
    @DatabaseField
    private String downloadFile;

    /**
     * 语音是否已读，"1" 为已读
     */
    @DatabaseField
    private String isRead;

    /**
     * 本次发送中的消息，不入库
     */
    private boolean isSendingMessage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * A long, while ChatRecord keeps its startId and endId as strings, so comparing them needs a
     * conversion.
     */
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

    public int getAudioLen() {
        return audioLen;
    }

    public void setAudioLen(int audioLen) {
        this.audioLen = audioLen;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSendState() {
        return sendState;
    }

    /**
     * Takes an int code whose meanings are defined outside this class.
     */
    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getDownloadFile() {
        return downloadFile;
    }

    /**
     * Null until a local copy of the image or audio exists.
     */
    public void setDownloadFile(String downloadFile) {
        this.downloadFile = downloadFile;
    }

    public String getIsRead() {
        return isRead;
    }

    /**
     * Takes a string flag, not a boolean; anything other than "1" counts as unread.
     */
    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public boolean isSendingMessage() {
        return isSendingMessage;
    }

    public void setIsSendingMessage(boolean isSendingMessage) {
        this.isSendingMessage = isSendingMessage;
    }
}
