/*
 * Holds one school year, filled from JSON.
 */
package com.pritatra.wueryun.data.entity.grade;

/**
 * 学年，name 也作为查询考试列表的参数
 */
public class YearInfo {
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
