/*
 * Wraps the album-photo calls to the app server: details, praise, cancel praise, add comment and
 * delete comment. Each static method puts its arguments into a map and wraps the map, the user id
 * and an operation string in HttpRequestInfo. It then posts the JSON to the shared appserv URL and
 * parses the reply with fastjson into a response entity. No state is shared between calls. Each
 * method returns null both when HttpUtil.post gives null and when parsing throws, so callers
 * cannot tell a network failure from a malformed reply.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.kindergarten.PicItemResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItemResultResponse;

import java.util.HashMap;
import java.util.Map;

public class PhotoApi {

    /**
     * 获取相册详情细化
     */
    public static PicItemResponse getPicItemInfo(String userId, String picId,
            String praiseType) {
        Map<String, Object> params = new HashMap<>();
        params.put("picId", picId);
        params.put("praiseType", praiseType);
        // The string "329" is what tells the server which operation to run, since every method
        // here posts to the same URL.
        HttpRequestInfo request = new HttpRequestInfo("329", userId, params);
        String url = "https://app.wawa.example/apps/appserv";
        String responseStr = HttpUtil.post(url, request.toJSONString(), null);
        // A null body from HttpUtil.post ends the call with null before any parse is tried.
        if (responseStr == null)
            return null;
        try {
            PicItemResponse response = JSON.parseObject(responseStr, PicItemResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 赞相册
     */
    public static PicItemResultResponse setPicItemPraise(String userId, String picId,
            String praiseType) {
        Map<String, Object> params = new HashMap<>();
        params.put("picId", picId);
        params.put("praiseType", praiseType);
        // This request carries exactly the same params as cancelPicItemPraise; only "325" versus
        // "326" makes it a praise rather than a cancel.
        HttpRequestInfo request = new HttpRequestInfo("325", userId, params);
        String url = "https://app.wawa.example/apps/appserv";
        String responseStr = HttpUtil.post(url, request.toJSONString(), null);
        if (responseStr == null)
            return null;
        try {
            PicItemResultResponse response = JSON.parseObject(responseStr, PicItemResultResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取消赞相册
     */
    public static PicItemResultResponse cancelPicItemPraise(String userId, String picId,
            String praiseType) {
        Map<String, Object> params = new HashMap<>();
        params.put("picId", picId);
        params.put("praiseType", praiseType);
        HttpRequestInfo request = new HttpRequestInfo("326", userId, params);
        String url = "https://app.wawa.example/apps/appserv";
        String responseStr = HttpUtil.post(url, request.toJSONString(), null);
        if (responseStr == null)
            return null;
        try {
            PicItemResultResponse response = JSON.parseObject(responseStr, PicItemResultResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 添加评论
     */
    public static PicItemResultResponse addPicItemComment(String userId, String picId,
            String albumId, String context, String commentType) {
        Map<String, Object> params = new HashMap<>();
        params.put("picId", picId);
        params.put("albumId", albumId);
        // The comment text is sent under the key "context", not "content" as
        // TaskApi.addTaskComment uses.
        params.put("context", context);
        params.put("commentType", commentType);
        HttpRequestInfo request = new HttpRequestInfo("327", userId, params);
        String url = "https://app.wawa.example/apps/appserv";
        String responseStr = HttpUtil.post(url, request.toJSONString(), null);
        if (responseStr == null)
            return null;
        try {
            PicItemResultResponse response = JSON.parseObject(responseStr, PicItemResultResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除评论
     */
    public static PicItemResultResponse deletePicItemComment(String userId, String commentId) {
        Map<String, Object> params = new HashMap<>();
        // Deletion sends only commentId, with no picId or albumId.
        params.put("commentId", commentId);
        HttpRequestInfo request = new HttpRequestInfo("328", userId, params);
        String url = "https://app.wawa.example/apps/appserv";
        String responseStr = HttpUtil.post(url, request.toJSONString(), null);
        if (responseStr == null)
            return null;
        try {
            PicItemResultResponse response = JSON.parseObject(responseStr, PicItemResultResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
