/*
 * Body of the update-check response. It holds new topic, photo, word, message and homework counts
 * and a newest news id, all as strings, plus a per-column list of ColumnNewNum counts. Nothing
 * here parses or checks the values, so a missing or non-numeric count passes through unchanged.
 */
package com.pritatra.wueryun.data.entity.general;

import java.util.List;

/**
 * 新更新接口的响应类型
 */
public class GetUpdateInfo {
	/**
	 * The counts are Strings rather than ints, so an unset count is null instead of 0.
	 */
	private String newTopicNum;
	private String newNewsId;
	private String newPhotoNum;
	private String newWordNum;
	private String newMsgNum;
	private String newHomeworkNum;
	/**
	 * Holds one ColumnNewNum per column and stays null until it is set.
	 */
	private List<ColumnNewNum> columnTypes;
	public String getNewTopicNum() {
		return newTopicNum;
	}
	public void setNewTopicNum(String newTopicNum) {
		this.newTopicNum = newTopicNum;
	}
	public String getNewNewsId() {
		return newNewsId;
	}
	public void setNewNewsId(String newNewsId) {
		this.newNewsId = newNewsId;
	}
	public String getNewPhotoNum() {
		return newPhotoNum;
	}
	public void setNewPhotoNum(String newPhotoNum) {
		this.newPhotoNum = newPhotoNum;
	}
	public String getNewWordNum() {
		return newWordNum;
	}
	public void setNewWordNum(String newWordNum) {
		this.newWordNum = newWordNum;
	}
	public String getNewMsgNum() {
		return newMsgNum;
	}
	public void setNewMsgNum(String newMsgNum) {
		this.newMsgNum = newMsgNum;
	}
	public String getNewHomeworkNum() {
		return newHomeworkNum;
	}
	public void setNewHomeworkNum(String newHomeworkNum) {
		this.newHomeworkNum = newHomeworkNum;
	}
	public List<ColumnNewNum> getColumnTypes() {
		return columnTypes;
	}
	public void setColumnTypes(List<ColumnNewNum> columnTypes) {
		this.columnTypes = columnTypes;
	}
	
}
