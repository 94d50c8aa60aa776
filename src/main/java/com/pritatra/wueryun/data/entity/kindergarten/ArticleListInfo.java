/*
 * One page of article results: the articles to show, plus the startId to send with the next
 * request. It is a plain holder with no parceling.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import java.util.List;

/**
 * 一页文章列表; startId is the paging cursor for the next request.
 */
public class ArticleListInfo {
    private String startId;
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
