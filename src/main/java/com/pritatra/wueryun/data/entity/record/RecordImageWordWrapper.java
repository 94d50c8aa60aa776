package com.pritatra.wueryun.data.entity.record;

import java.util.List;

/**
 * Groups three lists from one response body. imgList and imgContentList both hold
 * RecordImageWordInfo entries, and defaultTextList holds RecordImageWordDefaultTextInfo entries.
 * Each list is null until its setter runs, so a reader must check it before iterating.
 */
public class RecordImageWordWrapper {
    private List<RecordImageWordInfo> imgList;

    public List<RecordImageWordInfo> getImgList() {
        return imgList;
    }

    public void setImgList(List<RecordImageWordInfo> imgList) {
        this.imgList = imgList;
    }

    private List<RecordImageWordInfo> imgContentList;

    public List<RecordImageWordInfo> getImgContentList() {
        return imgContentList;
    }

    public void setImgContentList(List<RecordImageWordInfo> imgContentList) {
        this.imgContentList = imgContentList;
    }

    private List<RecordImageWordDefaultTextInfo> defaultTextList;

    public List<RecordImageWordDefaultTextInfo> getDefaultTextList() {
        return defaultTextList;
    }

    public void setDefaultTextList(List<RecordImageWordDefaultTextInfo> defaultTextList) {
        this.defaultTextList = defaultTextList;
    }
}
