/*
 * Holds one integer student count, read and written through a plain getter and setter; it starts
 * at 0 until set.
 */
package com.pritatra.wueryun.data.entity.record;

/**
 * 班级学生人数.
 */
public class StudentCountInfo {
    private int stuNum;

    public int getStuNum() {
        return stuNum;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

}
