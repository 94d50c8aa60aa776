package com.pritatra.wueryun.data.entity;

/**
 * Response whose body type is given by the subclass, e.g. {@code extends HttpResponse<UserInfo>};
 * fastjson resolves T from the subclass's generic superclass.
 */
public class HttpResponse<T> extends BaseHttpResponse {
    private T body;

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
