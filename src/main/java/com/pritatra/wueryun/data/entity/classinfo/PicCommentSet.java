/*
 * Holds one picture comment switch as a string code, so compare it with equals, not as a boolean.
 */
package com.pritatra.wueryun.data.entity.classinfo;

public class PicCommentSet {
    /**
     * 班级相册-图片评论功能配置
     * 0-关闭(默认)
     * 1-开启
     */
    private String commentPicSet;

    public String getCommentPicSet() {
        return commentPicSet;
    }

    public void setCommentPicSet(String commentPicSet) {
        this.commentPicSet = commentPicSet;
    }
}
