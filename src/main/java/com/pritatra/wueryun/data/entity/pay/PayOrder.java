/*
 * Holds a newly created payment order so it can be passed between Android components as a Parcel.
 * All four fields are strings, written by writeToParcel and read back by the Parcel constructor in
 * the same order, and the framework reaches that constructor through CREATOR.
 */
package com.pritatra.wueryun.data.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新建的待支付订单. price is in yuan.
 */
public class PayOrder implements Parcelable {
    private String id;
    /**
     * Kept as text in yuan, so any arithmetic or unit conversion needs an explicit parse by the
     * caller.
     */
    private String price;
    private String priceName;
    private String orderNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceName() {
        return priceName;
    }

    public void setPriceName(String priceName) {
        this.priceName = priceName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match PayOrder(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.price);
        dest.writeString(this.priceName);
        dest.writeString(this.orderNum);
    }

    public PayOrder() {
    }

    /**
     * Because every field is a string, a reordering here would not fail at runtime; it would
     * silently put, say, the price into id.
     */
    protected PayOrder(Parcel in) {
        this.id = in.readString();
        this.price = in.readString();
        this.priceName = in.readString();
        this.orderNum = in.readString();
    }

    public static final Creator<PayOrder> CREATOR = new Creator<PayOrder>() {
        @Override
        public PayOrder createFromParcel(Parcel source) {
            return new PayOrder(source);
        }

        @Override
        public PayOrder[] newArray(int size) {
            return new PayOrder[size];
        }
    };
}
