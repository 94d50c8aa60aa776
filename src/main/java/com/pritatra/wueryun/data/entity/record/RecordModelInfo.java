/*
 * Holds a list of strings and carries it through a Parcel. writeToParcel writes the list with
 * writeStringList, and the Parcel constructor rebuilds it with createStringArrayList, so both must
 * change together. It also serves as the body of RecordModelResponse.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecordModelInfo implements Parcelable{
    private List<String> modelContents;

    public List<String> getModelContents() {
        return modelContents;
    }

    public void setModelContents(List<String> modelContents) {
        this.modelContents = modelContents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker and comes back as null from
        // createStringArrayList, so receivers must allow a null list.
        dest.writeStringList(modelContents);
    }

    protected RecordModelInfo(Parcel in) {
        this.modelContents = in.createStringArrayList();
    }

    public RecordModelInfo() {
    }

    public static final Creator<RecordModelInfo> CREATOR = new Creator<RecordModelInfo>() {
        @Override
        public RecordModelInfo createFromParcel(Parcel in) {
            return new RecordModelInfo(in);
        }

        @Override
        public RecordModelInfo[] newArray(int size) {
            return new RecordModelInfo[size];
        }
    };
}
