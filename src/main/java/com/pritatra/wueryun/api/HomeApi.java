/*
 * Wraps the home-page calls as static helpers: the class page, the school page, recent cloud work,
 * general home info, and reading or saving a school's detail. Each method builds an
 * HttpRequestInfo from a command code, the user id and an optional parameter map, serializes it
 * with toJSONString, posts it to one shared endpoint through HttpUtil.post, and parses the reply
 * with fastjson into a typed response. No state is kept between calls, and the calls need no
 * order. A null reply or a parse exception gives null, with the exception's stack trace printed,
 * so callers must null-check every result.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.classinfo.HomePageClassResponse;
import com.pritatra.wueryun.data.entity.cloudwork.HomePageCloudResponse;
import com.pritatra.wueryun.data.entity.information.HomePageInformationResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailResponse;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageSchoolResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeApi{

    /**班级首页 304*/
    public static HomePageClassResponse getHomePageClass(String userId,String classId) {
        // The class id is the only parameter and goes into the request next to command 304 and the
        // user id.
        Map<String,Object> params = new HashMap<>();
        params.put("classId", classId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("304", userId, params);
        String postStr = requestInfo.toJSONString();
        // Both the request JSON and the reply are logged under the HttpUtil tag; the reply is
        // logged before the null check, so a missing reply appears in the log as the text null.
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        // A null reply ends the call before any parsing is tried.
        if (respStr == null) {
            return null;
        }
        try {
            // fastjson maps the reply onto HomePageClassResponse; malformed JSON throws and is
            // caught below, so a failed parse and a missing reply look the same to the caller:
            // null.
            return JSON.parseObject(respStr, HomePageClassResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**幼儿园首页 303*/
    public static HomePageSchoolResponse getHomePageSchool(String userId) {
        // No parameter map is sent; only the command and the user id go into the request.
        HttpRequestInfo requestInfo = new HttpRequestInfo("303", userId, null);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, HomePageSchoolResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**最近云作业 308*/
    public static HomePageCloudResponse getHomePageCloud(String userId) {
        HttpRequestInfo requestInfo = new HttpRequestInfo("308", userId, null);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, HomePageCloudResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**获取首页信息 305 306*/
    public static HomePageInformationResponse getHomePageInfo(String userId) {
        // The command is picked from userId: a non-null id sends 305 and a null id sends 306. For
        // example, getHomePageInfo(null) posts command 306 with a null user id. Both cases are
        // parsed into the same HomePageInformationResponse.
        HttpRequestInfo requestInfo = new HttpRequestInfo(userId != null ? "305" : "306", userId, null);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, HomePageInformationResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**获取幼儿园详情 967*/
    public static ArticleDetailResponse getSchoolDetail(String userId, String schId) {
        // schId selects the school; the reply is parsed as ArticleDetailResponse, the same type
        // KindergartenApi.getArticleDetail returns.
        Map<String,Object> params = new HashMap<>();
        params.put("schId", schId);

        HttpRequestInfo requestInfo = new HttpRequestInfo("967", userId,params);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, ArticleDetailResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**保存幼儿园 968*/
    public static BaseHttpResponse saveSchoolDetail(String userId, String schId, String title,
                                                    String content, List<PicItem> picItems){
        Map<String,Object> params = new HashMap<>();
        params.put("schId", schId);
        params.put("title", title);
        params.put("content", content);
        // A null picture list is replaced by an empty one, so the pics entry always holds a list.
        if(picItems == null){
            picItems = new ArrayList<>();
        }
        params.put("pics", picItems);
        HttpRequestInfo requestInfo = new HttpRequestInfo("968", userId, params);
        String postStr = requestInfo.toJSONString();
        // Unlike the read calls above it, this save does not log its request or reply.
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        if (respStr == null) {
            return null;
        }
        try {
            // Only the common BaseHttpResponse fields are parsed from the reply.
            return JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
