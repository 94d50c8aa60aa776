/*
 * Response type whose body wraps a PaymentInfo list, with a shortcut getter that reaches through
 * the body to that list.
 */
package com.pritatra.wueryun.data.entity.pay;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

import java.util.List;

public class PaymentListResponse extends BaseHttpResponse {
    private PaymentList body;

    public PaymentList getBody() {
        return body;
    }

    public void setBody(PaymentList body) {
        this.body = body;
    }

    /**
     * Returns null when no body is set, and otherwise returns the body's list, which may itself be
     * null, so callers must check for null.
     */
    public List<PaymentInfo> getPaymentList(){
        if(body != null){
            return body.paymentList;
        }
        return null;
    }

    static class PaymentList {
        private List<PaymentInfo> paymentList;

        public PaymentList() {
        }

        public List<PaymentInfo> getPaymentList() {
            return paymentList;
        }

        public void setPaymentList(List<PaymentInfo> paymentList) {
            this.paymentList = paymentList;
        }
    }
}
