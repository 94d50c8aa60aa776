/*
 * Carries the class home page data: roles, topic, managed class, the class and column lists, app
 * settings and a praise flag. It is Serializable, and it is Parcelable so it can move between
 * Android components: writeToParcel flattens it, and CREATOR rebuilds it through the Parcel
 * constructor. The two parcel methods must write and read the fields in the same order, or each
 * later field is read from the wrong position.
 */
package com.pritatra.wueryun.data.entity.classinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritatra.wueryun.data.entity.kindergarten.AppSetEntry;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;

import java.io.Serializable;
import java.util.List;

public class HomePageClass implements Parcelable, Serializable {

    /**
     * This is a fixed serialization version; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static final Creator<HomePageClass> CREATOR = new Creator<HomePageClass>() {
        @Override
        public HomePageClass createFromParcel(Parcel source) {
            return new HomePageClass(source);
        }

        @Override
        public HomePageClass[] newArray(int size) {
            return new HomePageClass[size];
        }
    };

    private String roles;

    private String topic;

    private String manageClass;

    private List<ClassInfo> classes;

    private List<ColumnInfo> columnList;

    private AppSetEntry appSet;

    private boolean praise;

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

    public String getManageClass() {
        return manageClass;
    }

    public void setManageClass(String manageClass) {
        this.manageClass = manageClass;
    }

    public List<ClassInfo> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassInfo> classes) {
        this.classes = classes;
    }

    public List<ColumnInfo> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<ColumnInfo> columnList) {
        this.columnList = columnList;
    }

    public AppSetEntry getAppSet() {
        return appSet;
    }

    public void setAppSet(AppSetEntry appSet) {
        this.appSet = appSet;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public HomePageClass() {
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roles);
        dest.writeString(this.topic);
        dest.writeString(this.manageClass);
        // A null list is written as a marker and read back as null by createTypedArrayList.
        dest.writeTypedList(this.classes);
        dest.writeTypedList(this.columnList);
        dest.writeParcelable(this.appSet, flags);
        // The boolean is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.praise ? (byte) 1 : (byte) 0);
    }

    protected HomePageClass(Parcel in) {
        this.roles = in.readString();
        this.topic = in.readString();
        this.manageClass = in.readString();
        this.classes = in.createTypedArrayList(ClassInfo.CREATOR);
        this.columnList = in.createTypedArrayList(ColumnInfo.CREATOR);
        // Reading with AppSetEntry's class loader lets the nested Parcelable class be found and
        // created.
        this.appSet = in.readParcelable(AppSetEntry.class.getClassLoader());
        this.praise = in.readByte() != 0;
    }
}
