/*
 * Describes one class photo album. It can travel in two ways: as an Android Parcel through
 * writeToParcel, the Parcel constructor and CREATOR, or through Java serialization for caching.
 * The five fields are written and read in the same order on the Parcel path, and serialVersionUID
 * keeps cached copies readable as long as it stays unchanged.
 */
package com.pritatra.wueryun.data.entity.classinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 班级相册：传给相册详情页，也由 DataSerializationManager 缓存
 */
public class AlbumInfo implements Parcelable, Serializable {

    /**
     * Kept fixed so that objects cached earlier still deserialize. Changing the value makes
     * reading old caches fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String albumId;
    private String albumName;
    /**
     * 封面图片地址
     */
    private String pic;
    /**
     * The number of pictures as reported, kept as an int.
     */
    private int picNum;
    /**
     * "0" 为用户相册，其他为系统相册
     */
    private String isSys;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public String getIsSys() {
        return isSys;
    }

    public void setIsSys(String isSys) {
        this.isSys = isSys;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order albumId, albumName, pic, picNum, isSys must match the Parcel constructor
        // exactly. A moved writeInt would make every later read take the wrong value.
        dest.writeString(this.albumId);
        dest.writeString(this.albumName);
        dest.writeString(this.pic);
        dest.writeInt(this.picNum);
        dest.writeString(this.isSys);
    }

    public AlbumInfo() {
    }

    /**
     * Reads in the same order as writeToParcel.
     */
    protected AlbumInfo(Parcel in) {
        this.albumId = in.readString();
        this.albumName = in.readString();
        this.pic = in.readString();
        this.picNum = in.readInt();
        this.isSys = in.readString();
    }

    /**
     * Used by the framework to rebuild objects, and arrays of them, from a Parcel.
     */
    public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {
        @Override
        public AlbumInfo createFromParcel(Parcel source) {
            return new AlbumInfo(source);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };
}
