/*
 * Carries one homework's detail (id, title, body text, origin flag, comment count and a list of
 * images) and makes it Parcelable so it can be passed between screens. writeToParcel writes five
 * strings and then the image list as a typed list. The Parcel constructor reads them back in that
 * same sequence and hands each image to TaskDetailImageInfo.CREATOR, so the two classes must stay
 * in step.
 */
package com.pritatra.wueryun.data.entity.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 作业详情. context is the body; isFrom "0" means published from the PC side, "1" from the phone.
 */
public class TaskDetailInfo implements Parcelable
{
    private String id;
    private String title;
    private String context;
    private String isFrom;
    /**
     * A String, so callers must parse it before doing any arithmetic on the count.
     */
    private String commentNum;
    private List<TaskDetailImageInfo> imgList;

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

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getIsFrom() {
        return isFrom;
    }

    public void setIsFrom(String isFrom) {
        this.isFrom = isFrom;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public List<TaskDetailImageInfo> getImgList() {
        return imgList;
    }

    public void setImgList(List<TaskDetailImageInfo> imgList) {
        this.imgList = imgList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match TaskDetailInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.context);
        dest.writeString(this.isFrom);
        dest.writeString(this.commentNum);
        // writeTypedList writes a count first (-1 for null) and then each image through its own
        // writeToParcel, so a null imgList comes back as null rather than as an empty list.
        dest.writeTypedList(this.imgList);
    }

    public TaskDetailInfo() {
    }

    protected TaskDetailInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.context = in.readString();
        this.isFrom = in.readString();
        this.commentNum = in.readString();
        // Must stay last to mirror writeToParcel; reading the list any earlier would misalign
        // every string read after it.
        this.imgList = in.createTypedArrayList(TaskDetailImageInfo.CREATOR);
    }

    public static final Creator<TaskDetailInfo> CREATOR = new Creator<TaskDetailInfo>() {
        @Override
        public TaskDetailInfo createFromParcel(Parcel source) {
            return new TaskDetailInfo(source);
        }

        @Override
        public TaskDetailInfo[] newArray(int size) {
            return new TaskDetailInfo[size];
        }
    };
}
