/*
 * Pairs a status flag with one PicItem and passes both between components as a Parcelable.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

public class PicItemResult implements Parcelable {
    private boolean status;
    private PicItem picture;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public PicItem getPicture() {
        return picture;
    }

    public void setPicture(PicItem picture) {
        this.picture = picture;
    }

    public PicItemResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The picture goes first and the status byte second, which is not the declaration order.
        // The parcel constructor follows this write order, not the declaration order.
        dest.writeParcelable(this.picture, flags);
        // true is written as 1 and false as 0; reading counts any nonzero byte as true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
    }

    protected PicItemResult(Parcel in) {
        this.picture = in.readParcelable(PicItem.class.getClassLoader());
        this.status = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PicItemResult> CREATOR = new Parcelable.Creator<PicItemResult>() {
        @Override
        public PicItemResult createFromParcel(Parcel source) {
            return new PicItemResult(source);
        }

        @Override
        public PicItemResult[] newArray(int size) {
            return new PicItemResult[size];
        }
    };
}
