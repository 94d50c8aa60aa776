/*
 * Holds one school news item and moves it between Android components either as a Parcel or through
 * Java serialization. writeToParcel and the Parcel constructor form a pair that must stay in step,
 * and CREATOR is how the framework reaches that constructor; the Serializable path instead copies
 * the fields directly and depends on serialVersionUID.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 学校新闻条目. createTime is "yyyy-MM-dd HH:mm:ss".
 */
public class SchoolNewsEntry implements Parcelable, Serializable {
    /**
     * Fixed at 1 so serialized data stays readable after compatible edits; without it the JVM
     * would derive a value from the class shape and reject older streams.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String description;
    private String createTime;
    private String img;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match SchoolNewsEntry(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.createTime);
        dest.writeString(this.img);
    }

    public SchoolNewsEntry() {
    }

    /**
     * Reads an int and then four strings, the same sequence the writer emits. If id were moved
     * after title here, readInt would consume part of the title's bytes and shift every later
     * field.
     */
    protected SchoolNewsEntry(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.createTime = in.readString();
        this.img = in.readString();
    }

    public static final Creator<SchoolNewsEntry> CREATOR = new Creator<SchoolNewsEntry>() {
        @Override
        public SchoolNewsEntry createFromParcel(Parcel source) {
            return new SchoolNewsEntry(source);
        }

        @Override
        public SchoolNewsEntry[] newArray(int size) {
            return new SchoolNewsEntry[size];
        }
    };
}
