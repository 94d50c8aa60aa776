/*
 * Pairs a bookId with a newName. Both are set in the constructor and can be changed through
 * setters, and neither value is checked here.
 */
package com.pritatra.wueryun.data.entity.record;

public class RecordNameInfo {

    private int bookId;
    private String newName;

    public RecordNameInfo(int bookId,String newName){
        this.bookId = bookId;
        this.newName = newName;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
