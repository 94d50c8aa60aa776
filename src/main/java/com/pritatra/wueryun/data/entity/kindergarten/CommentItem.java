/*
 * Holds one picture comment with its id, the author's id and nickname, the time and the text, and
 * can be parceled or serialized. Two ints are written first and three strings after them. The
 * Parcel constructor reads them back through CREATOR with readInt, readInt and then three
 * readString calls, in that order.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图片评论. context holds the comment text.
 */
public class CommentItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id and user_id default to 0 when unset, and a round trip through a parcel then restores 0.
     */
    private int id;
    private int user_id;
    private String nick_name;
    /**
     * comment_time is kept as an unparsed string; this class does no date handling.
     */
    private String comment_time;
    private String context;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match CommentItem(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.user_id);
        dest.writeString(this.nick_name);
        dest.writeString(this.comment_time);
        dest.writeString(this.context);
    }

    public CommentItem() {
    }

    protected CommentItem(Parcel in) {
        this.id = in.readInt();
        // Swapping these two readInt calls would raise no error; it would silently exchange id and
        // user_id, since both are plain ints.
        this.user_id = in.readInt();
        this.nick_name = in.readString();
        this.comment_time = in.readString();
        this.context = in.readString();
    }

    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel source) {
            return new CommentItem(source);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
}
