/*
 * Holds one school-home advertisement, an image path and its link, and moves it between components
 * by parceling or by Java serialization. CREATOR hands each parcel to the protected constructor,
 * which reads imgPath and then link.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 学校首页广告: image path and the link it opens.
 */
public class AdInfo implements Parcelable, Serializable {
    /**
     * A fixed serialVersionUID stops the runtime from deriving a new one from the class shape, so
     * editing the class does not by itself make older serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String imgPath;
    private String link;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Field order must match AdInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgPath);
        dest.writeString(this.link);
    }

    public AdInfo() {
    }

    protected AdInfo(Parcel in) {
        this.imgPath = in.readString();
        this.link = in.readString();
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel source) {
            return new AdInfo(source);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
