/*
 * Every nested piece is itself Parcelable. writeToParcel hands each one to its own writer, and the
 * Parcel constructor rebuilds them through their CREATORs or class loaders in the same sequence.
 * Apart from the accessors, no field is checked or derived, and every reference field stays null
 * until set.
 */
package com.pritatra.wueryun.data.entity.information;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Home page payload holding two flags, app information, picture and book lists and the wechat
 * message block, carried through a Parcel and cached on disk.
 */
public class HomePageInformation implements Parcelable, Serializable {

	private boolean sign;
	private boolean login;
	private AppInfoEntry appInformation;
	private List<InfoPic> infoList;
	private List<InfoPic> dynamicList;
	private List<BookInfo> oldBookList;
	private List<BookInfo> newBookList;
	private WechatMsgOuter wechatMsg;

	public boolean isSign() {
		return sign;
	}



	public void setSign(boolean sign) {
		this.sign = sign;
	}



	public boolean isLogin() {
		return login;
	}



	public void setLogin(boolean login) {
		this.login = login;
	}



	public AppInfoEntry getAppInformation() {
		return appInformation;
	}



	public void setAppInformation(AppInfoEntry appInformation) {
		this.appInformation = appInformation;
	}



	public List<InfoPic> getInfoList() {
		return infoList;
	}



	public void setInfoList(List<InfoPic> infoList) {
		this.infoList = infoList;
	}



	public List<InfoPic> getDynamicList() {
		return dynamicList;
	}



	public void setDynamicList(List<InfoPic> dynamicList) {
		this.dynamicList = dynamicList;
	}



	public WechatMsgOuter getWechatMsg() {
		return wechatMsg;
	}



	public void setWechatMsg(WechatMsgOuter wechatMsg) {
		this.wechatMsg = wechatMsg;
	}



	public List<BookInfo> getOldBookList() {
		return oldBookList;
	}



	public void setOldBookList(List<BookInfo> oldBookList) {
		this.oldBookList = oldBookList;
	}



	public List<BookInfo> getNewBookList() {
		return newBookList;
	}



	public void setNewBookList(List<BookInfo> newBookList) {
		this.newBookList = newBookList;
	}



	public HomePageInformation() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean goes out as a single byte, 1 or 0. The constructor treats any non-zero byte
		// as true.
		dest.writeByte(this.sign ? (byte) 1 : (byte) 0);
		dest.writeByte(this.login ? (byte) 1 : (byte) 0);
		// Passes the caller's flags through, so the nested parcelables see the same write flags as
		// the outer call.
		dest.writeParcelable(this.appInformation, flags);
		// writeTypedList records the list length, or -1 for a null list, and then each element.
		// createTypedArrayList returns null for -1, so a null list comes back as null, not as an
		// empty list.
		dest.writeTypedList(this.infoList);
		dest.writeTypedList(this.dynamicList);
		dest.writeTypedList(this.oldBookList);
		dest.writeTypedList(this.newBookList);
		dest.writeParcelable(this.wechatMsg, flags);
	}

	protected HomePageInformation(Parcel in) {
		this.sign = in.readByte() != 0;
		this.login = in.readByte() != 0;
		// The reads must follow the write order exactly: two bytes, appInformation, infoList,
		// dynamicList, oldBookList, newBookList, wechatMsg. Swapping the two InfoPic lists or the
		// two BookInfo lists would still parse, but their contents would be silently exchanged.
		this.appInformation = in.readParcelable(AppInfoEntry.class.getClassLoader());
		this.infoList = in.createTypedArrayList(InfoPic.CREATOR);
		this.dynamicList = in.createTypedArrayList(InfoPic.CREATOR);
		this.oldBookList = in.createTypedArrayList(BookInfo.CREATOR);
		this.newBookList = in.createTypedArrayList(BookInfo.CREATOR);
		this.wechatMsg = in.readParcelable(WechatMsgOuter.class.getClassLoader());
	}

	public static final Creator<HomePageInformation> CREATOR = new Creator<HomePageInformation>() {
		@Override
		public HomePageInformation createFromParcel(Parcel source) {
			return new HomePageInformation(source);
		}

		@Override
		public HomePageInformation[] newArray(int size) {
			return new HomePageInformation[size];
		}
	};
}
