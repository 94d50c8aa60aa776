/*
 * Grade result body that groups the student's StudentInfo, a list of ScoreInfo rows and one
 * ScoreSort of class and grade trends. Each field is only stored and stays null until set.
 */
package com.pritatra.wueryun.data.entity.grade;

import java.util.List;

public class GradeWrapper {
	private StudentInfo userInfo;
	private List<ScoreInfo> scoreList;
	private ScoreSort scoreSort;
	public StudentInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(StudentInfo userInfo) {
		this.userInfo = userInfo;
	}
	public List<ScoreInfo> getScoreList() {
		return scoreList;
	}
	public void setScoreList(List<ScoreInfo> scoreList) {
		this.scoreList = scoreList;
	}
	public ScoreSort getScoreSort() {
		return scoreSort;
	}
	public void setScoreSort(ScoreSort scoreSort) {
		this.scoreSort = scoreSort;
	}
	
}
