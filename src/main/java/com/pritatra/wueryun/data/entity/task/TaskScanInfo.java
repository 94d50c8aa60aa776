/*
 * Holds one browsing record for a homework as four strings (id, name, time, date). It does not
 * implement Parcelable, so unlike the task list types it cannot be put into an Intent that way.
 */
package com.pritatra.wueryun.data.entity.task;

/**
 * 作业浏览记录.
 */
public class TaskScanInfo
{
    private String id;
    private String name;
    /**
     * time and date are kept as separate strings; nothing here combines, parses or checks them.
     */
    private String time;
    private String date;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
