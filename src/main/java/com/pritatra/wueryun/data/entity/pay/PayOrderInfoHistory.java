/*
 * Parcelable holder for a PayOrderInfo list kept in hpList, which is passed through a Parcel as a
 * typed list.
 */
package com.pritatra.wueryun.data.entity.pay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PayOrderInfoHistory implements Parcelable {
    private List<PayOrderInfo> hpList;

    public List<PayOrderInfo> getHpList() {
        return hpList;
    }

    public void setHpList(List<PayOrderInfo> hpList) {
        this.hpList = hpList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records the list size and then writes each element through its own
        // writeToParcel; a null list is written as a negative size.
        dest.writeTypedList(this.hpList);
    }

    public PayOrderInfoHistory() {
    }

    protected PayOrderInfoHistory(Parcel in) {
        // Uses PayOrderInfo.CREATOR to rebuild each element, and yields null when a null list was
        // written.
        this.hpList = in.createTypedArrayList(PayOrderInfo.CREATOR);
    }

    public static final Creator<PayOrderInfoHistory> CREATOR = new Creator<PayOrderInfoHistory>() {
        @Override
        public PayOrderInfoHistory createFromParcel(Parcel source) {
            return new PayOrderInfoHistory(source);
        }

        @Override
        public PayOrderInfoHistory[] newArray(int size) {
            return new PayOrderInfoHistory[size];
        }
    };
}
