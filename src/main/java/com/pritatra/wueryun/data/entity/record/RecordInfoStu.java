/*
 * Holds the table of contents of one record book: book and user names, head image, the modelPath
 * preview and the list of pages, all as received with no logic.
 */
package com.pritatra.wueryun.data.entity.record;

import java.util.List;

/**
 * 一本档案的目录: book and owner names, head image, preview page and its pages.
 */
public class RecordInfoStu {
    private String bookName;
    private String userName;
    private String headImg;
    private String modelPath;
    /**
     * Stored as given and not copied, so changes made through the returned list show up in this
     * object.
     */
    private List<RecordPageInfo> pageList;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getModelPath() {
        return modelPath;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public List<RecordPageInfo> getPageList() {
        return pageList;
    }

    public void setPageList(List<RecordPageInfo> pageList) {
        this.pageList = pageList;
    }

}
