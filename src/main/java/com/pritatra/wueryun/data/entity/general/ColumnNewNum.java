/*
 * Serializable pair of a column id and its count of new items. GetUpdateInfo.columnTypes holds a
 * list of these. The fields are declared after the accessors.
 */
package com.pritatra.wueryun.data.entity.general;

import java.io.Serializable;

/**
 * 新更新接口的新消息数量类型
 */
public class ColumnNewNum  implements Serializable{
	public int getNewNum() {
		return newNum;
	}

	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	private static final long serialVersionUID = 1L;
	private int newNum;
	private String columnId;

}
