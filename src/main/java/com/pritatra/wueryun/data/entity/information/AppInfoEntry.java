/*
 * App information entry with a school id, title text, colour and size, an image path, a caption, a
 * link and two extra strings. It can travel as a Parcelable or be Java-serialized. The Parcel path
 * writes and reads all nine fields in one fixed order. Java serialization uses a computed
 * serialVersionUID, since none is declared here.
 */
package com.pritatra.wueryun.data.entity.information;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppInfoEntry implements Parcelable,Serializable {
	private int schoolId;// 学校Id
	private String title;// 标题
	private String titleColor;// 标题颜色
	private int titleSize;// 标题大小
	private String imgPath;// 图片路径
	private String strContent;// 图片下方内容
	private String url;// 链接地址
	private String escapeString;// string消息
	private String brePath;
	
	public int getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitleColor() {
		return titleColor;
	}
	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}
	public int getTitleSize() {
		return titleSize;
	}
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getStrContent() {
		return strContent;
	}
	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getEscapeString() {
		return escapeString;
	}
	public void setEscapeString(String escapeString) {
		this.escapeString = escapeString;
	}
	public String getBrePath() {
		return brePath;
	}
	public void setBrePath(String brePath) {
		this.brePath = brePath;
	}
	/**
	 * Returns 0 because none of the fields holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The order is schoolId, title, titleColor, titleSize, imgPath, strContent, url, escapeString,
	 * brePath. Ints and strings are interleaved, so the constructor must call readInt and
	 * readString in exactly this sequence, or values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.schoolId);
		dest.writeString(this.title);
		dest.writeString(this.titleColor);
		dest.writeInt(this.titleSize);
		dest.writeString(this.imgPath);
		dest.writeString(this.strContent);
		dest.writeString(this.url);
		dest.writeString(this.escapeString);
		dest.writeString(this.brePath);
	}
	public AppInfoEntry() {
	}
	/**
	 * Mirrors writeToParcel with one read per field. A null string written there reads back as
	 * null here.
	 */
	protected AppInfoEntry(Parcel in) {
		this.schoolId = in.readInt();
		this.title = in.readString();
		this.titleColor = in.readString();
		this.titleSize = in.readInt();
		this.imgPath = in.readString();
		this.strContent = in.readString();
		this.url = in.readString();
		this.escapeString = in.readString();
		this.brePath = in.readString();
	}
	/**
	 * The framework unparcels entries through this Creator, for example when HomePageInformation
	 * reads appInformation through the AppInfoEntry class loader.
	 */
	public static final Parcelable.Creator<AppInfoEntry> CREATOR = new Parcelable.Creator<AppInfoEntry>() {
		@Override
		public AppInfoEntry createFromParcel(Parcel source) {
			return new AppInfoEntry(source);
		}
		@Override
		public AppInfoEntry[] newArray(int size) {
			return new AppInfoEntry[size];
		}
	};
	
}
