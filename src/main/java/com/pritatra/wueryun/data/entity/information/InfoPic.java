/*
 * Pairs an information-page image path with its jump link and lets the pair travel as a Parcelable
 * or a Serializable. writeToParcel emits imgPath and then link, and the Parcel constructor reads
 * them in that order through CREATOR.
 */
package com.pritatra.wueryun.data.entity.information;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 资讯首页的一张图片及其跳转链接
 */
public class InfoPic implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String imgPath;
	private String link;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.imgPath);
		dest.writeString(this.link);
	}

	public InfoPic() {
	}

	/**
	 * Reading link before imgPath would silently swap the two values, because the parcel stores no
	 * field names.
	 */
	protected InfoPic(Parcel in) {
		this.imgPath = in.readString();
		this.link = in.readString();
	}

	public static final Creator<InfoPic> CREATOR = new Creator<InfoPic>() {
		@Override
		public InfoPic createFromParcel(Parcel source) {
			return new InfoPic(source);
		}
		@Override
		public InfoPic[] newArray(int size) {
			return new InfoPic[size];
		}
	};
}
