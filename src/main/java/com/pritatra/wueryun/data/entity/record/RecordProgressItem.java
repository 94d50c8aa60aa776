/*
 * Declares a progress-evaluation item that is Parcelable but has no fields, so parcelling writes
 * nothing and rebuilding yields an empty object.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 进步评价项.
 */
public class RecordProgressItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public RecordProgressItem() {
    }

    /**
     * Reads nothing, matching the empty writer; adding a field needs matching lines on both sides.
     */
    protected RecordProgressItem(Parcel in) {
    }

    public static final Creator<RecordProgressItem> CREATOR = new Creator<RecordProgressItem>() {
        @Override
        public RecordProgressItem createFromParcel(Parcel source) {
            return new RecordProgressItem(source);
        }

        @Override
        public RecordProgressItem[] newArray(int size) {
            return new RecordProgressItem[size];
        }
    };
}
