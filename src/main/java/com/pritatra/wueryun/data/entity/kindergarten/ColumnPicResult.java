/*
 * Carries one column's picture data: a limits flag, the column name, dateFlag and startId strings,
 * the comment_pic_set string, a list of dated ColumnPicFolder groups and a flat PicItem list. It
 * moves between Android components as a Parcelable. Its writer and parcel constructor must handle
 * the seven fields in the same order.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ColumnPicResult implements Parcelable{
	private boolean limits;
	private String columnName;
	private String dateFlag;
	private String startId;
	private String comment_pic_set;
	private List<ColumnPicFolder> picFolds;
	private List<PicItem>picList;
	
	
	
	public boolean isLimits() {
		return limits;
	}



	public void setLimits(boolean limits) {
		this.limits = limits;
	}



	public String getColumnName() {
		return columnName;
	}



	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}



	public String getDateFlag() {
		return dateFlag;
	}



	public void setDateFlag(String dateFlag) {
		this.dateFlag = dateFlag;
	}



	public String getStartId() {
		return startId;
	}



	public void setStartId(String startId) {
		this.startId = startId;
	}



	public List<ColumnPicFolder> getPicFolds() {
		return picFolds;
	}



	public void setPicFolds(List<ColumnPicFolder> picFolds) {
		this.picFolds = picFolds;
	}



	public List<PicItem> getPicList() {
		return picList;
	}



	public void setPicList(List<PicItem> picList) {
		this.picList = picList;
	}



	public String getComment_pic_set() {
		return comment_pic_set;
	}



	public void setComment_pic_set(String comment_pic_set) {
		this.comment_pic_set = comment_pic_set;
	}

	

	public ColumnPicResult() {
		super();
	}

	/**
	 * Static accessor that returns the same CREATOR instance declared below.
	 */
	public static Parcelable.Creator<ColumnPicResult> getCREATOR() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag travels as one byte, 1 for true and 0 for false. The reader treats any nonzero
		// byte as true.
		dest.writeByte(this.limits ? (byte) 1 : (byte) 0);
		dest.writeString(this.columnName);
		dest.writeString(this.dateFlag);
		dest.writeString(this.startId);
		dest.writeString(this.comment_pic_set);
		// Both lists are read with their element types' CREATORs, so picFolds must come before
		// picList in both methods. A null list is read back as null.
		dest.writeTypedList(this.picFolds);
		dest.writeTypedList(this.picList);
	}

	protected ColumnPicResult(Parcel in) {
		this.limits = in.readByte() != 0;
		this.columnName = in.readString();
		this.dateFlag = in.readString();
		this.startId = in.readString();
		this.comment_pic_set = in.readString();
		this.picFolds = in.createTypedArrayList(ColumnPicFolder.CREATOR);
		this.picList = in.createTypedArrayList(PicItem.CREATOR);
	}

	public static final Parcelable.Creator<ColumnPicResult> CREATOR = new Parcelable.Creator<ColumnPicResult>() {
		@Override
		public ColumnPicResult createFromParcel(Parcel source) {
			return new ColumnPicResult(source);
		}

		@Override
		public ColumnPicResult[] newArray(int size) {
			return new ColumnPicResult[size];
		}
	};
}
