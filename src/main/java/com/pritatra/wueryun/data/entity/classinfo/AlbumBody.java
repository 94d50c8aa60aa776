/*
 * Holds class album data: the class name, a list of AlbumInfo entries shaped like the sample in
 * the existing comment, and a maxId string.
 */
package com.pritatra.wueryun.data.entity.classinfo;

import java.util.List;

public class AlbumBody {
    /**
         "className":"xx班",
             "albums":[{
               "topic":"主题",
               "manager":"发布者",
               "ctime":"2016-1-1",
               "pics":"url1,url2",
               "totalNum":10,
               "picNum":10,
               "vedioNum":1,
               "videoPoster":"url1"
               }]
     */

    private String className;
    private List<AlbumInfo> albums;
    /**
     * Kept as a String rather than a number, and null until set.
     */
    private String   maxId ;

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    /**
     * Stores the list reference as given; no copy is made.
     */
    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = albums;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }
}
