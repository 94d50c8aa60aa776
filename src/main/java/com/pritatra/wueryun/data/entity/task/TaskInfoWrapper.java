/*
 * Holds the homeworkList of TaskInfo entries; the getter returns the same list reference the
 * setter stored.
 */
package com.pritatra.wueryun.data.entity.task;

import java.util.List;

public class TaskInfoWrapper
{
	private List<TaskInfo> homeworkList;

	public List<TaskInfo> getHomeworkList() {
		return homeworkList;
	}

	public void setHomeworkList(List<TaskInfo> homeworkList) {
		this.homeworkList = homeworkList;
	}
	
}
