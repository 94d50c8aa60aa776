/*
 * Calls the SMS endpoints, codes 501 to 504, through one shared pattern: an HttpRequestInfo with
 * the code and token, its JSON posted to appserv, and the reply parsed with fastjson. Each call
 * returns null when no reply comes or parsing throws. The authority, receiver and type queries
 * pass a null data map, so their requests carry only code and token; only sendSms builds a
 * payload. Most calls log request and reply under the "HttpUtil" tag.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.cloudwork.SendSmsAuthorityResponse;
import com.pritatra.wueryun.data.entity.cloudwork.SmsReceiverResponse;
import com.pritatra.wueryun.data.entity.cloudwork.SmsReqUserInfo;
import com.pritatra.wueryun.data.entity.cloudwork.SmsTypeResponse;
import com.pritatra.wueryun.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudWorkApi {

    /** 获取当前用户是否有权限发送短信 */
    public static SendSmsAuthorityResponse getSendSmsAuthority(String token) {

        // The data map is null, so only code "501" and the token are sent. The reply is logged
        // before the null check, so a failed post logs the text "null".
        HttpRequestInfo requestInfo = new HttpRequestInfo("501", token, null);

        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, SendSmsAuthorityResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 获取可发送短信的接收者 */
    public static SmsReceiverResponse getSmsReceivers(String token) {
        // Only code "502" and the token are sent. The reply alone is logged, under the "Cloud"
        // tag, before the null check.
        HttpRequestInfo requestInfo = new HttpRequestInfo("502", token, null);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("Cloud", "sms receiver: " + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, SmsReceiverResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends an SMS under code "503": the text goes under the key "cont", and the SmsReqUserInfo
     * list and sendType are put into the map as given.
     */
    public static BaseHttpResponse sendSms(String token, String content, List<SmsReqUserInfo> recUsers, String sendType) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("cont", content);
        dataMap.put("recUsers", recUsers);
        dataMap.put("sendType", sendType);

        HttpRequestInfo requestInfo = new HttpRequestInfo("503", token, dataMap);

        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 获取可用的短信类型 */
    public static SmsTypeResponse showSmsType(String token) {

        // Same shape as the authority query, with code "504" and a null data map.
        HttpRequestInfo requestInfo = new HttpRequestInfo("504", token, null);

        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, SmsTypeResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
