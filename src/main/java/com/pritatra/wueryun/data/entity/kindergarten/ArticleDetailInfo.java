/*
 * Plain holder for an article's detail: title, body content, source type and the attached pictures
 * as PicItem entries. It is neither Parcelable nor Serializable, so it cannot be placed in an
 * Intent or Bundle as it is.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import java.util.List;

/**
 * 文章详情. fromType "0" means the article was published from the PC side.
 */
public class ArticleDetailInfo {
    private String title;
    private String content;
    private String fromType;
    private List<PicItem> pics;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public List<PicItem> getPics() {
        return pics;
    }

    public void setPics(List<PicItem> pics) {
        this.pics = pics;
    }

}
