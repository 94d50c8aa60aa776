/*
 * Carries one growth-book entry from the information home page, either across Android components
 * as a Parcelable or through Java serialization. writeToParcel writes the five string fields in
 * declaration order, and the Parcel constructor that CREATOR calls reads them back in that same
 * order. Any mismatch would shift values into the wrong fields without raising an error.
 */
package com.pritatra.wueryun.data.entity.information;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 资讯首页的一本成长册，bookId、flag、postTime 用于拼接播放页地址
 */
public class BookInfo implements Parcelable, Serializable {

	/**
	 * A fixed serial version keeps the serialization identity stable when the class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null strings survive parceling, because writeString and readString both handle null.
	 */
	private String bookId;
	private String bookName;
	private String createTime;
	private String flag;
	private String postTime;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.bookId);
		dest.writeString(this.bookName);
		dest.writeString(this.createTime);
		dest.writeString(this.flag);
		dest.writeString(this.postTime);
	}

	public BookInfo() {
	}

	protected BookInfo(Parcel in) {
		this.bookId = in.readString();
		this.bookName = in.readString();
		this.createTime = in.readString();
		this.flag = in.readString();
		this.postTime = in.readString();
	}

	public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {
		@Override
		public BookInfo createFromParcel(Parcel source) {
			return new BookInfo(source);
		}
		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}
	};
}
