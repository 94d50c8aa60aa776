/*
 * Client calls for class homework: listing, detail, delete, view records, comments, publishing and
 * editing. Each method copies its string arguments into a param map and wraps it with the user id
 * and an operation string in HttpRequestInfo. It logs the JSON, posts it to the shared appserv
 * URL, logs the raw reply and parses it with fastjson. Write operations parse into the plain
 * BaseHttpResponse, and reads parse into their own response types. A null reply or a parse
 * exception both yield null, so callers must null-check before reading any field.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.task.TaskCommentResponse;
import com.pritatra.wueryun.data.entity.task.TaskDetailImageInfo;
import com.pritatra.wueryun.data.entity.task.TaskDetailResponse;
import com.pritatra.wueryun.data.entity.task.TaskListResponse;
import com.pritatra.wueryun.data.entity.task.TaskScanResponse;
import com.pritatra.wueryun.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskApi {

    /**
     * 获取班级作业列表
     */
    public static TaskListResponse getTaskList(String userId, String kind, String startId,
            String endId, String num, String classId) {
        // kind, startId, endId and num are passed through unchanged as strings; no default or
        // range check is applied here, so a null argument goes into the map as null.
        Map<String, Object> params = new HashMap<>();
        params.put("kind", kind);
        params.put("startId", startId);
        params.put("endId", endId);
        params.put("num", num);
        params.put("classId", classId);
        HttpRequestInfo httpRequest = new HttpRequestInfo("851", userId, params);
        // The JSON is built once and reused for both the log line and the POST body, so the log
        // shows exactly what is sent.
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        // The reply is logged before the null check, so a failed post logs the text "null".
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        // Returning early keeps a null body away from JSON.parseObject.
        if (respStr == null) {
            return null;
        }
        try {
            // Parse errors are caught here and reported only through printStackTrace; the caller
            // just sees null.
            TaskListResponse response = JSON.parseObject(respStr, TaskListResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除作业
     */
    public static BaseHttpResponse deleteTask(String userId, String homeworkId) {
        Map<String, Object> params = new HashMap<>();
        // Deleting needs only the homework id, and the reply is read as a bare BaseHttpResponse
        // with no payload type.
        params.put("homeworkId", homeworkId);
        HttpRequestInfo httpRequest = new HttpRequestInfo("860", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            BaseHttpResponse response = JSON.parseObject(respStr, BaseHttpResponse.class);
            return response;
        } catch (Exception e) {
            // A failed delete and an unparsable reply both come back as null, so null alone does
            // not show whether the homework was removed.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取作业详情
     */
    public static TaskDetailResponse getTaskDetail(String userId, String homeworkId) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkId", homeworkId);
        // Same single param as deleteTask; the operation string "852" instead of "860" is what
        // makes this a detail fetch.
        HttpRequestInfo httpRequest = new HttpRequestInfo("852", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            // The parsed detail is not checked for a success status here; the caller gets whatever
            // the server sent.
            TaskDetailResponse response = JSON.parseObject(respStr, TaskDetailResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 添加作业浏览记录
     */
    public static BaseHttpResponse addTaskScanRecord(String userId, String homeworkId) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkId", homeworkId);
        // Records a view of the homework; as in deleteTask, only homeworkId is sent and only the
        // base response is parsed.
        HttpRequestInfo httpRequest = new HttpRequestInfo("853", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            BaseHttpResponse response = JSON.parseObject(respStr, BaseHttpResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取作业浏览记录列表
     */
    public static TaskScanResponse getTaskScanRecordList(String userId, String homeworkId,
            String kind, String startId, String endId, String num) {
        // Same paging params as getTaskList, but scoped by homeworkId instead of classId.
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkId", homeworkId);
        params.put("kind", kind);
        params.put("startId", startId);
        params.put("endId", endId);
        params.put("num", num);
        HttpRequestInfo httpRequest = new HttpRequestInfo("854", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            TaskScanResponse response = JSON.parseObject(respStr, TaskScanResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 添加评论
     */
    public static BaseHttpResponse addTaskComment(String userId, String homeworkId, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkId", homeworkId);
        // The comment text goes under "content", whereas PhotoApi.addPicItemComment uses
        // "context".
        params.put("content", content);
        HttpRequestInfo httpRequest = new HttpRequestInfo("855", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            BaseHttpResponse response = JSON.parseObject(respStr, BaseHttpResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取评论列表
     */
    public static TaskCommentResponse getTaskCommentList(String userId, String homeworkId,
            String kind, String startId, String endId, String num) {
        // Paging params mirror getTaskScanRecordList; only the operation string "856" and the
        // parsed type TaskCommentResponse differ.
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkId", homeworkId);
        params.put("kind", kind);
        params.put("startId", startId);
        params.put("endId", endId);
        params.put("num", num);
        HttpRequestInfo httpRequest = new HttpRequestInfo("856", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            TaskCommentResponse response = JSON.parseObject(respStr, TaskCommentResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除评论
     */
    public static BaseHttpResponse deleteComment(String userId, String commentId) {
        Map<String, Object> params = new HashMap<>();
        // Comment deletion uses "861", distinct from task deletion "860", which also takes a
        // single id.
        params.put("commentId", commentId);
        HttpRequestInfo httpRequest = new HttpRequestInfo("861", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            BaseHttpResponse response = JSON.parseObject(respStr, BaseHttpResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 发布作业
     */
    public static BaseHttpResponse addClassTask(String userId, String classId,
            String homeworkTitle, String homeworkContent, List<TaskDetailImageInfo> imgList) {
        // Publishing targets a class by classId; no homework id is passed because the homework
        // does not exist yet.
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        params.put("homeworkTitle", homeworkTitle);
        params.put("homeworkContent", homeworkContent);
        // A null imgList is replaced by an empty list, so the request carries an empty list rather
        // than null.
        params.put("imgList", imgList == null ? new ArrayList<>() : imgList);

        HttpRequestInfo httpRequest = new HttpRequestInfo("857", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            // Success or failure of publishing is left for the caller to read from
            // BaseHttpResponse; this method does not inspect it.
            BaseHttpResponse response = JSON.parseObject(respStr, BaseHttpResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 修改作业
     */
    public static BaseHttpResponse updateClassTask(String userId, String homeworkTitle,
            String homeworkContent, List<TaskDetailImageInfo> imgList, String homeworkId) {
        // The argument order differs from addClassTask: homeworkId comes last and takes the place
        // of classId, so callers switching between the two must reorder their arguments.
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkId", homeworkId);
        params.put("homeworkTitle", homeworkTitle);
        params.put("homeworkContent", homeworkContent);
        // Same null-to-empty rule as addClassTask, so passing null and passing an empty list send
        // the same request.
        params.put("imgList", imgList == null ? new ArrayList<>() : imgList);

        HttpRequestInfo httpRequest = new HttpRequestInfo("858", userId, params);
        String httpString = httpRequest.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + httpString);
        String url = "https://app.wawa.example/apps/appserv";
        String respStr = HttpUtil.post(url, httpString, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            // An edit returns only the base response; updated content must be fetched again with
            // getTaskDetail.
            BaseHttpResponse response = JSON.parseObject(respStr, BaseHttpResponse.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
