/*
 * Result of an app version check, passed to the upgrade page as a Parcel. Flags are strings
 * compared with "1", and the five fields are written and read in one fixed order.
 */
package com.pritatra.wueryun.data.entity.general;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版本检查结果，传给升级页面
 */
public class VersionInfo implements Parcelable {
	/**
	 * "1" 为有新版本
	 */
	private String hasUpdate;
	/**
	 * "1" 为强制升级
	 */
	private String isForce;
	/**
	 * The new version name, shown as text and not compared here.
	 */
	private String newVersion;
	/**
	 * The text shown to the user describing the update.
	 */
	private String updateDesc;
	/**
	 * Where the new package is downloaded from.
	 */
	private String updateUrl;

	public String getHasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(String hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public String getIsForce() {
		return isForce;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order hasUpdate, isForce, newVersion, updateDesc, updateUrl must match the Parcel
		// constructor, or the values land in the wrong fields.
		dest.writeString(this.hasUpdate);
		dest.writeString(this.isForce);
		dest.writeString(this.newVersion);
		dest.writeString(this.updateDesc);
		dest.writeString(this.updateUrl);
	}

	public VersionInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel wrote.
	 */
	protected VersionInfo(Parcel in) {
		this.hasUpdate = in.readString();
		this.isForce = in.readString();
		this.newVersion = in.readString();
		this.updateDesc = in.readString();
		this.updateUrl = in.readString();
	}

	/**
	 * Used by the framework to rebuild objects, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
		@Override
		public VersionInfo createFromParcel(Parcel source) {
			return new VersionInfo(source);
		}
		@Override
		public VersionInfo[] newArray(int size) {
			return new VersionInfo[size];
		}
	};
}
