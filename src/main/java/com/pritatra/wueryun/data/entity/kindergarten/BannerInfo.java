/*
 * Holds one home-page banner, made of the picture url and its link, and can travel as a Parcelable
 * or be Java-serialized. The Parcel constructor, reached through CREATOR, reads picUrl and then
 * picLink, mirroring writeToParcel.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 首页轮播图: image url and the link it opens.
 */
public class BannerInfo implements Parcelable, Serializable {
    /**
     * Fixed serial version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private String picUrl;
    private String picLink;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicLink() {
        return picLink;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match BannerInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.picUrl);
        dest.writeString(this.picLink);
    }

    public BannerInfo() {
    }

    /**
     * Both values come back null if they were null when written, because writeString preserves
     * null.
     */
    protected BannerInfo(Parcel in) {
        this.picUrl = in.readString();
        this.picLink = in.readString();
    }

    public static final Creator<BannerInfo> CREATOR = new Creator<BannerInfo>() {
        @Override
        public BannerInfo createFromParcel(Parcel source) {
            return new BannerInfo(source);
        }

        // newArray lets Parcel build typed arrays such as BannerInfo[].
        @Override
        public BannerInfo[] newArray(int size) {
            return new BannerInfo[size];
        }
    };
}
