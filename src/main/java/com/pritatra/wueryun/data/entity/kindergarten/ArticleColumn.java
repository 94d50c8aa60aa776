/*
 * Represents one article column on the school home page together with its news entries, and can be
 * transferred by parceling or by Java serialization. writeToParcel sends the int id, then the
 * name, then the news list as a typed list. The Parcel constructor rebuilds that list using
 * SchoolNewsEntry's CREATOR.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 学校首页的文章栏目, with its latest news entries.
 */
public class ArticleColumn implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private int columnId;
    private String columnName;
    private List<SchoolNewsEntry> schoolNewsList;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public List<SchoolNewsEntry> getSchoolNewsList() {
        return schoolNewsList;
    }

    public void setSchoolNewsList(List<SchoolNewsEntry> schoolNewsList) {
        this.schoolNewsList = schoolNewsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match ArticleColumn(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.columnId);
        dest.writeString(this.columnName);
        // writeTypedList stores the list size first and then each entry. For a null list it writes
        // -1, so the reader can restore null rather than an empty list.
        dest.writeTypedList(this.schoolNewsList);
    }

    public ArticleColumn() {
    }

    protected ArticleColumn(Parcel in) {
        this.columnId = in.readInt();
        this.columnName = in.readString();
        // createTypedArrayList returns a new ArrayList (or null), whatever List implementation was
        // set before parceling.
        this.schoolNewsList = in.createTypedArrayList(SchoolNewsEntry.CREATOR);
    }

    public static final Creator<ArticleColumn> CREATOR = new Creator<ArticleColumn>() {
        @Override
        public ArticleColumn createFromParcel(Parcel source) {
            return new ArticleColumn(source);
        }

        @Override
        public ArticleColumn[] newArray(int size) {
            return new ArticleColumn[size];
        }
    };
}
