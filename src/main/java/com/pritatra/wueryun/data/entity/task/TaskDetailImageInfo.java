/*
 * Holds one homework image (id, imgName, path) and lets it travel in an Intent or Bundle as a
 * Parcelable. writeToParcel writes the three strings, the Parcel constructor reads them back in
 * the same order, and CREATOR lets Android rebuild single objects and arrays.
 */
package com.pritatra.wueryun.data.entity.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作业图片. path is relative to the image host.
 */
public class TaskDetailImageInfo implements Parcelable
{
    private String id;
    private String imgName;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 0 tells Android the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match TaskDetailImageInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.imgName);
        dest.writeString(this.path);
    }

    public TaskDetailImageInfo() {
    }

    /**
     * Reads must follow the write order exactly, since a Parcel stores values without field names;
     * swapping two reads would silently put imgName into path, for example.
     */
    protected TaskDetailImageInfo(Parcel in) {
        this.id = in.readString();
        this.imgName = in.readString();
        this.path = in.readString();
    }

    /**
     * Android looks up this public static field when unparceling; TaskDetailInfo's
     * createTypedArrayList uses it to rebuild each image in its list.
     */
    public static final Creator<TaskDetailImageInfo> CREATOR = new Creator<TaskDetailImageInfo>() {
        @Override
        public TaskDetailImageInfo createFromParcel(Parcel source) {
            return new TaskDetailImageInfo(source);
        }

        @Override
        public TaskDetailImageInfo[] newArray(int size) {
            return new TaskDetailImageInfo[size];
        }
    };
}
