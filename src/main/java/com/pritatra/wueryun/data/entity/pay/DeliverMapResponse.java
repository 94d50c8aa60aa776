/*
 * Response type that adds a DeliverMapInfo body to the fields inherited from BaseHttpResponse; the
 * body stays null until it is assigned.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class DeliverMapResponse extends BaseHttpResponse {
    private DeliverMapInfo body;

    public DeliverMapInfo getBody() {
        return body;
    }

    public void setBody(DeliverMapInfo body) {
        this.body = body;
    }
}
