/*
 * Wraps each account and profile request of the app in a static method that turns its arguments
 * into a request and returns the server's reply as a typed object. Every method follows one path:
 * it puts its arguments into a map under fixed keys, wraps that map with a request code from
 * ApiConstants and an optional token in an HttpRequestInfo, serializes it to JSON and posts it to
 * ApiConstants.SERVER through HttpUtil.post. The reply string is parsed with fastjson into the
 * method's response class. A null reply or a failed parse both come back as null, so callers can't
 * tell a missing reply from an unreadable one.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.account.CheckTokenResponse;
import com.pritatra.wueryun.data.entity.account.LoginResponse;
import com.pritatra.wueryun.data.entity.account.PersonInfoResponse;
import com.pritatra.wueryun.data.entity.account.QueryAccountResponse;
import com.pritatra.wueryun.data.entity.account.QuickLoginResponse;
import com.pritatra.wueryun.data.entity.account.RegisterResultResponse;
import com.pritatra.wueryun.data.entity.account.SecurityInfoResponse;
import com.pritatra.wueryun.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The class has no fields and only static methods, so calls share no state here and need no set-up
 * or order of calls.
 */
public class AccountApi {

    /**
     * Sends the four arguments under keys of the same names with code CODE_ACCOUNT_REGISTER and a
     * null token. Returns null when no reply arrives or it can't be parsed into
     * RegisterResultResponse.
     */
    public static RegisterResultResponse doRegister(String account, String password, String authCode, String uuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("authCode", authCode);
        params.put("uuid", uuid);
        // The third argument to HttpUtil.post is null here, as it is in every method of this
        // class.
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_ACCOUNT_REGISTER,
                null, params).toJSONString(), null);
        // A null reply ends the method at once with null, so parsing is never tried on a missing
        // string.
        if (resp == null) {
            return null;
        } else {
            // Only the parse is inside the try, so anything thrown by the post above is not caught
            // by this method.
            try {
                return JSON.parseObject(resp, RegisterResultResponse.class);
            } catch (Exception e) {
                // A malformed reply prints its stack trace and turns into a null result rather
                // than an exception for the caller.
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends account and password with code CODE_LOGIN and no token. The result type LoginResponse
     * is also what quickLoginByUserId returns, so callers get the same shape from either login
     * path.
     */
    public static LoginResponse doLogin(String account, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_LOGIN, null, params)
                .toJSONString(), null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, LoginResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The token is the only input: it goes in the token slot of HttpRequestInfo and the params
     * slot is null.
     */
    public static CheckTokenResponse checkToken(String token) {
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_CHECK_TOKEN, token, null)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, CheckTokenResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Looks up an account by the mobile number alone, without a token, under
     * CODE_QUERY_ACCOUNT_BY_MOBILE.
     */
    public static QueryAccountResponse queryAccountByMobile(String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_QUERY_ACCOUNT_BY_MOBILE,
                null, params).toJSONString(), null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, QueryAccountResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends mobile and userId without a token under CODE_SEND_VALID_CODE ("105"). Compare
     * getValidCode, which sends the same two keys but with a token and CODE_MINE_CAPTCHAS.
     */
    public static BaseHttpResponse sendValidCode(String mobile, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("userId", userId);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_SEND_VALID_CODE,
                null, params).toJSONString(), null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Uses the same mobile and userId keys as sendValidCode and adds the entered validCode, all
     * without a token.
     */
    public static BaseHttpResponse submitValidCode(String mobile, String userId, String validCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("userId", userId);
        params.put("validCode", validCode);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_INPUT_VALID_CODE,
                null, params).toJSONString(), null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The new password travels under the key "pwd", not "password" as in doLogin and
     * updatePassword.
     */
    public static BaseHttpResponse resetPwd(String mobile, String userId, String pwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("userId", userId);
        params.put("pwd", pwd);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_RESET_PWD,
                null, params).toJSONString(), null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Needs only the session token; the reply is parsed into PersonInfoResponse.
     */
    public static PersonInfoResponse getPersonInfo(String token) {
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_MINE_PERSON_INFO, token, null)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, PersonInfoResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Same token-only shape as getPersonInfo, but with CODE_MINE_SECURITY_INFO and
     * SecurityInfoResponse.
     */
    public static SecurityInfoResponse getSecurityInfo(String token) {
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_MINE_SECURITY_INFO, token, null)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, SecurityInfoResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Each of the five update methods posts the same code, CODE_MINE_UPDATE_INFO, and they differ
     * only in the "kind" string and the field sent beside it. Here kind "2" goes with gender, so a
     * call updateGender(token, g) sends the map {kind: "2", gender: g}.
     */
    public static BaseHttpResponse updateGender(String token, String gender) {
        Map<String, Object> params = new HashMap<>();
        params.put("kind", "2");
        params.put("gender", gender);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_MINE_UPDATE_INFO, token, params)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Kind "3" pairs with the birthday value; the string is passed through unchanged, with no date
     * check here.
     */
    public static BaseHttpResponse updateBirthday(String token, String birthday) {
        Map<String, Object> params = new HashMap<>();
        params.put("kind", "3");
        params.put("birthday", birthday);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_MINE_UPDATE_INFO, token, params)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Kind "4" sends both the current and the new password in the same request.
     */
    public static BaseHttpResponse updatePassword(String token, String password, String newPassword) {
        Map<String, Object> params = new HashMap<>();
        params.put("kind", "4");
        params.put("password", password);
        params.put("newPassword", newPassword);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_MINE_UPDATE_INFO, token, params)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Kind "5" sends the mobile number together with a captchas value; nothing in this method
     * checks either one before posting.
     */
    public static BaseHttpResponse updateMobile(String token, String mobile, String captchas) {
        Map<String, Object> params = new HashMap<>();
        params.put("kind", "5");
        params.put("mobile", mobile);
        params.put("captchas", captchas);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_MINE_UPDATE_INFO, token, params)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Kind "6" pairs with email; like the other updates it returns a plain BaseHttpResponse.
     */
    public static BaseHttpResponse updateEmail(String token, String email) {
        Map<String, Object> params = new HashMap<>();
        params.put("kind", "6");
        params.put("email", email);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_MINE_UPDATE_INFO, token, params)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends the same mobile and userId keys as sendValidCode, but carries a token and uses
     * CODE_MINE_CAPTCHAS ("703") instead of "105".
     */
    public static BaseHttpResponse getValidCode(String token, String mobile, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("mobile", mobile);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_MINE_CAPTCHAS, token, params)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends only the token under CODE_USER_EXIT, with null params.
     */
    public static BaseHttpResponse userExit(String token) {
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_USER_EXIT, token, null)
                        .toJSONString(),
                null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, BaseHttpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends the single value under the key "number" and parses the reply into QuickLoginResponse,
     * a different type from the LoginResponse of doLogin.
     */
    public static QuickLoginResponse quickLogin(String number) {
        Map<String, Object> params = new HashMap<>();
        params.put("number", number);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_QUICK_LOGIN,
                null, params).toJSONString(), null);
        // the response carries login credentials, so only its presence is logged
        Logger.d("QuickLogin", "resp received : " + (resp != null));
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, QuickLoginResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Logs in from a userId with no token, and parses the reply into LoginResponse like doLogin.
     */
    public static LoginResponse quickLoginByUserId(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        String resp = HttpUtil.post(ApiConstants.SERVER, new HttpRequestInfo(ApiConstants.CODE_QUICK_LOGIN_BY_USERID,
                null, params).toJSONString(), null);
        if (resp == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(resp, LoginResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
