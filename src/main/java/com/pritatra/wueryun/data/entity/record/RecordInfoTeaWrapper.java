package com.pritatra.wueryun.data.entity.record;

import java.util.List;

/**
 * 班级档案概况. members and books are counts as strings; type is false when the growing record
 * is not opened for the school.
 */
public class RecordInfoTeaWrapper {
    private String members;
    private String books;
    private boolean type;
    private List<RecordBookInfo> bookList;

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getBooks() {
        return books;
    }

    public void setBooks(String books) {
        this.books = books;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public List<RecordBookInfo> getBookList() {
        return bookList;
    }

    public void setBookList(List<RecordBookInfo> bookList) {
        this.bookList = bookList;
    }

}
