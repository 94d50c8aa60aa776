/*
 * Pairs a WechatMsg with a message name and carries both between Android components as a
 * Parcelable or through Java serialization. The parcel constructor must read the two fields in
 * exactly the order writeToParcel writes them.
 */
package com.pritatra.wueryun.data.entity.information;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WechatMsgOuter implements Parcelable, Serializable {
    private WechatMsg wechatMsg;
    private String msgName;

    public WechatMsg getWechatMsg() {
        return wechatMsg;
    }

    public void setWechatMsg(WechatMsg wechatMsg) {
        this.wechatMsg = wechatMsg;
    }

    public String getMsgName() {
        return msgName;
    }

    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested message's class along with its data, so the message
        // may be null; it is read back through WechatMsg's class loader.
        dest.writeParcelable(this.wechatMsg, flags);
        dest.writeString(this.msgName);
    }

    public WechatMsgOuter() {
    }

    protected WechatMsgOuter(Parcel in) {
        // Must mirror writeToParcel, message first and then name, or the name read would start in
        // the wrong place.
        this.wechatMsg = in.readParcelable(WechatMsg.class.getClassLoader());
        this.msgName = in.readString();
    }

    public static final Parcelable.Creator<WechatMsgOuter> CREATOR = new Parcelable.Creator<WechatMsgOuter>() {
        @Override
        public WechatMsgOuter createFromParcel(Parcel source) {
            return new WechatMsgOuter(source);
        }

        @Override
        public WechatMsgOuter[] newArray(int size) {
            return new WechatMsgOuter[size];
        }
    };
}
