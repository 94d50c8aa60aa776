/*
 * Describes one record book: owner, school, template id, status, creation data, image paths, and
 * text and image counts. Numbers are kept as ints; names, times and paths are kept as strings. As
 * a Parcelable it writes its eighteen fields, eleven ints and seven strings, in one fixed
 * interleaved order. The protected Parcel constructor, reached through CREATOR, reads them back in
 * that order. The empty constructor and the setters let a caller fill it field by field.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordBookInfo implements Parcelable{

    private int id;
    private int userId;
    private int schoolId;
    private int modelId;
    private String bookName;
    private int status;
    private int createId;
    private String createTime;
    private String userName;
    private String imgPath;
    private String schoolName;
    /**
     * isFull is an int rather than a boolean, so it parcels with writeInt like the other numbers.
     */
    private int isFull;
    private String subjectImgPath;
    /**
     * page is stored and parceled as a String.
     */
    private String page;
    /**
     * Four counters written as the last four ints of the parcel; they stay 0 when never set.
     */
    private int existTextNum;
    private int existImgNum;
    private int dueTxtNum;
    private int dueImgNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCreateId() {
        return createId;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getIsFull() {
        return isFull;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }

    public String getSubjectImgPath() {
        return subjectImgPath;
    }

    public void setSubjectImgPath(String subjectImgPath) {
        this.subjectImgPath = subjectImgPath;
    }

    /**
     * Int fields start at 0 and strings at null until set.
     */
    public RecordBookInfo() {
    }

    /**
     * Returns the String field typed as Object, so a caller must cast it to use it as text.
     */
    public Object getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getExistTextNum() {
        return existTextNum;
    }

    public void setExistTextNum(int existTextNum) {
        this.existTextNum = existTextNum;
    }

    public int getExistImgNum() {
        return existImgNum;
    }

    public void setExistImgNum(int existImgNum) {
        this.existImgNum = existImgNum;
    }

    public int getDueTxtNum() {
        return dueTxtNum;
    }

    public void setDueTxtNum(int dueTxtNum) {
        this.dueTxtNum = dueTxtNum;
    }

    public int getDueImgNum() {
        return dueImgNum;
    }

    public void setDueImgNum(int dueImgNum) {
        this.dueImgNum = dueImgNum;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writeInt and writeString calls is the parcel layout. Because ints and
        // strings are interleaved, the Parcel constructor must mirror it call for call. For
        // example, bookName is the fifth value and is read with readString right after four
        // readInt calls; a mismatch would misread every value that follows.
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeInt(this.schoolId);
        dest.writeInt(this.modelId);
        dest.writeString(this.bookName);
        dest.writeInt(this.status);
        dest.writeInt(this.createId);
        dest.writeString(this.createTime);
        dest.writeString(this.userName);
        dest.writeString(this.imgPath);
        dest.writeString(this.schoolName);
        dest.writeInt(this.isFull);
        dest.writeString(this.subjectImgPath);
        dest.writeString(this.page);
        dest.writeInt(this.existTextNum);
        dest.writeInt(this.existImgNum);
        dest.writeInt(this.dueTxtNum);
        dest.writeInt(this.dueImgNum);
    }

    /**
     * Reads each field with the same type and in the same position that writeToParcel used.
     */
    protected RecordBookInfo(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.schoolId = in.readInt();
        this.modelId = in.readInt();
        this.bookName = in.readString();
        this.status = in.readInt();
        this.createId = in.readInt();
        this.createTime = in.readString();
        this.userName = in.readString();
        this.imgPath = in.readString();
        this.schoolName = in.readString();
        this.isFull = in.readInt();
        this.subjectImgPath = in.readString();
        this.page = in.readString();
        this.existTextNum = in.readInt();
        this.existImgNum = in.readInt();
        this.dueTxtNum = in.readInt();
        this.dueImgNum = in.readInt();
    }

    /**
     * Android rebuilds instances through this static CREATOR: createFromParcel delegates to the
     * protected constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<RecordBookInfo> CREATOR = new Creator<RecordBookInfo>() {
        @Override
        public RecordBookInfo createFromParcel(Parcel source) {
            return new RecordBookInfo(source);
        }

        @Override
        public RecordBookInfo[] newArray(int size) {
            return new RecordBookInfo[size];
        }
    };
}
