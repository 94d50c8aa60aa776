package com.pritatra.wueryun.data.entity.account;

import com.pritatra.wueryun.data.entity.HttpResponse;

/**
 * Body type comes from the generic HttpResponse base as UserInfo.
 */
public class LoginResponse extends HttpResponse<UserInfo> {
}
