/*
 * Holds one fee to be paid, with id, name and amount as strings, and moves it between Android
 * components as a Parcel whose field order is shared by writeToParcel and the Parcel constructor.
 */
package com.pritatra.wueryun.data.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待缴费用. spend is in fen.
 */
public class PaymentInfo implements Parcelable {
    private String id;
    private String payname;
    /**
     * Amount in fen as text, so 1250 means 12.50 yuan. This differs from the yuan amounts in
     * PayOrder and PayOrderInfo, so it must be divided by 100 before being shown alongside them.
     */
    private String spend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getSpend() {
        return spend;
    }

    public void setSpend(String spend) {
        this.spend = spend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match PaymentInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.payname);
        dest.writeString(this.spend);
    }

    public PaymentInfo() {
    }

    protected PaymentInfo(Parcel in) {
        this.id = in.readString();
        this.payname = in.readString();
        this.spend = in.readString();
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel source) {
            return new PaymentInfo(source);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}
