/*
 * Holds one default text entry, a sort number and its content, both as strings. It parcels by
 * writing sortNum and then content. The protected Parcel constructor, used by CREATOR, reads them
 * back in that same order.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordImageWordDefaultTextInfo implements Parcelable {

    private String sortNum;
    private String content;

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both values are strings, so swapping these writes without swapping the reads would raise
        // no error but would silently put sortNum into content and content into sortNum.
        dest.writeString(this.sortNum);
        dest.writeString(this.content);
    }

    public RecordImageWordDefaultTextInfo() {
    }

    protected RecordImageWordDefaultTextInfo(Parcel in) {
        this.sortNum = in.readString();
        this.content = in.readString();
    }

    public static final Creator<RecordImageWordDefaultTextInfo> CREATOR = new Creator<RecordImageWordDefaultTextInfo>() {
        @Override
        public RecordImageWordDefaultTextInfo createFromParcel(Parcel source) {
            return new RecordImageWordDefaultTextInfo(source);
        }

        @Override
        public RecordImageWordDefaultTextInfo[] newArray(int size) {
            return new RecordImageWordDefaultTextInfo[size];
        }
    };
}
