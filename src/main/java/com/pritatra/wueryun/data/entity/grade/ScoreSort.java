/*
 * Four trend strings for class and grade, passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel stores
 * values by position, not by name.
 */
package com.pritatra.wueryun.data.entity.grade;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreSort implements Parcelable {
	private String classTrend;
	private String classTrendNum;
	private String gradeTrend;
	private String gradeTrendNum;
	public String getClassTrend() {
		return classTrend;
	}
	public void setClassTrend(String classTrend) {
		this.classTrend = classTrend;
	}
	public String getClassTrendNum() {
		return classTrendNum;
	}
	public void setClassTrendNum(String classTrendNum) {
		this.classTrendNum = classTrendNum;
	}
	public String getGradeTrend() {
		return gradeTrend;
	}
	public void setGradeTrend(String gradeTrend) {
		this.gradeTrend = gradeTrend;
	}
	public String getGradeTrendNum() {
		return gradeTrendNum;
	}
	public void setGradeTrendNum(String gradeTrendNum) {
		this.gradeTrendNum = gradeTrendNum;
	}
	/**
	 * Returns 0 because none of the fields holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes classTrend, classTrendNum, gradeTrend and gradeTrendNum in that order. A new field
	 * must be added at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.classTrend);
		dest.writeString(this.classTrendNum);
		dest.writeString(this.gradeTrend);
		dest.writeString(this.gradeTrendNum);
	}
	public ScoreSort() {
	}
	protected ScoreSort(Parcel in) {
		this.classTrend = in.readString();
		this.classTrendNum = in.readString();
		this.gradeTrend = in.readString();
		this.gradeTrendNum = in.readString();
	}
	/**
	 * The framework uses this to rebuild instances from a Parcel and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<ScoreSort> CREATOR = new Parcelable.Creator<ScoreSort>() {
		@Override
		public ScoreSort createFromParcel(Parcel source) {
			return new ScoreSort(source);
		}
		@Override
		public ScoreSort[] newArray(int size) {
			return new ScoreSort[size];
		}
	};
}
