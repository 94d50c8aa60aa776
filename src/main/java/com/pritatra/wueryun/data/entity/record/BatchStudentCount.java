/*
 * Wraps a single count, batchNum, kept as text that the caller must parse.
 */
package com.pritatra.wueryun.data.entity.record;

/**
 * 可批量使用的学生人数.
 */
public class BatchStudentCount {
    private String batchNum;

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

}
