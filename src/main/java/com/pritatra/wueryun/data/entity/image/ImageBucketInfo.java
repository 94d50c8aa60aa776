/*
 * Describes one image bucket: its id, display name, image count and first image, and carries them
 * across a Parcel. writeToParcel and the Parcel constructor handle the same four fields in the
 * same order.
 */
package com.pritatra.wueryun.data.entity.image;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageBucketInfo implements Parcelable {
	
	private String buckedId;
	private String buckedDisplayName;
	/**
	 * Stored exactly as set; nothing here ties it to any list size.
	 */
	private int count;
	private ImageMediaInfo firstImageInfo;
	
	public String getBuckedDisplayName() {
		return buckedDisplayName;
	}

	public void setBuckedDisplayName(String buckedDisplayName) {
		this.buckedDisplayName = buckedDisplayName;
	}

	public String getBuckedId() {
		return buckedId;
	}

	public void setBuckedId(String buckedId) {
		this.buckedId = buckedId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ImageMediaInfo getFirstImageInfo() {
		return firstImageInfo;
	}

	public void setFirstImageInfo(ImageMediaInfo firstImageInfo) {
		this.firstImageInfo = firstImageInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.buckedId);
		dest.writeString(this.buckedDisplayName);
		dest.writeInt(this.count);
		// Writes the nested ImageMediaInfo together with its class name so that readParcelable can
		// rebuild it. A null first image is written as null and read back as null.
		dest.writeParcelable(this.firstImageInfo, 0);
	}

	public ImageBucketInfo() {
	}

	protected ImageBucketInfo(Parcel in) {
		this.buckedId = in.readString();
		this.buckedDisplayName = in.readString();
		this.count = in.readInt();
		// The ImageMediaInfo class loader lets readParcelable find the nested type's CREATOR.
		this.firstImageInfo = in.readParcelable(ImageMediaInfo.class.getClassLoader());
	}

	public static final Parcelable.Creator<ImageBucketInfo> CREATOR = new Parcelable.Creator<ImageBucketInfo>() {
		@Override
		public ImageBucketInfo createFromParcel(Parcel source) {
			return new ImageBucketInfo(source);
		}
		@Override
		public ImageBucketInfo[] newArray(int size) {
			return new ImageBucketInfo[size];
		}
	};
}
