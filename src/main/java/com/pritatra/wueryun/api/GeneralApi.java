/*
 * Holds app-wide server calls: the column update query, the app version check, device binding, the
 * about image and the advertisement. Each builds an HttpRequestInfo from a request code, a token
 * and an optional data map, posts its JSON to appserv and parses the reply with fastjson,
 * returning null when no reply comes or parsing throws. getAboutImage and getAdvertisement pass a
 * null token and null data, so they can run before any user token exists.
 */
package com.pritatra.wueryun.api;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.general.AboutImageResponse;
import com.pritatra.wueryun.data.entity.general.AdvertResponse;
import com.pritatra.wueryun.data.entity.general.ColumnTypes;
import com.pritatra.wueryun.data.entity.general.GetUpdateInfoResponse;
import com.pritatra.wueryun.data.entity.general.VersionResponse;
import com.pritatra.wueryun.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralApi {

    /**
     * Sends classId, the four ids topicId, newsId, photoId and wordId, and the ColumnTypes list
     * under the key "list" with code "302", then parses the reply as GetUpdateInfoResponse.
     * Request and reply are logged under "HttpUtil", the reply before the null check.
     */
    public static GetUpdateInfoResponse getUpdate(String token, String classId,
                                                  String topicId, String newsId, String photoId,
                                                  String wordId, List<ColumnTypes> columnTypes) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("topicId", topicId);
        dataMap.put("newsId", newsId);
        dataMap.put("photoId", photoId);
        dataMap.put("wordId", wordId);
        dataMap.put("list", columnTypes);

        HttpRequestInfo requestInfo = new HttpRequestInfo("302", token, dataMap);

        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);

        if (respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, GetUpdateInfoResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static VersionResponse checkVersion(String token, String appVersion) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("appVersion", appVersion);
        // The platform release string is appended with no separator: a release of "11" gives
        // "android11".
        dataMap.put("osVersion", "android" + Build.VERSION.RELEASE);
        // appId is a fixed string here, while bindDevice takes it from its caller.
        dataMap.put("appId", "1");

        // Code "101"; the reply is parsed as VersionResponse.
        HttpRequestInfo requestInfo = new HttpRequestInfo("101", token, dataMap);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if (respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, VersionResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Binds a device under code "204", sending clientId and appId as given; the reply is parsed as
     * BaseHttpResponse.
     */
    public static BaseHttpResponse bindDevice(String token, String clientId, String appId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("clientId", clientId);
        dataMap.put("appId", appId);

        HttpRequestInfo requestInfo = new HttpRequestInfo("204", token, dataMap);

        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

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

    public static AboutImageResponse getAboutImage() {
        // Code "111" with no token and no data, so the request holds only the code.
        HttpRequestInfo requestInfo = new HttpRequestInfo("111", null, null);

        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if (respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, AboutImageResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Code "706" with no token and no data; the reply is logged under the "Advert" tag before the
     * null check, so a failed post logs "null".
     */
    public static AdvertResponse getAdvertisement() {

        HttpRequestInfo requestInfo = new HttpRequestInfo("706", null, null);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("Advert", "respStr : " + respStr);

        if (respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, AdvertResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
