/*
 * Holds two lists for one response body: image-word entries and special content entries. The
 * getters return the stored list objects themselves, so a caller's changes show up here. Either
 * list is null until set.
 */
package com.pritatra.wueryun.data.entity.record;

import java.util.List;

public class RecordSpecialWrapper {
    private List<RecordImageWordInfo> imgList;
    private List<RecordSpecialContentInfo> contentList;

    public List<RecordImageWordInfo> getImgList() {
        return imgList;
    }

    public void setImgList(List<RecordImageWordInfo> imgList) {
        this.imgList = imgList;
    }

    public List<RecordSpecialContentInfo> getContentList() {
        return contentList;
    }

    public void setContentList(List<RecordSpecialContentInfo> contentList) {
        this.contentList = contentList;
    }
}
