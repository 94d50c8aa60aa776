/*
 * Holds a single homeworkCommentList of TaskCommentInfo; the getter hands back the stored
 * reference, which is null until the setter runs.
 */
package com.pritatra.wueryun.data.entity.task;

import java.util.List;

public class TaskCommentWrapper
{
	private List<TaskCommentInfo> homeworkCommentList;

	public List<TaskCommentInfo> getHomeworkCommentList() {
		return homeworkCommentList;
	}

	public void setHomeworkCommentList(List<TaskCommentInfo> homeworkCommentList) {
		this.homeworkCommentList = homeworkCommentList;
	}
	
	
}
