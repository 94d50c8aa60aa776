/*
 * Maps one class's local message range to a row of the ORMLite table chat_record. startId and
 * endId are strings, so ordering them as ids needs a numeric conversion first.
 */
package com.pritatra.wueryun.data.entity.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 每个班级本地已有消息的 wordId 范围：endId（最旧）到 startId（最新）
 */
@DatabaseTable(tableName = "chat_record")
public class ChatRecord {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * One row is expected per class, found by this column.
     */
    @DatabaseField
    private String classId;

    /**
     * Kept as a string even though ChatMessage.wordId is a long.
     */
    @DatabaseField
    private String startId;

    @DatabaseField
    private String endId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public String getEndId() {
        return endId;
    }

    public void setEndId(String endId) {
        this.endId = endId;
    }
}
