/*
 * Holds one student entry from a batch student list: account, status, validity, contact and
 * client-type fields, mostly kept as strings. As a Parcelable it can cross Android component
 * boundaries. writeToParcel writes every field in one fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The empty constructor
 * and the setters let a caller fill it field by field. BatchStudentWrapper carries a list of these
 * as the body of BatchStudentResponse.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 批量学生列表的封装实体
 */

public class BatchStudentInfo implements Parcelable {

    private int id;
    private String name;
    private String account;
    private String userType;
    private String status;
    /**
     * isClose, isValid, isWechatUser and isAppUser are flags stored as strings rather than
     * booleans, so they parcel through writeString and can be null.
     */
    private String isClose;
    private String validDate;
    private String isValid;
    private String schoolId;
    private String smsNumber;
    private String sex;
    private String birthday;
    private String password;
    private String securityEmail;
    private String isWechatUser;
    private String isAppUser;
    /**
     * The only boolean field; it is parceled as a single byte rather than a string.
     */
    private boolean appOrWechatUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsClose() {
        return isClose;
    }

    public void setIsClose(String isClose) {
        this.isClose = isClose;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecurityEmail() {
        return securityEmail;
    }

    public void setSecurityEmail(String securityEmail) {
        this.securityEmail = securityEmail;
    }

    public String getIsWechatUser() {
        return isWechatUser;
    }

    public void setIsWechatUser(String isWechatUser) {
        this.isWechatUser = isWechatUser;
    }

    public String getIsAppUser() {
        return isAppUser;
    }

    public void setIsAppUser(String isAppUser) {
        this.isAppUser = isAppUser;
    }

    public boolean isAppOrWechatUser() {
        return appOrWechatUser;
    }

    public void setAppOrWechatUser(boolean appOrWechatUser) {
        this.appOrWechatUser = appOrWechatUser;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of all seventeen fields with string values in single quotes; a
        // null string prints as the text null.
        return "BatchStudentInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", account='" + account + '\'' +
                ", userType='" + userType + '\'' +
                ", status='" + status + '\'' +
                ", isClose='" + isClose + '\'' +
                ", validDate='" + validDate + '\'' +
                ", isValid='" + isValid + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", smsNumber='" + smsNumber + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", password='" + password + '\'' +
                ", securityEmail='" + securityEmail + '\'' +
                ", isWechatUser='" + isWechatUser + '\'' +
                ", isAppUser='" + isAppUser + '\'' +
                ", appOrWechatUser=" + appOrWechatUser +
                '}';
    }

    /**
     * Leaves every string null, id at 0 and the flag false. It has to be declared because the
     * Parcel constructor below removes the implicit default constructor.
     */
    public BatchStudentInfo() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is the parcel layout: one int, fifteen strings, then one byte. The
        // Parcel constructor must read the same types in the same order, so adding, removing or
        // reordering a field here without the matching change there shifts every later read.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.account);
        dest.writeString(this.userType);
        dest.writeString(this.status);
        dest.writeString(this.isClose);
        dest.writeString(this.validDate);
        dest.writeString(this.isValid);
        dest.writeString(this.schoolId);
        dest.writeString(this.smsNumber);
        dest.writeString(this.sex);
        dest.writeString(this.birthday);
        dest.writeString(this.password);
        dest.writeString(this.securityEmail);
        dest.writeString(this.isWechatUser);
        dest.writeString(this.isAppUser);
        // true is written as byte 1 and false as byte 0.
        dest.writeByte(this.appOrWechatUser ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an instance by reading the fields in exactly the order writeToParcel wrote them.
     */
    protected BatchStudentInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.account = in.readString();
        this.userType = in.readString();
        this.status = in.readString();
        this.isClose = in.readString();
        this.validDate = in.readString();
        this.isValid = in.readString();
        this.schoolId = in.readString();
        this.smsNumber = in.readString();
        this.sex = in.readString();
        this.birthday = in.readString();
        this.password = in.readString();
        this.securityEmail = in.readString();
        this.isWechatUser = in.readString();
        this.isAppUser = in.readString();
        // Any nonzero byte reads back as true, so the 1 and 0 written above round-trip exactly.
        this.appOrWechatUser = in.readByte() != 0;
    }

    /**
     * Android rebuilds instances through this static CREATOR: createFromParcel delegates to the
     * protected constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<BatchStudentInfo> CREATOR = new Parcelable.Creator<BatchStudentInfo>() {
        @Override
        public BatchStudentInfo createFromParcel(Parcel source) {
            return new BatchStudentInfo(source);
        }

        @Override
        public BatchStudentInfo[] newArray(int size) {
            return new BatchStudentInfo[size];
        }
    };
}
