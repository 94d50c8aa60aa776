/*
 * Carries the six fields of a WeChat pay request as plain strings with no logic, so the caller
 * copies them into the request exactly as they are stored.
 */
package com.pritatra.wueryun.data.entity.pay;

/**
 * 微信支付下单结果, the fields of a WeChat PayReq.
 */
public class PayOrderWechat {
    private String partnerid;
    private String prepayid;
    /**
     * package is a Java keyword and cannot name a field, so any name-based mapping will use the
     * spelling packAge.
     */
    private String packAge;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackAge() {
        return packAge;
    }

    public void setPackAge(String packAge) {
        this.packAge = packAge;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
