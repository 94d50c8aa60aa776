/*
 * Body that holds the yearList of YearInfo entries. Nothing is parsed or checked here.
 */
package com.pritatra.wueryun.data.entity.grade;

import java.util.List;

public class YearList {
	private List<YearInfo> yearList;

	public List<YearInfo> getYearList() {
		return yearList;
	}

	public void setYearList(List<YearInfo> yearList) {
		this.yearList = yearList;
	}
	
	
}
