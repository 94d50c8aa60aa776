/*
 * Describes a class with its id, its name and a manage flag, and can be transferred by parceling
 * or by Java serialization. writeToParcel and the CREATOR-driven constructor write and read the
 * three strings in the order classId, className, canManage.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 班级信息. canManage is "1" when the user may manage the class.
 */
public class ClassInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * classId is kept as a string, so comparisons between classes need equals rather than ==.
     */
    private String classId;
    private String className;
    /**
     * This is a plain string: only the exact text "1" carries the manage meaning, so callers
     * compare it with equals, and a null value compares false.
     */
    private String canManage;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCanManage() {
        return canManage;
    }

    public void setCanManage(String canManage) {
        this.canManage = canManage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match ClassInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classId);
        dest.writeString(this.className);
        dest.writeString(this.canManage);
    }

    public ClassInfo() {
    }

    protected ClassInfo(Parcel in) {
        this.classId = in.readString();
        this.className = in.readString();
        this.canManage = in.readString();
    }

    public static final Creator<ClassInfo> CREATOR = new Creator<ClassInfo>() {
        @Override
        public ClassInfo createFromParcel(Parcel source) {
            return new ClassInfo(source);
        }

        @Override
        public ClassInfo[] newArray(int size) {
            return new ClassInfo[size];
        }
    };
}
