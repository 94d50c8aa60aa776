/*
 * Describes one row of an article list and can be passed as a Parcelable or serialized. The
 * numeric articleId is written with writeInt, while the five string fields use writeString. The
 * Parcel constructor has to read each value with the matching call type as well as in the matching
 * position.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 文章列表项. isTop and isOwner are "1" for yes.
 */
public class ArticleInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * articleId defaults to 0 when it is never set, and a round trip through a parcel then
     * restores 0.
     */
    private int articleId;
    private String articleTitle;
    private String date;
    private String picUrl;
    /**
     * isTop and isOwner are kept as strings rather than booleans, so a test such as
     * "1".equals(isTop) is needed, and that test treats null as no.
     */
    private String isTop;
    private String isOwner;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match ArticleInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.articleId);
        dest.writeString(this.articleTitle);
        dest.writeString(this.date);
        dest.writeString(this.picUrl);
        dest.writeString(this.isTop);
        dest.writeString(this.isOwner);
    }

    public ArticleInfo() {
    }

    protected ArticleInfo(Parcel in) {
        // readInt comes first to match writeInt. Calling readString here instead would take the id
        // as a string length and misread every later field.
        this.articleId = in.readInt();
        this.articleTitle = in.readString();
        this.date = in.readString();
        this.picUrl = in.readString();
        this.isTop = in.readString();
        this.isOwner = in.readString();
    }

    public static final Creator<ArticleInfo> CREATOR = new Creator<ArticleInfo>() {
        @Override
        public ArticleInfo createFromParcel(Parcel source) {
            return new ArticleInfo(source);
        }

        @Override
        public ArticleInfo[] newArray(int size) {
            return new ArticleInfo[size];
        }
    };
}
