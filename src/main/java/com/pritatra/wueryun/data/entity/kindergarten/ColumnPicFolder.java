/*
 * Groups a list of PicItem pictures under one date string, and can be passed in parcels or
 * serialized. Parceling writes the date and then the list, and the parcel constructor reads them
 * back in that same order.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ColumnPicFolder implements Parcelable, Serializable {

    /**
     * A fixed version id keeps serialized copies readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String picDate;
    private List<PicItem> pictures;

    public String getPicDate() {
        return picDate;
    }

    public void setPicDate(String picDate) {
        this.picDate = picDate;
    }

    public List<PicItem> getPictures() {
        return pictures;
    }

    public void setPictures(List<PicItem> pictures) {
        this.pictures = pictures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.picDate);
        // The list is written without element class names, so the reader must supply
        // PicItem.CREATOR. A null list is written as a marker and comes back as null, not as an
        // empty list.
        dest.writeTypedList(this.pictures);
    }

    public ColumnPicFolder() {
    }

    protected ColumnPicFolder(Parcel in) {
        this.picDate = in.readString();
        this.pictures = in.createTypedArrayList(PicItem.CREATOR);
    }

    public static final Parcelable.Creator<ColumnPicFolder> CREATOR = new Parcelable.Creator<ColumnPicFolder>() {
        @Override
        public ColumnPicFolder createFromParcel(Parcel source) {
            return new ColumnPicFolder(source);
        }

        @Override
        public ColumnPicFolder[] newArray(int size) {
            return new ColumnPicFolder[size];
        }
    };
}
