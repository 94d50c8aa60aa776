package com.pritatra.wueryun.data.entity.account;

/**
 * Body of CheckTokenResponse; callers read only the head.
 */
public class CheckTokenResult {
}
