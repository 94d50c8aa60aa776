/*
 * Plain holder for the pupil details printed at the head of a score sheet, filled by the JSON
 * parser.
 */
package com.pritatra.wueryun.data.entity.grade;

/**
 * 成绩单上的学生信息
 */
public class StudentInfo {
	private String gradeName;
	private String userName;
	private String className;
	/**
	 * Kept as a string, so any leading zeros are kept too.
	 */
	private String studentNumber;
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getStudentNumber() {
		return studentNumber;
	}
	public void setStudentNumber(String studentNumber) {
		this.studentNumber = studentNumber;
	}
}
