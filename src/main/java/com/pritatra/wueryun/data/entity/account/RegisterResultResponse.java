package com.pritatra.wueryun.data.entity.account;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

/**
 * 注册结果，只读取 head
 */
public class RegisterResultResponse extends BaseHttpResponse {
}
