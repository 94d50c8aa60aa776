/*
 * Response type that adds one body, a PersonNewsInfoWrapper holding a PersonNewsInfo list, to the
 * fields inherited from BaseHttpResponse.
 */
package com.pritatra.wueryun.data.entity.message;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PersonNewsInfoResponse extends BaseHttpResponse {
    private PersonNewsInfoWrapper body;

    public PersonNewsInfoWrapper getBody() {
        return body;
    }

    public void setBody(PersonNewsInfoWrapper body) {
        this.body = body;
    }
}
