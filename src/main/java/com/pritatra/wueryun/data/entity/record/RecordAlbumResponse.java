/*
 * Response type built on BaseHttpResponse whose body is a RecordAlbumWrapper, exposed through a
 * plain getter and setter.
 */
package com.pritatra.wueryun.data.entity.record;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class RecordAlbumResponse extends BaseHttpResponse {
    private RecordAlbumWrapper body;

    public RecordAlbumWrapper getBody() {
        return body;
    }

    public void setBody(RecordAlbumWrapper body) {
        this.body = body;
    }
}
