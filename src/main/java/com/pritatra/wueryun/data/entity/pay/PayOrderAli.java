/*
 * Parcelable holder for two strings, appId and strCode, so that they can be passed through a
 * Parcel. The write method and the read constructor must keep the same field order.
 */
package com.pritatra.wueryun.data.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class PayOrderAli implements Parcelable {
    private String appId;
    private String strCode;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStrCode() {
        return strCode;
    }

    public void setStrCode(String strCode) {
        this.strCode = strCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes appId first and then strCode; the Parcel constructor reads them back in this same
        // order.
        dest.writeString(this.appId);
        dest.writeString(this.strCode);
    }

    public PayOrderAli() {
    }

    protected PayOrderAli(Parcel in) {
        this.appId = in.readString();
        this.strCode = in.readString();
    }

    /**
     * Static CREATOR that Android looks up to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PayOrderAli> CREATOR = new Creator<PayOrderAli>() {
        @Override
        public PayOrderAli createFromParcel(Parcel source) {
            return new PayOrderAli(source);
        }

        @Override
        public PayOrderAli[] newArray(int size) {
            return new PayOrderAli[size];
        }
    };
}
