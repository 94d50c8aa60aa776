/*
 * Wraps the kindergarten column calls: the column home page, paged article and picture lists, and
 * fetching, publishing, saving and deleting articles and pictures. Every method takes the same
 * path: a parameter map, an HttpRequestInfo carrying a command code and the user id, toJSONString,
 * HttpUtil.post to one shared endpoint, then fastjson parsing into the response type. Nothing is
 * held between calls. A null reply or a parse exception gives null, so each result needs a null
 * check; only getHomePageColumn logs its traffic.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleDetailResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleListResponse;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicResponse;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KindergartenApi{

    /**栏目首页 301*/
    public static HomePageResponse getHomePageColumn(String userId) {

        // No parameter map is sent; command 301 and the user id alone request the column home
        // page.
        HttpRequestInfo requestInfo = new HttpRequestInfo("301", userId, null);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, HomePageResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches one page of a column's articles with command 320. columnId, kind, startId and endId
     * are put into the map unchanged and unchecked, so a null argument goes into the map as null.
     */
    public static ArticleListResponse getArticleColumnList(String userId, String columnId, String kind,
                                                           String startId, String endId) {
        Map<String,Object> params = new HashMap<>();
        params.put("columnId", columnId);
        params.put("kind", kind);
        params.put("startId", startId);
        params.put("endId", endId);
        // The page size is fixed at 10 and sent as an Integer, not a String like the other
        // entries; callers cannot change it.
        params.put("num", 10);

        HttpRequestInfo requestInfo = new HttpRequestInfo("320", userId, params);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        if (respStr == null) {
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
     * Fetches one article by id with command 323 and parses it into ArticleDetailResponse.
     */
    public static ArticleDetailResponse getArticleDetail(String userId, String articleId) {
        Map<String,Object> params = new HashMap<>();
        params.put("articleId", articleId);

        HttpRequestInfo requestInfo = new HttpRequestInfo("323", userId, params);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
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

    /**
     * Deletes an article with command 322. The reply is parsed as ArticleListResponse and handed
     * back through the BaseHttpResponse return type, so callers see only the base fields unless
     * they cast.
     */
    public static BaseHttpResponse deleteArticleById(String userId, String articleId) {
        Map<String,Object> params = new HashMap<>();
        params.put("articleId", articleId);

        HttpRequestInfo requestInfo = new HttpRequestInfo("322", userId, params);
        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        if (respStr == null) {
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
     * Publishes an article into the column given by columnId with command 321. saveArticle below
     * sends the same title, content and pics entries but keys the target by articleId and uses
     * command 324.
     */
    public static BaseHttpResponse publishArticle(String userId, String columnId, String title,
                                                  String content, List<PicItem> picItems){
        Map<String,Object> params = new HashMap<>();
        params.put("columnId", columnId);
        params.put("title", title);
        params.put("content", content);
        // Null picItems becomes an empty list, so pics is always present as a list.
        if(picItems == null){
            picItems = new ArrayList<>();
        }
        params.put("pics", picItems);
        HttpRequestInfo requestInfo = new HttpRequestInfo("321", userId, params);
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

    /**
     * Same body as publishArticle except that the target is articleId and the command is 324.
     */
    public static BaseHttpResponse saveArticle(String userId, String articleId, String title,
                                               String content, List<PicItem> picItems){
        Map<String,Object> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("title", title);
        params.put("content", content);
        if(picItems == null){
            picItems = new ArrayList<>();
        }
        params.put("pics", picItems);
        HttpRequestInfo requestInfo = new HttpRequestInfo("324", userId, params);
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

    /**
     * Fetches a page of a picture column with command 310. The parameters mirror
     * getArticleColumnList, including the fixed num of 10, but the reply is parsed as
     * ColumnPicResponse.
     */
    public static ColumnPicResponse getPictureColumnList(String userId, String columnId, String kind,
                                                         String startId, String endId) {
        Map<String,Object> params = new HashMap<>();
        params.put("columnId", columnId);
        params.put("kind", kind);
        params.put("startId", startId);
        params.put("endId", endId);
        params.put("num", 10);

        HttpRequestInfo requestInfo = new HttpRequestInfo("310", userId, params);
        String postStr = requestInfo.toJSONString();

        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        if (respStr == null) {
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
     * Publishes pictures to a column with command 311, sending desc instead of title and content.
     * picItems goes into the map as given, so a null list stays null here, where publishArticle
     * and saveArticle substitute an empty list.
     */
    public static BaseHttpResponse publishPictureColumn(String userId, String columnId, String desc, List<PicItem> picItems){
        Map<String,Object> params = new HashMap<>();
        params.put("columnId", columnId);
        params.put("desc", desc);
        params.put("pics", picItems);
        HttpRequestInfo requestInfo = new HttpRequestInfo("311", userId, params);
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

    /**
     * The command code comes from the caller rather than being fixed, so one method serves any
     * command that takes a picId. The value of the articleId argument is what goes out under the
     * picId key.
     */
    public static BaseHttpResponse deletePic(String userId, String command, String articleId) {
        Map<String,Object> params = new HashMap<>();
        params.put("picId", articleId);

        HttpRequestInfo requestInfo = new HttpRequestInfo(command, userId, params);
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
