/*
 * Groups five RecordProgressItem entries, one per field, into a single Parcelable so the set can
 * travel between Android components. Each entry is parcelled through writeParcelable and rebuilt
 * with RecordProgressItem's class loader. The fixed order is health, language, society, science,
 * art, and the write and read sides must keep it. toString joins all five entries into one string.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordProgressInfo implements Parcelable {
    private RecordProgressItem health;
    private RecordProgressItem language;
    private RecordProgressItem society;
    private RecordProgressItem science;
    private RecordProgressItem art;

    public RecordProgressItem getHealth() {
        return health;
    }

    public void setHealth(RecordProgressItem health) {
        this.health = health;
    }

    public RecordProgressItem getLanguage() {
        return language;
    }

    public void setLanguage(RecordProgressItem language) {
        this.language = language;
    }

    public RecordProgressItem getSociety() {
        return society;
    }

    public void setSociety(RecordProgressItem society) {
        this.society = society;
    }

    public RecordProgressItem getScience() {
        return science;
    }

    public void setScience(RecordProgressItem science) {
        this.science = science;
    }

    public RecordProgressItem getArt() {
        return art;
    }

    public void setArt(RecordProgressItem art) {
        this.art = art;
    }

    public RecordProgressInfo() {
    }

    @Override
    public String toString() {
        // Uses each entry's own toString; an unset entry prints as the text null.
        return "RecordProgressInfo{" +
                "health=" + health +
                ", language=" + language +
                ", society=" + society +
                ", science=" + science +
                ", art=" + art +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are passed as 0 rather than the incoming flags. A null field is written as a null
        // marker and read back as null, so partly filled instances survive the round trip.
        dest.writeParcelable(this.health, 0);
        dest.writeParcelable(this.language, 0);
        dest.writeParcelable(this.society, 0);
        dest.writeParcelable(this.science, 0);
        dest.writeParcelable(this.art, 0);
    }

    protected RecordProgressInfo(Parcel in) {
        // The class loader is needed so the Parcel can find and instantiate RecordProgressItem
        // when reading; each read must match the write at the same position.
        this.health = in.readParcelable(RecordProgressItem.class.getClassLoader());
        this.language = in.readParcelable(RecordProgressItem.class.getClassLoader());
        this.society = in.readParcelable(RecordProgressItem.class.getClassLoader());
        this.science = in.readParcelable(RecordProgressItem.class.getClassLoader());
        this.art = in.readParcelable(RecordProgressItem.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to recreate instances, and it routes through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<RecordProgressInfo> CREATOR = new Parcelable.Creator<RecordProgressInfo>() {
        @Override
        public RecordProgressInfo createFromParcel(Parcel source) {
            return new RecordProgressInfo(source);
        }

        @Override
        public RecordProgressInfo[] newArray(int size) {
            return new RecordProgressInfo[size];
        }
    };
}
