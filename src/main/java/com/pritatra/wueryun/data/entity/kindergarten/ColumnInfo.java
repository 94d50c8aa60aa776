/*
 * Describes one school column: its identity, display name, code, style, icon and the current
 * user's rights. It moves between components as a Parcelable or a Serializable. writeToParcel
 * writes six strings and then praise as a single byte, and the Parcel constructor reads them back
 * in the same sequence through CREATOR. Any string field that was null before a round trip is
 * still null after it.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 栏目信息. columnStyle "1" is an article column, "2" a picture column; praise tells whether
 * pictures may be commented on.
 */
public class ColumnInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String columnId;
    private String columnName;
    private String columnCode;
    /**
     * columnStyle is text, so style checks compare it against "1" or "2" with equals; any other
     * value, null included, matches neither style.
     */
    private String columnStyle;
    private String iconPath;
    private String canManage;
    /**
     * praise defaults to false when it is never set.
     */
    private boolean praise;

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnCode() {
        return columnCode;
    }

    public void setColumnCode(String columnCode) {
        this.columnCode = columnCode;
    }

    public String getColumnStyle() {
        return columnStyle;
    }

    public void setColumnStyle(String columnStyle) {
        this.columnStyle = columnStyle;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getCanManage() {
        return canManage;
    }

    public void setCanManage(String canManage) {
        this.canManage = canManage;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match ColumnInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.columnId);
        dest.writeString(this.columnName);
        dest.writeString(this.columnCode);
        dest.writeString(this.columnStyle);
        dest.writeString(this.iconPath);
        dest.writeString(this.canManage);
        // The boolean is written as one byte, 1 for true and 0 for false, because this code uses
        // writeByte rather than a boolean write.
        dest.writeByte(this.praise ? (byte) 1 : (byte) 0);
    }

    public ColumnInfo() {
    }

    protected ColumnInfo(Parcel in) {
        this.columnId = in.readString();
        this.columnName = in.readString();
        this.columnCode = in.readString();
        this.columnStyle = in.readString();
        this.iconPath = in.readString();
        this.canManage = in.readString();
        // Any nonzero byte reads as true, so only a written 0 restores false; for example, a
        // written 1 gives true.
        this.praise = in.readByte() != 0;
    }

    public static final Creator<ColumnInfo> CREATOR = new Creator<ColumnInfo>() {
        @Override
        public ColumnInfo createFromParcel(Parcel source) {
            return new ColumnInfo(source);
        }

        @Override
        public ColumnInfo[] newArray(int size) {
            return new ColumnInfo[size];
        }
    };
}
