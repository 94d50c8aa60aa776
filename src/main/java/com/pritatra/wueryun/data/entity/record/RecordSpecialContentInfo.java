/*
 * Holds one text item of a special page: id, content and a sort position, all strings.
 */
package com.pritatra.wueryun.data.entity.record;

/**
 * 专题页文字项.
 */
public class RecordSpecialContentInfo {
    private String id;
    private String content;
    private String sortNum;

    public RecordSpecialContentInfo() {
    }

    /**
     * Sets all three fields at once. The arguments go in id, content, sortNum order, and because
     * all are strings, a swap compiles silently.
     */
    public RecordSpecialContentInfo(String id, String content, String sortNum) {
        this.id = id;
        this.content = content;
        this.sortNum = sortNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

}
