/*
 * Carries one TaskDetailInfo in the field homework, null until setHomework is called.
 */
package com.pritatra.wueryun.data.entity.task;

public class TaskDetailWarpper
{
    private TaskDetailInfo homework;

    public TaskDetailInfo getHomework() {
        return homework;
    }

    public void setHomework(TaskDetailInfo homework) {
        this.homework = homework;
    }
    
}
