/*
 * Holds the content of one pass-through push as four strings. action chooses what to do, and url
 * is meaningful only for the open-url action code noted in the class comment.
 */
package com.pritatra.wueryun.data.entity.push;

/**
 * 透传消息内容。action："2" 打开 url，"3" 新动态
 */
public class PushInfo {
    private String action;
    private String title;
    private String cont;
    private String url;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
