/*
 * Wraps one page of class album pictures as a list of PicItem, stored as given with no paging
 * logic.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.kindergarten.PicItem;

import java.util.List;

/**
 * 一页班级相册图片.
 */
public class RecordPicWrapper {
    private List<PicItem> picList;

    public List<PicItem> getPicList() {
        return picList;
    }

    public void setPicList(List<PicItem> picList) {
        this.picList = picList;
    }

}
