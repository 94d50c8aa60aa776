/*
 * Serializable list of ColumnTypes keyed by column id, which DataSerializationManager stores as
 * the column record. updateColumnTypes uses the linear search in getColumnTypesById to overwrite a
 * matching entry or append a new one, so ids stay unique as long as only it adds entries.
 */
package com.pritatra.wueryun.data.file;

import com.pritatra.wueryun.data.entity.general.ColumnTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐部分记录
 *
 */

public class ColumnNewInfo implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private ArrayList<ColumnTypes> columnList;

	public ColumnNewInfo(){
		
		super();
		this.columnList = new ArrayList<ColumnTypes>();
	}

	/**
	 * @return the columnList
	 */
	public List<ColumnTypes> getColumnList() {
		return columnList;
	}
	
	/**
	 * 根据主题id得到主题记录
	 * @param columnId
	 * @return
	 */
	public ColumnTypes getColumnTypesById(String columnId){
		
		for (ColumnTypes columnType : columnList) {
			// columnId must be non-null, since equals is called on it.
			if(columnId.equals(columnType.getColumnId())){
				return columnType;
			}
		}
		return null;
	}
	
	/**
	 * 更新服务器新增数目
	 * @param columnId
	 * @param maxId
	 */
	public void updateColumnTypes(String columnId, String maxId){
		
		ColumnTypes columnTypes = getColumnTypesById(columnId);
		// For example, updating B to 7 on a list that holds only A appends a new entry B:7.
		if(columnTypes == null){
			columnTypes = new ColumnTypes();
			columnList.add(columnTypes);
		}
		columnTypes.setColumnId(columnId);
		columnTypes.setMaxId(maxId);
	}

}
