/*
 * Holds school home page data: URL, name, roles, school type, an ad, a sign flag, columns, an
 * AppSetEntry, picture and article columns, and classes. It moves between components as a
 * Parcelable and can also be serialized. Apart from the accessors, its only logic is the parcel
 * write and read, which must walk the eleven fields in one shared order.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class HomePageSchool implements Serializable, Parcelable {
    private String schoolUrl;
    private String schoolName;
    private String roles;
    private String schoolType;
    private AdInfo ad;
    private boolean sign;
    private List<ColumnInfo> columns;
    private AppSetEntry appSet;
    private PictureColumn pictureColumn;
    private ArticleColumn articleColumn;
    private List<ClassInfo> classes;

    public String getSchoolUrl() {
        return schoolUrl;
    }

    public void setSchoolUrl(String schoolUrl) {
        this.schoolUrl = schoolUrl;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnInfo> columns) {
        this.columns = columns;
    }

    public AppSetEntry getAppSet() {
        return appSet;
    }

    public void setAppSet(AppSetEntry appSet) {
        this.appSet = appSet;
    }

    public PictureColumn getPictureColumn() {
        return pictureColumn;
    }

    public void setPictureColumn(PictureColumn pictureColumn) {
        this.pictureColumn = pictureColumn;
    }

    public ArticleColumn getArticleColumn() {
        return articleColumn;
    }

    public void setArticleColumn(ArticleColumn articleColumn) {
        this.articleColumn = articleColumn;
    }

    public AdInfo getAd() {
        return ad;
    }

    public void setAd(AdInfo ad) {
        this.ad = ad;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getSchoolType() {
        return schoolType;
    }

    public void setSchoolType(String schoolType) {
        this.schoolType = schoolType;
    }

    public List<ClassInfo> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassInfo> classes) {
        this.classes = classes;
    }

    /**
     * The no-argument constructor leaves every field null or false until the setters fill them.
     */
    public HomePageSchool() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.schoolUrl);
        dest.writeString(this.schoolName);
        dest.writeString(this.roles);
        dest.writeString(this.schoolType);
        // Single nested objects go through writeParcelable, which records the object's class so
        // the object can be null. They are read back with readParcelable and that class's loader.
        dest.writeParcelable(this.ad, flags);
        // The boolean travels as a byte, 1 or 0, placed between the ad and the columns. The reader
        // treats any nonzero byte as true.
        dest.writeByte(this.sign ? (byte) 1 : (byte) 0);
        // Lists are written through writeTypedList without class names, so the reader must name
        // the element CREATOR. A null list comes back as null.
        dest.writeTypedList(this.columns);
        dest.writeParcelable(this.appSet, flags);
        dest.writeParcelable(this.pictureColumn, flags);
        dest.writeParcelable(this.articleColumn, flags);
        dest.writeTypedList(this.classes);
    }

    /**
     * Mirrors writeToParcel field for field: four strings, ad, sign byte, columns, appSet,
     * pictureColumn, articleColumn, classes. A new field must go at the same position in both
     * methods, or every later read is misaligned.
     */
    protected HomePageSchool(Parcel in) {
        this.schoolUrl = in.readString();
        this.schoolName = in.readString();
        this.roles = in.readString();
        this.schoolType = in.readString();
        this.ad = in.readParcelable(AdInfo.class.getClassLoader());
        this.sign = in.readByte() != 0;
        this.columns = in.createTypedArrayList(ColumnInfo.CREATOR);
        this.appSet = in.readParcelable(AppSetEntry.class.getClassLoader());
        this.pictureColumn = in.readParcelable(PictureColumn.class.getClassLoader());
        this.articleColumn = in.readParcelable(ArticleColumn.class.getClassLoader());
        this.classes = in.createTypedArrayList(ClassInfo.CREATOR);
    }

    public static final Parcelable.Creator<HomePageSchool> CREATOR = new Parcelable.Creator<HomePageSchool>() {
        @Override
        public HomePageSchool createFromParcel(Parcel source) {
            return new HomePageSchool(source);
        }

        @Override
        public HomePageSchool[] newArray(int size) {
            return new HomePageSchool[size];
        }
    };
}
