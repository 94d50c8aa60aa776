/*
 * Represents one picture column on the school home page with its latest pictures, and can be
 * transferred as a Parcelable or by Java serialization. writeToParcel writes the int id, the name
 * and the picture list. The Parcel constructor reads them back in that order, rebuilding each
 * picture through PicItem's CREATOR, so every picture's comments come back with it.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 学校首页的图片栏目, with its latest pictures.
 */
public class PictureColumn implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private int columnId;
    private String columnName;
    private List<PicItem> picList;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public List<PicItem> getPicList() {
        return picList;
    }

    public void setPicList(List<PicItem> picList) {
        this.picList = picList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match PictureColumn(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.columnId);
        dest.writeString(this.columnName);
        // Each PicItem is written in full, comments included, so a column with many pictures makes
        // a large parcel.
        dest.writeTypedList(this.picList);
    }

    public PictureColumn() {
    }

    protected PictureColumn(Parcel in) {
        this.columnId = in.readInt();
        this.columnName = in.readString();
        // A null picList is written as size -1 and read back as null.
        this.picList = in.createTypedArrayList(PicItem.CREATOR);
    }

    public static final Creator<PictureColumn> CREATOR = new Creator<PictureColumn>() {
        @Override
        public PictureColumn createFromParcel(Parcel source) {
            return new PictureColumn(source);
        }

        @Override
        public PictureColumn[] newArray(int size) {
            return new PictureColumn[size];
        }
    };
}
