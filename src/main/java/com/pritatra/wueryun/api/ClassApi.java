/*
 * Exposes the class pages of the server as static calls: albums and their photos, class news,
 * topics, class visit reports and the PicCommentSetResponse lookup. Every network call follows one
 * pattern: a data map, an HttpRequestInfo carrying the request code and token, a post of its JSON
 * to the appserv URL, and a fastjson parse into a response type, with null returned when the post
 * gives null or parsing throws. Class news and topics share five generic helpers for list, detail,
 * delete, publish and save, and differ only in the code they pass: 340 to 344 for news, 350 to 354
 * for topics. report wraps reportClass so it runs on a new thread with the token of the user held
 * by DataManager.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.classinfo.AlbumResponse;
import com.pritatra.wueryun.data.entity.classinfo.ClassArticleListResponse;
import com.pritatra.wueryun.data.entity.classinfo.PicCommentSetResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleListResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassApi {

    /**
     * Lists the albums of a class under code "330". The raw reply is logged under the "Album" tag
     * only after the null check, so an empty result writes no log.
     */
    public static AlbumResponse getAlbumList(String token, String classId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);

        HttpRequestInfo requestInfo = new HttpRequestInfo("330", token, dataMap);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if(respStr == null) {
            return null;
        }
        Logger.d("Album", "getAlbumList : \n" + respStr);

        try {
            return JSON.parseObject(respStr, AlbumResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Creates an album from classId and albumName under code "331". The reply is parsed as
     * AlbumResponse and handed back through the BaseHttpResponse return type, which the compiler
     * allows only because AlbumResponse is a subtype of it.
     */
    public static BaseHttpResponse createAlbum(String token, String classId, String albumName) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("albumName", albumName);

        HttpRequestInfo requestInfo = new HttpRequestInfo("331", token, dataMap);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, AlbumResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches a page of photos in one album under code "332", with the page size fixed at 30. The
     * request and the reply are logged under the "HttpUtil" tag, and the reply is logged before
     * the null check, so a failed post logs the text "null".
     */
    public static ColumnPicResponse getAlbumPhotoList(String token, String albumId, String kind, String startId, String endId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("albumId", albumId);
        dataMap.put("kind", kind);
        dataMap.put("startId", startId);
        dataMap.put("endId", endId);
        dataMap.put("num", 30);

        HttpRequestInfo requestInfo = new HttpRequestInfo("332", token, dataMap);

        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, ColumnPicResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Publishes pictures to an album under code "333"; items goes into the payload under "pics"
     * exactly as given, next to albumId and desc.
     */
    public static BaseHttpResponse publishAlbumPicture(String token, String albumId, String desc, List<PicItem> items) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("albumId", albumId);
        dataMap.put("desc", desc);
        dataMap.put("pics", items);

        HttpRequestInfo requestInfo = new HttpRequestInfo("333", token, dataMap);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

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

    /**
     * Class news list: the same getArticleList call as getTopicList, only with code "340" instead
     * of "350".
     */
    public static ClassArticleListResponse getClassNewsList(String token, String classId, String kind,String startId, String endId) {
        return getArticleList("340", token, classId, kind, startId, endId);
    }

    public static ArticleDetailResponse getClassNewsDetail(String token, String articleId) {
        return getArticleDetail("343", token, articleId);
    }

    /**
     * Class news delete uses code "342"; deleteTopic reaches the same helper with "352".
     */
    public static BaseHttpResponse deleteClassNews(String token, String articleId) {
        return deleteArticleById("342", token, articleId);
    }

    /**
     * Class news publish goes out under "341" and carries the classId; saveClassNews under "344"
     * carries an articleId instead, which is the only payload difference between publishArticle
     * and saveArticle.
     */
    public static BaseHttpResponse publishClassNews(String token, String classId, String title, String content, List<PicItem> pics) {
        return publishArticle("341", token, classId, title, content, pics);
    }

    public static BaseHttpResponse saveClassNews(String token, String articleId, String title, String content, List<PicItem> pics) {
        return saveArticle("344", token, articleId, title, content, pics);
    }

    public static ClassArticleListResponse getTopicList(String token, String classId, String kind,String startId, String endId) {
        return getArticleList("350", token, classId, kind, startId, endId);
    }

    /**
     * Topic detail reaches the same getArticleDetail helper as class news detail, with code "353"
     * instead of "343".
     */
    public static ArticleDetailResponse getTopicDetail(String token, String articleId) {
        return getArticleDetail("353", token, articleId);
    }

    public static BaseHttpResponse deleteTopic(String token, String articleId) {
        return deleteArticleById("352", token, articleId);
    }

    public static BaseHttpResponse publishTopic(String token, String classId, String title, String content, List<PicItem> pics) {
        return publishArticle("351", token, classId, title, content, pics);
    }

    public static BaseHttpResponse saveTopic(String token, String articleId, String title, String content, List<PicItem> pics) {
        return saveArticle("354", token, articleId, title, content, pics);
    }

    /**
     * Generic paged article list shared by the news and topic wrappers, where code alone selects
     * the feed. kind, startId and endId are passed through, num is fixed at 30 like
     * getAlbumPhotoList, and both feeds are parsed as ClassArticleListResponse.
     */
    public static ClassArticleListResponse getArticleList(String code, String token, String classId, String kind,String startId, String endId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("kind", kind);
        dataMap.put("startId", startId);
        dataMap.put("endId", endId);
        dataMap.put("num", 30);

        HttpRequestInfo requestInfo = new HttpRequestInfo(code, token, dataMap);

        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, ClassArticleListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Generic single-article fetch: sends only articleId under the given code and parses the reply
     * as ArticleDetailResponse.
     */
    public static ArticleDetailResponse getArticleDetail(String code, String token, String articleId) {

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("articleId", articleId);

        HttpRequestInfo requestInfo = new HttpRequestInfo(code, token, dataMap);

        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, ArticleDetailResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Generic delete: sends only articleId under the given code; the reply is parsed as
     * ArticleListResponse and returned through the BaseHttpResponse type.
     */
    public static BaseHttpResponse deleteArticleById(String code, String token, String articleId) {

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("articleId", articleId);

        HttpRequestInfo requestInfo = new HttpRequestInfo(code, token, dataMap);

        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, ArticleListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Generic publish of a new article in a class: classId, title, content and pics under the
     * given code, with request and reply logged under "HttpUtil".
     */
    public static BaseHttpResponse publishArticle(String code, String token, String classId, String title, String content, List<PicItem> pics) {

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("title", title);
        dataMap.put("content", content);
        // A null pics is swapped for a fresh empty list, so the "pics" key always holds a list:
        // publishing text-only news with pics null sends an empty pics list.
        dataMap.put("pics", pics == null ? new ArrayList<PicItem>() : pics);

        HttpRequestInfo requestInfo = new HttpRequestInfo(code, token, dataMap);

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

    /**
     * Generic save: the same title, content and pics payload as publishArticle, but keyed by
     * articleId instead of classId, and without the logging.
     */
    public static BaseHttpResponse saveArticle(String code, String token, String articleId, String title, String content, List<PicItem> pics) {

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("articleId", articleId);
        dataMap.put("title", title);
        dataMap.put("content", content);
        // Same null-to-empty-list rule for pics as in publishArticle.
        dataMap.put("pics", pics == null ? new ArrayList<PicItem>() : pics);

        HttpRequestInfo requestInfo = new HttpRequestInfo(code, token, dataMap);

        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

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

    /**
     * Reports a class under code "355", sending only classId; the reply is logged under the
     * "Advert" tag before the null check.
     */
    public static BaseHttpResponse reportClass(String token, String classId) {

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);

        HttpRequestInfo requestInfo = new HttpRequestInfo("355", token, dataMap);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("Advert", "respStr : " + respStr);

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

    /**
     * A null classInfo sends nothing; otherwise the call forwards its classId to the String
     * overload.
     */
    public static void report(ClassInfo classInfo) {
        if(classInfo != null) {
            report(classInfo.getClassId());
        }
    }

    /**
     * Fire-and-forget form of reportClass that the caller can invoke from any thread without
     * waiting on the network.
     */
    public static void report(final String classId) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Without a current user there is no token, so the report is skipped silently.
        if(userInfo == null) {
            return;
        }

        // The token is read on the caller's thread before the worker starts; it and classId are
        // final so the anonymous Runnable can capture them.
        final String token = userInfo.getToken();

        // Each call starts its own thread, and the BaseHttpResponse from reportClass is dropped,
        // so neither a failed post nor a server error reaches the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportClass(token, classId);
            }
        }).start();
    }

    /**
     * Reads the PicCommentSetResponse of a class under code "335", sending only classId, with the
     * reply logged under the "Advert" tag.
     */
    public static PicCommentSetResponse getPicCommentSet(String token, String classId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);

        HttpRequestInfo requestInfo = new HttpRequestInfo("335", token, dataMap);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("Advert", "respStr : " + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, PicCommentSetResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
