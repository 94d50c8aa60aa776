/*
 * Wraps the chat endpoints of the school server as static calls. The JSON calls each build a field
 * map, wrap it with a numeric request code and the token in HttpRequestInfo, post its JSON text to
 * the appserv URL and parse the reply with fastjson into the matching response type. A null reply
 * or any parse exception yields null, so callers must check for it. The two media senders instead
 * hand a file to the shared FileUploadManager singleton with form fields for token, code and
 * classId, and return nothing, so their outcome reaches the caller only through the
 * OnUploadListener.
 */
package com.pritatra.wueryun.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.galderel.http.upload.progressaware.ProgressAware;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.chat.MsgListResponse;
import com.pritatra.wueryun.data.entity.chat.TextMsgResponse;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.http.AudioUploadResponseParse;
import com.pritatra.wueryun.http.UploadResponseParser;
import com.pritatra.wueryun.util.StorageUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatApi {

    /**
     * Fetches a page of class chat messages under code "360". kind, startId and endId are passed
     * through untouched, and num comes from the caller, unlike the ClassApi list calls that fix it
     * at 30; it is boxed as an Integer, so it goes into the map as a number, not text.
     */
    public static MsgListResponse getChatList(String token, String classId, String kind,String startId, String endId, int num) {

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("kind", kind);
        dataMap.put("startId", startId);
        dataMap.put("endId", endId);
        dataMap.put("num", num);

        HttpRequestInfo requestInfo = new HttpRequestInfo("360", token, dataMap);

        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if(respStr == null) {
            return null;
        }

        try {
            // fastjson maps matching JSON keys onto MsgListResponse fields; the catch below prints
            // the stack trace and returns null, so a malformed reply looks to the caller the same
            // as no reply at all.
            return JSON.parseObject(respStr, MsgListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts one text message to a class under code "362". The reply is parsed as TextMsgResponse,
     * or null comes back when the post returned nothing or parsing threw.
     */
    public static TextMsgResponse sendTextMsg(String token, String classId, String word) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("word", word);

        HttpRequestInfo requestInfo = new HttpRequestInfo("362", token, dataMap);

        String postStr = requestInfo.toJSONString();
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, TextMsgResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads an image file as a chat message under code "369". The upload options carry an
     * ImagePreProcessor built from the app's own image cache directory and the maximum upload
     * width and height constants, and an UploadResponseParser for the server reply; progressAware
     * is handed on to the upload manager unchanged.
     */
    public static void sendImageMsg(Context context, String token, String classId, ProgressAware progressAware,
                             String filePath, String fileName, OnUploadListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("code", "369");
        params.put("classId", classId);

        UploadOptions options = new UploadOptions.Builder()
                .setPreProcessor(new ImagePreProcessor(StorageUtils.getOwnCacheDirectory(context, AppConfig.IMAGE_CACHE_PATH), Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
                .setResponseParser(new UploadResponseParser())
                .build();

        FileUploadManager.getInstance().uploadFile(progressAware, params, filePath, fileName, "image/*", "https://app.school-portal.example/apps/uploadserv", listener, options);
    }

    /**
     * Uploads an audio file under code "368" to the same upload URL as images. Its options set
     * only AudioUploadResponseParse as the reply parser, with no pre-processor.
     */
    public static void sendAudioMsg(Context context, String token, String classId, ProgressAware progressAware,
                             String filePath, int len, String fileName, OnUploadListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("code", "368");
        params.put("classId", classId);
        // The params map holds only strings, so the length is turned into text first: a len of 12
        // is sent as "12".
        params.put("len", ""+len);

        UploadOptions options = new UploadOptions.Builder()
                .setResponseParser(new AudioUploadResponseParse())
                .build();

        FileUploadManager.getInstance().uploadFile(progressAware, params, filePath, fileName, "image/*", "https://app.school-portal.example/apps/uploadserv", listener, options);
    }

    /**
     * Deletes one message under code "361", identified by wordId and type. The reply is parsed as
     * BaseHttpResponse, with null on a missing reply or a parse failure.
     */
    public static BaseHttpResponse deleteMsg(String token, String wordId, String type) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("wordId", wordId);
        dataMap.put("type", type);

        HttpRequestInfo requestInfo = new HttpRequestInfo("361", token, dataMap);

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
}
