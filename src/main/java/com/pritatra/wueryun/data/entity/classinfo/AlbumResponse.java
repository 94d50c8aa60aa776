/*
 * Pairs the inherited response head with an AlbumBody body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.classinfo;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class AlbumResponse extends BaseHttpResponse {

    private AlbumBody body;

    public AlbumBody getBody() {
        return body;
    }

    public void setBody(AlbumBody body) {
        this.body = body;
    }
}
