/*
 * Holds a school's home page data: name, roles, banner pictures, columns, classes, topic, school
 * type and manageClass. Besides plain accessors, it finds a column by its code, and
 * getColumnIdByCode builds on that search to return the column's id or an empty string. It is
 * Parcelable and Serializable, and the parcel constructor reads the eight fields in write order.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritatra.wueryun.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class HomePageInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String schName;
    private String roles;
    private List<BannerInfo> pictures;
    private List<ColumnInfo> columns;
    private List<ClassInfo> classes;
    private String topic;
    private String schoolType;
    private String manageClass;

    /**
     * 根据栏目code获取栏目信息
     */
    public ColumnInfo getColumInfoByCode(String code) {
        // A null column list means no match. The loop returns the first column whose code equals
        // the argument, so when codes repeat the earliest entry wins. code must not be null,
        // because equals is called on it.
        if (columns != null) {
            for (ColumnInfo info : columns) {
                if (code.equals(info.getColumnCode())) {
                    return info;
                }
            }
        }
        // Also reached when the list is empty or no code matches.
        return null;
    }

    /**
     * 根据栏目code获取栏目id
     */
    public String getColumnIdByCode(String code) {
        // Delegates the search to getColumInfoByCode, so the same null-list, first-match and
        // non-null code rules apply here.
        ColumnInfo info = getColumInfoByCode(code);
        if (info != null) {
            // The id is passed through StringUtils.getUnnullString before it is returned.
            return StringUtils.getUnnullString(info.getColumnId());
        }
        // When no column matches, the result is an empty string rather than null.
        return "";
    }

    public String getSchName() {
        return schName;
    }

    public void setSchName(String schName) {
        this.schName = schName;
    }

    public List<ClassInfo> getClasses() {
        return classes;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnInfo> columns) {
        this.columns = columns;
    }

    public void setClasses(List<ClassInfo> classes) {
        this.classes = classes;
    }

    public List<BannerInfo> getPictures() {
        return pictures;
    }

    public void setPictures(List<BannerInfo> pictures) {
        this.pictures = pictures;
    }


    public String getRoles() {
        return roles;
    }


    public void setRoles(String roles) {
        this.roles = roles;
    }


    public String getTopic() {
        return topic;
    }


    public void setTopic(String topic) {
        this.topic = topic;
    }


    public String getSchoolType() {
        return schoolType;
    }


    public void setSchoolType(String schoolType) {
        this.schoolType = schoolType;
    }


    public String getManageClass() {
        return manageClass;
    }


    public void setManageClass(String manageClass) {
        this.manageClass = manageClass;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.schName);
        dest.writeString(this.roles);
        // The three lists are written with writeTypedList and read with createTypedArrayList using
        // each element type's CREATOR. A null list comes back as null.
        dest.writeTypedList(this.pictures);
        dest.writeTypedList(this.columns);
        dest.writeTypedList(this.classes);
        dest.writeString(this.topic);
        dest.writeString(this.schoolType);
        dest.writeString(this.manageClass);
    }

    public HomePageInfo() {
    }

    /**
     * Reads the fields in exactly the write order; swapping any two would shift every later read.
     */
    protected HomePageInfo(Parcel in) {
        this.schName = in.readString();
        this.roles = in.readString();
        this.pictures = in.createTypedArrayList(BannerInfo.CREATOR);
        this.columns = in.createTypedArrayList(ColumnInfo.CREATOR);
        this.classes = in.createTypedArrayList(ClassInfo.CREATOR);
        this.topic = in.readString();
        this.schoolType = in.readString();
        this.manageClass = in.readString();
    }

    public static final Parcelable.Creator<HomePageInfo> CREATOR = new Parcelable.Creator<HomePageInfo>() {
        @Override
        public HomePageInfo createFromParcel(Parcel source) {
            return new HomePageInfo(source);
        }

        @Override
        public HomePageInfo[] newArray(int size) {
            return new HomePageInfo[size];
        }
    };
}
