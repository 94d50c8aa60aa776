/*
 * Wraps the message calls: loading the message list, paging personal news, accepting a school or
 * class invite, and deleting a message or a personal news entry. Each method builds an
 * HttpRequestInfo from a fixed command code, the user id and a small parameter map, posts its JSON
 * through HttpUtil.post and parses the reply with fastjson. No state is kept between calls. A null
 * reply or a parse exception returns null, with the stack trace printed for the latter.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.message.MessageInfoResponse;
import com.pritatra.wueryun.data.entity.message.PersonNewsInfoResponse;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageApi{

    /**消息 601*/
    public static MessageInfoResponse getMessageDynamic(String userId){

        // Only command 601 and the user id are sent; there is no parameter map.
        HttpRequestInfo requestInfo = new HttpRequestInfo("601", userId, null);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        if (respStr == null) {
            return null;
        }
        // The reply is logged after the null check, so only non-null replies reach the log.
        Logger.d("Message", "message : " + respStr);
        try {
            return JSON.parseObject(respStr, MessageInfoResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**个人刷新 602*/
    public static PersonNewsInfoResponse getPersonNews(String userId, String kind, String num, String startId){
        // kind, num and startId are all Strings and are sent unchanged; num is a String here,
        // while KindergartenApi sends its page size as the Integer 10.
        Map<String,Object> params = new HashMap<>();
        params.put("kind",kind);
        params.put("num", num);
        params.put("startId", startId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("602", userId, params);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, PersonNewsInfoResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

//    604	接受学校或者班级邀请	string
    public static BaseHttpResponse acceptInvite(String userId, String msgId){
        Map<String,Object> params = new HashMap<>();
        params.put("msgId", msgId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("604", userId, params);
        String postStr = requestInfo.toJSONString();
        // Unlike the other methods in this class, this one logs the outgoing request JSON.
        Logger.d("Message", postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        // This log runs before the null check, so respStr may still be null at this point; it goes
        // through StringUtils.getUnnullString before being logged.
        Logger.d("Message", StringUtils.getUnnullString(respStr));
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

//    605	消息删除	string
    public static BaseHttpResponse messageDelete(String userId, String msgId){
        // msgId picks the message for command 604; messageDelete below sends the same single key
        // with command 605.
        Map<String,Object> params = new HashMap<>();
        params.put("msgId", msgId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("605", userId, params);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

//    606	个人刷新删除	string
    public static BaseHttpResponse personNewsDelete(String userId, String hisId){
        // hisId picks the personal news entry to remove with command 606.
        Map<String,Object> params = new HashMap<>();
        params.put("hisId", hisId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("606", userId, params);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
