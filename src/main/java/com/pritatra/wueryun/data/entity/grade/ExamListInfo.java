/*
 * Plain holder for one exam: its id and its name, as listed for a school year.
 */
package com.pritatra.wueryun.data.entity.grade;

/**
 * 考试：id 和名称
 */
public class ExamListInfo {
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
