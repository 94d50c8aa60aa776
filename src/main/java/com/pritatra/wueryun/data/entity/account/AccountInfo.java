/*
 * Holds an account found by phone number and can be passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor handle the two strings in the same order, and CREATOR
 * ties them together for the framework.
 */
package com.pritatra.wueryun.data.entity.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 按手机号查到的账号：userId 和账号名
 */
public class AccountInfo implements Parcelable {

    private String userId;
    private String account;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order userId, then account, must match the reads in the Parcel constructor, or the
        // two values swap.
        dest.writeString(this.userId);
        dest.writeString(this.account);
    }

    public AccountInfo() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote.
     */
    protected AccountInfo(Parcel in) {
        this.userId = in.readString();
        this.account = in.readString();
    }

    /**
     * Used by the framework to rebuild objects, and arrays of them, from a Parcel.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
