/*
 * Represents one row of a homework list (id, title, time, userName and a read flag) and makes it
 * Parcelable. writeToParcel and the Parcel constructor move the five strings in one fixed order,
 * and CREATOR is the hook Android uses to rebuild the object or an array of it.
 */
package com.pritatra.wueryun.data.entity.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作业列表项. flag "0" means not read yet.
 */
public class TaskInfo implements Parcelable
{
    private String id;
    private String title;
    private String time;
    private String userName;
    /**
     * Compared as a String; the class comment gives "0" as not read, and the class itself gives no
     * meaning to any other value.
     */
    private String flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match TaskInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeString(this.userName);
        dest.writeString(this.flag);
    }

    public TaskInfo() {
    }

    /**
     * Reads strictly in write order: time and userName are both strings, so swapping these two
     * lines would still compile and run but would show each value in the other's place.
     */
    protected TaskInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.time = in.readString();
        this.userName = in.readString();
        this.flag = in.readString();
    }

    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel source) {
            return new TaskInfo(source);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
