/*
 * Identifies the student a record belongs to by int id and name, and is Parcelable so it can be
 * passed between Android components.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 档案所属学生.
 */
public class RecordStudentInfo implements Parcelable {
    private int userId;
    private String userName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match RecordStudentInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.userName);
    }

    public RecordStudentInfo() {
    }

    /**
     * Reads the int id and then the name, the order the writer uses; a userId that was never set
     * arrives as 0.
     */
    protected RecordStudentInfo(Parcel in) {
        this.userId = in.readInt();
        this.userName = in.readString();
    }

    /**
     * Found by the framework by name, so it must stay public, static and called CREATOR.
     */
    public static final Creator<RecordStudentInfo> CREATOR = new Creator<RecordStudentInfo>() {
        @Override
        public RecordStudentInfo createFromParcel(Parcel source) {
            return new RecordStudentInfo(source);
        }

        @Override
        public RecordStudentInfo[] newArray(int size) {
            return new RecordStudentInfo[size];
        }
    };
}
