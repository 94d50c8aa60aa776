/*
 * Describes a record template: an int id, a preview image path and a list of page image paths. It
 * is Parcelable, with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 档案模板: preview image and the page images.
 */
public class RecordTempletInfo implements Parcelable {
    private int id;
    private String breImagePath;
    private List<String> images;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBreImagePath() {
        return breImagePath;
    }

    public void setBreImagePath(String breImagePath) {
        this.breImagePath = breImagePath;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match RecordTempletInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.breImagePath);
        // writeStringList also records a null list, which createStringArrayList turns back into
        // null, so an absent image list survives the round trip.
        dest.writeStringList(this.images);
    }

    public RecordTempletInfo() {
    }

    protected RecordTempletInfo(Parcel in) {
        this.id = in.readInt();
        this.breImagePath = in.readString();
        // Builds a new ArrayList rather than filling an existing one, so the list here is never
        // the sender's instance.
        this.images = in.createStringArrayList();
    }

    public static final Creator<RecordTempletInfo> CREATOR = new Creator<RecordTempletInfo>() {
        @Override
        public RecordTempletInfo createFromParcel(Parcel source) {
            return new RecordTempletInfo(source);
        }

        @Override
        public RecordTempletInfo[] newArray(int size) {
            return new RecordTempletInfo[size];
        }
    };
}
