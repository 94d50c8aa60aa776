/*
 * Serializable pair of a column id and a maxId string. It is built empty and filled by setters, or
 * filled at once by the two-argument constructor.
 */
package com.pritatra.wueryun.data.entity.general;

import java.io.Serializable;

public class ColumnTypes implements Serializable{
	private static final long serialVersionUID = 1L;
	private String columnId;
	private String maxId;
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public String getMaxId() {
		return maxId;
	}
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
	public ColumnTypes(String columnId, String maxId) {
		super();
		this.columnId = columnId;
		this.maxId = maxId;
	}
	/**
	 * Without this constructor the class would have no no-argument constructor, because the
	 * two-argument one is declared.
	 */
	public ColumnTypes() {
		
	}
	
}
