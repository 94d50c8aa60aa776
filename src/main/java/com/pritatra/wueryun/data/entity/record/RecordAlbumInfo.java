/*
 * Describes one class album that can be picked, an int id plus a name, and makes it Parcelable so
 * it can be handed between Android components.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 印记可选的班级相册.
 */
public class RecordAlbumInfo implements Parcelable {
    private int albumId;
    private String albumName;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match RecordAlbumInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.albumId);
        dest.writeString(this.albumName);
    }

    public RecordAlbumInfo() {
    }

    /**
     * Reads the int before the string, matching the writer; reversing the order here alone would
     * interpret the id bytes as string data and corrupt both fields.
     */
    protected RecordAlbumInfo(Parcel in) {
        this.albumId = in.readInt();
        this.albumName = in.readString();
    }

    /**
     * Must remain the public static CREATOR field for the framework to find it.
     */
    public static final Creator<RecordAlbumInfo> CREATOR = new Creator<RecordAlbumInfo>() {
        @Override
        public RecordAlbumInfo createFromParcel(Parcel source) {
            return new RecordAlbumInfo(source);
        }

        @Override
        public RecordAlbumInfo[] newArray(int size) {
            return new RecordAlbumInfo[size];
        }
    };
}
