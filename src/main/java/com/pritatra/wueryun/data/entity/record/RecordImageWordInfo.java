/*
 * Holds one image-and-text item, with image path, size, sort position and text as strings and the
 * image source as an int code.
 */
package com.pritatra.wueryun.data.entity.record;

/**
 * 图文项. sortNum is a numeric string; fromType tells where the image came from, 1 the class
 * album (already on the server) and 2 a local file.
 */
public class RecordImageWordInfo {
    private String id;
    private String imgPath;
    /**
     * Width and height are text, so any aspect-ratio calculation parses them first; for example,
     * "800" and "600" give 4:3.
     */
    private String width;
    private String height;
    /**
     * Compared as text, "10" sorts before "9", so ordering by it needs a numeric parse.
     */
    private String sortNum;
    private String content;
    /**
     * An int that defaults to 0 when never set, a value that matches neither source code in the
     * class comment.
     */
    private int fromType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

}
