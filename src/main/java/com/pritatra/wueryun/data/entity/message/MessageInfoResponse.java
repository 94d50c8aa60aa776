/*
 * Response type that adds one body, a MessageInfoWrapper holding message info, to the fields
 * inherited from BaseHttpResponse.
 */
package com.pritatra.wueryun.data.entity.message;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class MessageInfoResponse extends BaseHttpResponse {
    private MessageInfoWrapper body;

    public MessageInfoWrapper getBody() {
        return body;
    }

    public void setBody(MessageInfoWrapper body) {
        this.body = body;
    }
}
