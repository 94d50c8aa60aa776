/*
 * Holds the examList of ExamListInfo entries from a response body. The list is null until set.
 */
package com.pritatra.wueryun.data.entity.grade;

import java.util.List;

public class ExamListWrapper {
	private List<ExamListInfo> examList;

	public List<ExamListInfo> getExamList() {
		return examList;
	}

	public void setExamList(List<ExamListInfo> examList) {
		this.examList = examList;
	}
}
