/*
 * Response type that adds a PayOrderWechat body to the fields inherited from BaseHttpResponse; the
 * body stays null until it is assigned.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PayOrderWechatResponse extends BaseHttpResponse{
    private PayOrderWechat body;

    public PayOrderWechat getBody() {
        return body;
    }

    public void setBody(PayOrderWechat body) {
        this.body = body;
    }
}
