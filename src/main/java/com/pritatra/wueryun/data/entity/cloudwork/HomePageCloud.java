/*
 * Carries a column list and app settings for the cloud work home page; it is Parcelable, for
 * passing between Android components, and also Serializable. writeToParcel writes the list and
 * then the settings, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. A field added to one of these methods must be added at the same position in the
 * other.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritatra.wueryun.data.entity.kindergarten.AppSetEntry;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;

import java.io.Serializable;
import java.util.List;

public class HomePageCloud implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Creator<HomePageCloud> CREATOR = new Creator<HomePageCloud>() {
        @Override
        public HomePageCloud createFromParcel(Parcel source) {
            return new HomePageCloud(source);
        }

        @Override
        public HomePageCloud[] newArray(int size) {
            return new HomePageCloud[size];
        }
    };

    private List<ColumnInfo> columnList;

    private AppSetEntry appSet;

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and comes back as null, not as an empty list.
        dest.writeTypedList(this.columnList);
        dest.writeParcelable(this.appSet, flags);
    }

    public HomePageCloud() {
    }

    protected HomePageCloud(Parcel in) {
        this.columnList = in.createTypedArrayList(ColumnInfo.CREATOR);
        // Reading with AppSetEntry's class loader lets the nested Parcelable class be found.
        this.appSet = in.readParcelable(AppSetEntry.class.getClassLoader());
    }
}
