/*
 * Response type that adds a nested PayDeliver body, which holds a single map string, to the fields
 * inherited from BaseHttpResponse.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class PayDeliverResponse extends BaseHttpResponse{
    private PayDeliver body;

    public PayDeliver getBody() {
        return body;
    }

    public void setBody(PayDeliver body) {
        this.body = body;
    }

    /**
     * Static, so it can be created without an outer response instance; getMap returns null until
     * map is set.
     */
    public static class PayDeliver{
        String map;

        public void setMap(String map) {
            this.map = map;
        }

        public String getMap() {
            return map;
        }
    }
}
