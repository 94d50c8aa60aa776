/*
 * Holds one order record, with buyer contact details, amounts and status all as strings, and lets
 * it travel between Android components as a Parcel. writeToParcel emits the twelve fields in
 * declaration order, and the Parcel constructor reads them back in that same order. CREATOR is the
 * entry point the framework uses to rebuild the object.
 */
package com.pritatra.wueryun.data.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单记录. Amounts are in yuan; type "0" unpaid, "1" paid, "2" shipped, "3" closed.
 */
public class PayOrderInfo implements Parcelable {
    private String id;
    private String priceName;
    private String userName;
    private String phone;
    private String address;
    private String orderNum;
    private String payTime;
    /**
     * Like every amount below, num is text; nothing in this class parses it or checks the amounts
     * against one another.
     */
    private String num;
    private String univalent;
    private String price;
    private String freight;
    /**
     * Status code compared as text against the values in the class comment; an unknown code is
     * stored unchanged because no validation happens here.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPriceName() {
        return priceName;
    }

    public void setPriceName(String priceName) {
        this.priceName = priceName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnivalent() {
        return univalent;
    }

    public void setUnivalent(String univalent) {
        this.univalent = univalent;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match PayOrderInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are allowed: writeString records a null marker and readString returns null on the
        // other side.
        dest.writeString(this.id);
        dest.writeString(this.priceName);
        dest.writeString(this.userName);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.orderNum);
        dest.writeString(this.payTime);
        dest.writeString(this.num);
        dest.writeString(this.univalent);
        dest.writeString(this.price);
        dest.writeString(this.freight);
        dest.writeString(this.type);
    }

    public PayOrderInfo() {
    }

    /**
     * Reads twelve strings in the writer's order. Since all share one type, any mismatch goes
     * unnoticed and shifts values; for example, address would land in phone if those two reads
     * were swapped here only.
     */
    protected PayOrderInfo(Parcel in) {
        this.id = in.readString();
        this.priceName = in.readString();
        this.userName = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.orderNum = in.readString();
        this.payTime = in.readString();
        this.num = in.readString();
        this.univalent = in.readString();
        this.price = in.readString();
        this.freight = in.readString();
        this.type = in.readString();
    }

    /**
     * Looked up by the Android framework through reflection, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
        @Override
        public PayOrderInfo createFromParcel(Parcel source) {
            return new PayOrderInfo(source);
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }
    };
}
