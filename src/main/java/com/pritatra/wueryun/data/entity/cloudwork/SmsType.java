/*
 * Wraps one showSendType string and makes it Parcelable so it can pass between Android components;
 * writeToParcel and the Parcel constructor handle exactly this one field.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsType implements Parcelable {

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray only allocates
     * an empty array.
     */
    public static final Creator<SmsType> CREATOR = new Creator<SmsType>() {
        @Override
        public SmsType createFromParcel(Parcel source) {
            return new SmsType(source);
        }

        @Override
        public SmsType[] newArray(int size) {
            return new SmsType[size];
        }
    };

    private String showSendType;

    public String getShowSendType() {
        return showSendType;
    }

    public void setShowSendType(String showSendType) {
        this.showSendType = showSendType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as null and read back as null.
        dest.writeString(this.showSendType);
    }

    public SmsType() {
    }

    protected SmsType(Parcel in) {
        this.showSendType = in.readString();
    }
}
