/*
 * Groups a class name with the list of its albums; the list is stored as given, so it may be null
 * if it was never set.
 */
package com.pritatra.wueryun.data.entity.record;

import java.util.List;

/**
 * 班级名和它的相册列表.
 */
public class RecordAlbumWrapper {
    private String className;
    private List<RecordAlbumInfo> albums;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<RecordAlbumInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(List<RecordAlbumInfo> albums) {
        this.albums = albums;
    }

}
