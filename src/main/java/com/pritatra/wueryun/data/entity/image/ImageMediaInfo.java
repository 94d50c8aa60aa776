/*
 * Holds one image's metadata, taken either from the local media library or from a network picture,
 * and moves it between Android components as a Parcelable. Setters fill the fields. writeToParcel
 * flattens them in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same sequence, so the two lists have to change together. The nested picItem is
 * written with writeParcelable and read with PicItem's class loader, which lets a null picItem
 * come back as null.
 */
package com.pritatra.wueryun.data.entity.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritatra.wueryun.data.entity.kindergarten.PicItem;

/**
 * 一张图片：本地媒体库中的图片，或网络图片（file 为 http 地址，picItem 为其详情）
 */
public class ImageMediaInfo implements Parcelable {

	private String id;
	private String file;
	private String thumbnailFile;
	private String mimeType;
	/**
	 * dateAdded and dateModified are kept as raw long values exactly as they were set; this class
	 * does no unit or time conversion.
	 */
	private long dateAdded;
	private long dateModified;
	private int orientation;
	private String bucketId;
	private String buckedDisplayName;
	private String specification;
	/**
	 * width and height are held as strings, not numbers, so callers have to parse them before
	 * doing any arithmetic with them.
	 */
	private String width;
	private String height;
	private PicItem picItem;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public long getDateModified() {
		return dateModified;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public void setBuckedDisplayName(String buckedDisplayName) {
		this.buckedDisplayName = buckedDisplayName;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public PicItem getPicItem() {
		return picItem;
	}

	public void setPicItem(PicItem picItem) {
		this.picItem = picItem;
	}

	@Override
	public int describeContents() {
		// Zero tells Android that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.file);
		dest.writeString(this.thumbnailFile);
		dest.writeString(this.mimeType);
		dest.writeLong(this.dateAdded);
		dest.writeLong(this.dateModified);
		dest.writeInt(this.orientation);
		dest.writeString(this.bucketId);
		dest.writeString(this.buckedDisplayName);
		dest.writeString(this.specification);
		dest.writeString(this.width);
		dest.writeString(this.height);
		// writeParcelable records the class name before the content, so the reader can rebuild a
		// PicItem or return null when none was written.
		dest.writeParcelable(this.picItem, flags);
	}

	public ImageMediaInfo() {
	}

	protected ImageMediaInfo(Parcel in) {
		this.id = in.readString();
		this.file = in.readString();
		this.thumbnailFile = in.readString();
		this.mimeType = in.readString();
		this.dateAdded = in.readLong();
		this.dateModified = in.readLong();
		this.orientation = in.readInt();
		this.bucketId = in.readString();
		this.buckedDisplayName = in.readString();
		this.specification = in.readString();
		this.width = in.readString();
		this.height = in.readString();
		// PicItem's class loader is passed so that the app's PicItem class can be found when the
		// parcel is unmarshalled.
		this.picItem = in.readParcelable(PicItem.class.getClassLoader());
	}

	/**
	 * Android looks up this static field named CREATOR to rebuild single instances and arrays of
	 * this type from a Parcel.
	 */
	public static final Parcelable.Creator<ImageMediaInfo> CREATOR = new Parcelable.Creator<ImageMediaInfo>() {
		@Override
		public ImageMediaInfo createFromParcel(Parcel source) {
			return new ImageMediaInfo(source);
		}
		@Override
		public ImageMediaInfo[] newArray(int size) {
			return new ImageMediaInfo[size];
		}
	};
}
