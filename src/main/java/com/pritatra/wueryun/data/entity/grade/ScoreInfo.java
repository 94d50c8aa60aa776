/*
 * Holds one subject's result, filled from JSON. Every value is a string, so score and trendNum
 * must be parsed before any arithmetic.
 */
package com.pritatra.wueryun.data.entity.grade;

/**
 * 单科成绩。trend："0" 持平，"1" 上升，"2" 下降，trendNum 为变化的分数
 */
public class ScoreInfo {
	private String subjectName;
	private String score;
	/**
	 * A string code, not a number, so compare it with "0", "1" or "2".
	 */
	private String trend;
	private String trendNum;
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getTrend() {
		return trend;
	}
	public void setTrend(String trend) {
		this.trend = trend;
	}
	public String getTrendNum() {
		return trendNum;
	}
	public void setTrendNum(String trendNum) {
		this.trendNum = trendNum;
	}
}
