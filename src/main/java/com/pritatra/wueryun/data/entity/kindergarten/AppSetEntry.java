/*
 * Holds a school's home carousel setup as three fixed slots, keyed by schoolId, each slot being an
 * image path paired with a link. The slots are separate fields rather than a list, so an unset
 * slot leaves both its image and its link null. writeToParcel writes schoolId and then, for each
 * slot, the image before the link; the Parcel constructor reads back the same seven strings in the
 * same sequence.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 首页轮播设置: up to three banner images, each with its link.
 */
public class AppSetEntry implements Parcelable, Serializable {
    /**
     * Fixed version id for Java serialization; it does not change when fields are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;

    private String schoolId;
    private String imgPath1;
    private String link1;
    private String imgPath2;
    private String link2;
    private String imgPath3;
    private String link3;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getImgPath1() {
        return imgPath1;
    }

    public void setImgPath1(String imgPath1) {
        this.imgPath1 = imgPath1;
    }

    public String getLink1() {
        return link1;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getImgPath2() {
        return imgPath2;
    }

    public void setImgPath2(String imgPath2) {
        this.imgPath2 = imgPath2;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public String getImgPath3() {
        return imgPath3;
    }

    public void setImgPath3(String imgPath3) {
        this.imgPath3 = imgPath3;
    }

    public String getLink3() {
        return link3;
    }

    public void setLink3(String link3) {
        this.link3 = link3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match AppSetEntry(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.schoolId);
        dest.writeString(this.imgPath1);
        dest.writeString(this.link1);
        dest.writeString(this.imgPath2);
        dest.writeString(this.link2);
        dest.writeString(this.imgPath3);
        dest.writeString(this.link3);
    }

    public AppSetEntry() {
    }

    /**
     * There are seven readString calls, one for each write. An extra or missing read would leave
     * later slots holding a neighbour's value, for example link1 receiving imgPath2.
     */
    protected AppSetEntry(Parcel in) {
        this.schoolId = in.readString();
        this.imgPath1 = in.readString();
        this.link1 = in.readString();
        this.imgPath2 = in.readString();
        this.link2 = in.readString();
        this.imgPath3 = in.readString();
        this.link3 = in.readString();
    }

    /**
     * Parcel calls createFromParcel to build single objects and newArray to size arrays of this
     * type.
     */
    public static final Creator<AppSetEntry> CREATOR = new Creator<AppSetEntry>() {
        @Override
        public AppSetEntry createFromParcel(Parcel source) {
            return new AppSetEntry(source);
        }

        @Override
        public AppSetEntry[] newArray(int size) {
            return new AppSetEntry[size];
        }
    };
}
