package com.pritatra.wueryun.ui.payment;

import java.util.Map;

/**
 * 支付宝支付结果: the map that PayTask.payV2 returns; "9000" is a finished payment.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus);
    }
}
