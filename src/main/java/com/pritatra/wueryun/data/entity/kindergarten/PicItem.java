/*
 * Describes one picture with its url, names, size, view count, praise state and comments, and can
 * be moved between components as a Parcelable or saved with Java serialization. writeToParcel
 * writes nine strings, then the isPraised int, then three more strings and finally the comment
 * list; the Parcel constructor reads back the same sequence through CREATOR. The comment list is
 * rebuilt with CommentItem's CREATOR, so parceling a PicItem also parcels each of its comments.
 * ImageMediaInfo and PictureColumn parcel PicItem inside their own data, so a change to this
 * layout changes their parcels too.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 图片信息. width and height are the original size as numeric strings; isPraised is 1 when the
 * user has praised the picture, and list holds its comments.
 */
public class PicItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String picId;
    private String picUrl;
    private String picName;
    private String picTitle;
    private String picLink;
    /**
     * specification, width and height are strings, so size arithmetic needs parsing first. For
     * example, Integer.parseInt("640") gives 640, but the same call throws on null or on
     * non-numeric text.
     */
    private String specification;
    private String width;
    private String height;
    private String browedTimes;
    /**
     * isPraised is the only int field, so it is written with writeInt, between browedTimes and
     * praiseNum.
     */
    private int isPraised;
    /**
     * praiseNum and browedTimes are counts held as text, so incrementing one means parsing it,
     * adding to it and formatting it back into a string.
     */
    private String praiseNum;
    private String praiseNickName;
    private String praiseType;
    /**
     * list holds the picture's CommentItem entries. Its element type has to stay Parcelable for
     * writeTypedList and Serializable for Java serialization of PicItem.
     */
    private List<CommentItem> list;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPicTitle() {
        return picTitle;
    }

    public void setPicTitle(String picTitle) {
        this.picTitle = picTitle;
    }

    public String getPicLink() {
        return picLink;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBrowedTimes() {
        return browedTimes;
    }

    public void setBrowedTimes(String browedTimes) {
        this.browedTimes = browedTimes;
    }

    public int getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(int isPraised) {
        this.isPraised = isPraised;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getPraiseNickName() {
        return praiseNickName;
    }

    public void setPraiseNickName(String praiseNickName) {
        this.praiseNickName = praiseNickName;
    }

    public String getPraiseType() {
        return praiseType;
    }

    public void setPraiseType(String praiseType) {
        this.praiseType = praiseType;
    }

    public List<CommentItem> getList() {
        return list;
    }

    public void setList(List<CommentItem> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match PicItem(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.picId);
        dest.writeString(this.picUrl);
        dest.writeString(this.picName);
        dest.writeString(this.picTitle);
        dest.writeString(this.picLink);
        dest.writeString(this.specification);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.browedTimes);
        dest.writeInt(this.isPraised);
        dest.writeString(this.praiseNum);
        dest.writeString(this.praiseNickName);
        dest.writeString(this.praiseType);
        // writeTypedList writes the list size and then each CommentItem in turn, or -1 when list
        // is null.
        dest.writeTypedList(this.list);
    }

    public PicItem() {
    }

    protected PicItem(Parcel in) {
        this.picId = in.readString();
        this.picUrl = in.readString();
        this.picName = in.readString();
        this.picTitle = in.readString();
        this.picLink = in.readString();
        this.specification = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.browedTimes = in.readString();
        this.isPraised = in.readInt();
        this.praiseNum = in.readString();
        this.praiseNickName = in.readString();
        this.praiseType = in.readString();
        // A size of -1 gives back null, while an empty written list comes back as an empty
        // ArrayList, so callers still need to check for null.
        this.list = in.createTypedArrayList(CommentItem.CREATOR);
    }

    public static final Creator<PicItem> CREATOR = new Creator<PicItem>() {
        @Override
        public PicItem createFromParcel(Parcel source) {
            return new PicItem(source);
        }

        @Override
        public PicItem[] newArray(int size) {
            return new PicItem[size];
        }
    };
}
