/*
 * Bundles eleven string fields into a Parcelable so that instances can be passed between Android
 * components through a Parcel. Each field has a plain getter and setter. writeToParcel and the
 * Parcel constructor move all eleven fields in one fixed order, and CREATOR lets the platform
 * rebuild instances from that stream.
 */
package com.pritatra.wueryun.data.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class PayExplain implements Parcelable{
    private String explainId;
    private String address;
    private String phone;
    private String num;
    private String allPay;
    private String priceName;
    private String payName;
    private String univalent;
    private String freight;
    private String goodsName;
    private String chooseId;

    public String getExplainId() {
        return explainId;
    }

    public void setExplainId(String explainId) {
        this.explainId = explainId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAllPay() {
        return allPay;
    }

    public void setAllPay(String allPay) {
        this.allPay = allPay;
    }

    public String getPriceName() {
        return priceName;
    }

    public void setPriceName(String priceName) {
        this.priceName = priceName;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getUnivalent() {
        return univalent;
    }

    public void setUnivalent(String univalent) {
        this.univalent = univalent;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getChooseId() {
        return chooseId;
    }

    public void setChooseId(String chooseId) {
        this.chooseId = chooseId;
    }

    /**
     * Empty constructor for building an instance and then filling it through the setters; every
     * field starts out null.
     */
    public PayExplain() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents are only strings and hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order. The Parcel constructor must read them in exactly
        // this order, because a Parcel carries no field names and a mismatch would shift every
        // later value into the wrong field. Null fields are written as null strings and are read
        // back as null.
        dest.writeString(this.explainId);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.num);
        dest.writeString(this.allPay);
        dest.writeString(this.priceName);
        dest.writeString(this.payName);
        dest.writeString(this.univalent);
        dest.writeString(this.freight);
        dest.writeString(this.goodsName);
        dest.writeString(this.chooseId);
    }

    /**
     * Reads the eleven strings back in the order that writeToParcel wrote them, so adding a field
     * means adding it at the same position in both methods.
     */
    protected PayExplain(Parcel in) {
        this.explainId = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.num = in.readString();
        this.allPay = in.readString();
        this.priceName = in.readString();
        this.payName = in.readString();
        this.univalent = in.readString();
        this.freight = in.readString();
        this.goodsName = in.readString();
        this.chooseId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<PayExplain> CREATOR = new Creator<PayExplain>() {
        @Override
        public PayExplain createFromParcel(Parcel source) {
            return new PayExplain(source);
        }

        @Override
        public PayExplain[] newArray(int size) {
            return new PayExplain[size];
        }
    };
}
