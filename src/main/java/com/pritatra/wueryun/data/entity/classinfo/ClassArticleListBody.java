/*
 * Body of a class article list reply: one page of articles plus the server's paging marker, both
 * filled by the JSON parser.
 */
package com.pritatra.wueryun.data.entity.classinfo;

import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;

import java.util.List;

/**
 * Body of ClassArticleListResponse: the paging startId and the articles.
 */
public class ClassArticleListBody {

    /**
     * The paging marker, kept as the string the server sends.
     */
    private String startId;
    /**
     * Null if the reply has no articles field.
     */
    private List<ArticleInfo> articles;

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public List<ArticleInfo> getArticles() {
        return articles;
    }

    public void setArticles(List<ArticleInfo> articles) {
        this.articles = articles;
    }
}
