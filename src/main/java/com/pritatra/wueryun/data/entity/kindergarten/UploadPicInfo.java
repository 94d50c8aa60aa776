/*
 * Describes one queued image upload, stored as a row of the upload_pic_info table through ORMLite,
 * where each annotated field without a columnName becomes a column named after the field.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 待上传图片记录. taskType 0 uploads to a column, 1 to an album; uploadState 0 is uploading and
 * 1 is failed.
 */
@DatabaseTable(tableName = "upload_pic_info")
public class UploadPicInfo {
    /**
     * The database assigns this key when a row is created, so a new record leaves it at 0 and
     * reads it back after insert; it is stored under the column _id rather than id.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    @DatabaseField
    private String columnOrAlbumId;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String file;
    /**
     * Read together with columnOrAlbumId: this code decides whether that id names a column or an
     * album, using the values in the class comment.
     */
    @DatabaseField
    private int taskType;
    @DatabaseField
    private int uploadState;
    @DatabaseField
    private String taskName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getColumnOrAlbumId() {
        return columnOrAlbumId;
    }

    public void setColumnOrAlbumId(String columnOrAlbumId) {
        this.columnOrAlbumId = columnOrAlbumId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
