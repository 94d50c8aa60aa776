/*
 * Pairs the inherited response head with a ClassArticleListBody body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.classinfo;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class ClassArticleListResponse extends BaseHttpResponse {

    private ClassArticleListBody body;

    public ClassArticleListBody getBody() {
        return body;
    }

    public void setBody(ClassArticleListBody body) {
        this.body = body;
    }
}
