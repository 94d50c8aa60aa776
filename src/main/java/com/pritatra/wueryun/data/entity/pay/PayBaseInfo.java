package com.pritatra.wueryun.data.entity.pay;

/**
 * 支付基础信息.
 */
public class PayBaseInfo {
}
