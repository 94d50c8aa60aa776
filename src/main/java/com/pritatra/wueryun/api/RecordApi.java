/*
 * Wraps a set of record-book server commands in static methods that all post to one endpoint. Each
 * method fills a fresh HashMap with its parameters and wraps it, with a command code and the
 * caller's user token, in an HttpRequestInfo. It serializes that to JSON, logs it, posts it to
 * HTTP_URL, logs the raw reply and parses the reply with fastjson into a response class chosen per
 * method. Calls share no state beyond the two constants, and the code imposes no call order. A
 * missing reply and an unparseable reply both come back as null, so callers must null-check the
 * result before reading it.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.record.BatchStudentCountResponse;
import com.pritatra.wueryun.data.entity.record.BatchStudentInfo;
import com.pritatra.wueryun.data.entity.record.BatchStudentResponse;
import com.pritatra.wueryun.data.entity.record.RecordAlbumResponse;
import com.pritatra.wueryun.data.entity.record.RecordCoverInfo;
import com.pritatra.wueryun.data.entity.record.RecordCoverResponse;
import com.pritatra.wueryun.data.entity.record.RecordImageWordInfo;
import com.pritatra.wueryun.data.entity.record.RecordImageWordResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfo;
import com.pritatra.wueryun.data.entity.record.RecordInfoResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfoStuResponse;
import com.pritatra.wueryun.data.entity.record.RecordInfoTeaResponse;
import com.pritatra.wueryun.data.entity.record.RecordMedalResponse;
import com.pritatra.wueryun.data.entity.record.RecordModelResponse;
import com.pritatra.wueryun.data.entity.record.RecordMonitorInfo;
import com.pritatra.wueryun.data.entity.record.RecordMonitorResponse;
import com.pritatra.wueryun.data.entity.record.RecordNameInfo;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.data.entity.record.RecordPicResponse;
import com.pritatra.wueryun.data.entity.record.RecordProgressInfo;
import com.pritatra.wueryun.data.entity.record.RecordProgressResponse;
import com.pritatra.wueryun.data.entity.record.RecordSpecialContentInfo;
import com.pritatra.wueryun.data.entity.record.RecordSpecialResponse;
import com.pritatra.wueryun.data.entity.record.RecordTempletResponse;
import com.pritatra.wueryun.data.entity.record.RecordTotalMedalResponse;
import com.pritatra.wueryun.data.entity.record.StudentCountResponse;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields, and every method is a static, self-contained request and reply round
 * trip. Adding a command means repeating the same shape with new map keys, a new command code and
 * a new response class.
 */
public class RecordApi {

    /**
     * The log tag for both the outgoing body and the raw reply in every method, so one filter
     * shows each round trip as a pair of postStr and respStr lines.
     */
    private static final String HTTP_TAG = "HttpUtil";
    /**
     * Every method posts to this one address. Only the command code and the data map in the body
     * differ from one operation to the next.
     */
    private static final String HTTP_URL = "https://app.host.example/apps/appserv";

    /**
     * Sends command 901 with the class id as its only parameter. The reply is parsed as
     * RecordInfoTeaResponse, the same class getRecordList parses its reply into.
     */
    public static RecordInfoTeaResponse getRecordHomePageTea(String userToken, String classId) {
        // Each call builds its own map, which HttpRequestInfo receives as the data part of the
        // request, so concurrent calls never share parameters.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        String cmd = "901";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        // The body is serialized once and that same string is both logged and posted, so the debug
        // log shows exactly what was sent.
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        // The third argument is null here and in every other method of this class.
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        // A null reply ends the call at once with null, before fastjson is asked to parse
        // anything.
        if (respStr == null) {
            return null;
        }
        RecordInfoTeaResponse response = null;
        // Only the parse sits inside the try, not the post. A reply that fails to parse is printed
        // and leaves response null, so null from these methods means either no reply or a bad one.
        try {
            response = JSON.parseObject(respStr, RecordInfoTeaResponse.class);
        } catch (Exception e) {
            // printStackTrace writes to standard error only, so parse failures do not appear under
            // HTTP_TAG next to the respStr line that caused them.
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Takes only the token: HttpRequestInfo gets a null data map, so the request carries command
     * 902 with no parameters. RecordInfoStuResponse is also the reply type of getRecordCatalogue.
     */
    public static RecordInfoStuResponse getRecordHomePageStu(String userToken) {
        String cmd = "902";
        // Null is passed rather than an empty map. How that appears in the body is decided by
        // HttpRequestInfo.toJSONString.
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, null);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordInfoStuResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordInfoStuResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 903, again with no data map. The reply is parsed into RecordTempletResponse.
     */
    public static RecordTempletResponse getRecordTempletList(String userToken) {
        String cmd = "903";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, null);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordTempletResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordTempletResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 904 sends the same single classId key as getRecordHomePageTea but parses the reply
     * into StudentCountResponse.
     */
    public static StudentCountResponse getStudentCount(String userToken, String classId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        String cmd = "904";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        StudentCountResponse response = null;
        try {
            response = JSON.parseObject(respStr, StudentCountResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 905 puts classId, modelId and bookName in one map. classId stays a string while
     * modelId is an int, autoboxed to Integer when it enters the map. The reply is only a
     * BaseHttpResponse, so the caller learns the outcome but gets no created data back.
     */
    public static BaseHttpResponse batchCreateRecord(String userToken, String classId, int modelId, String bookName) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("modelId", modelId);
        dataMap.put("bookName", bookName);
        String cmd = "905";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Single-student counterpart of batchCreateRecord, using command 906. It keeps the modelId and
     * bookName keys but replaces classId with a student id.
     */
    public static BaseHttpResponse singleCreateRecord(String userToken, int stuId, int modelId, String bookName) {
        Map<String, Object> dataMap = new HashMap<>();
        // The key is userId although the parameter is named stuId. Only the key reaches the body,
        // so renaming the parameter changes nothing on the wire.
        dataMap.put("userId", stuId);
        dataMap.put("modelId", modelId);
        dataMap.put("bookName", bookName);
        String cmd = "906";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 907 is keyed by userId like singleCreateRecord, and its reply is parsed into
     * RecordInfoTeaResponse like getRecordHomePageTea.
     */
    public static RecordInfoTeaResponse getRecordList(String userToken, int stuId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("userId", stuId);
        String cmd = "907";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordInfoTeaResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordInfoTeaResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 908 sends bookId alone. The reply shares the RecordInfoStuResponse type with
     * getRecordHomePageStu.
     */
    public static RecordInfoStuResponse getRecordCatalogue(String userToken, int bookId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        String cmd = "908";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordInfoStuResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordInfoStuResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 921 reads by bookId into RecordCoverResponse. It uses the same bookId key that
     * submitCoverInfo sends with command 922.
     */
    public static RecordCoverResponse getRecordCoverInfo(String userToken, int bookId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        String cmd = "921";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordCoverResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordCoverResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 922 puts the RecordCoverInfo object into the map unchanged under the key cover. It
     * is serialized as part of the body rather than flattened into separate keys first.
     */
    public static BaseHttpResponse submitCoverInfo(String userToken, int bookId, RecordCoverInfo coverInfo) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("cover", coverInfo);
        String cmd = "922";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 931 sends both bookId and pageId and parses a RecordPageDetailResponse. Both are
     * ints, so neither can be null.
     */
    public static RecordPageDetailResponse getRecordPageDetail(String userToken, int bookId, int pageId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("pageId", pageId);
        String cmd = "931";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordPageDetailResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordPageDetailResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 923 sends bookId and parses a RecordInfoResponse. submitRecordInfo sends the same
     * bookId key with command 924.
     */
    public static RecordInfoResponse getRecordInfo(String userToken, int bookId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        String cmd = "923";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordInfoResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordInfoResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 924 sends more fields than any other method here: the RecordInfo object plus an
     * image path, width, height and id. Width and height are strings, so they go into the body as
     * the caller's text. For example, "640" stays a quoted string rather than becoming a number.
     */
    public static BaseHttpResponse submitRecordInfo(String userToken, int bookId, RecordInfo info, String imgPath,
                                                    String imgWidth, String imgHeight, String imgId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("info", info);
        dataMap.put("imgPath", imgPath);
        dataMap.put("imgWidth", imgWidth);
        dataMap.put("imgHeight", imgHeight);
        // The image id goes under the key id, whereas deleteMonitorItem sends its image id under
        // imgId.
        dataMap.put("id", imgId);
        String cmd = "924";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 963 takes an array rather than a List and sends it whole under bookNames, so several
     * entries travel in one request. An empty array still sends the request.
     */
    public static BaseHttpResponse updateBookName(String userToken, RecordNameInfo[] nameInfo) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookNames", nameInfo);
        String cmd = "963";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 925 sends bookId and parses the reply into RecordMedalResponse.
     */
    public static RecordMedalResponse getRecordMedalList(String userToken, int bookId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        String cmd = "925";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordMedalResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordMedalResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 926 pairs one bookId with one medalId. batchAwardRecordMedal (948) sends a student
     * list instead of a bookId for the same medalId key.
     */
    public static BaseHttpResponse awardRecordMedal(String userToken, int bookId, int medalId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("medalId", medalId);
        String cmd = "926";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 946 sends no data map, like 902 and 903, and parses a RecordTotalMedalResponse.
     */
    public static RecordTotalMedalResponse getRecordTotalMedalList(String userToken) {
        String cmd = "946";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, null);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordTotalMedalResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordTotalMedalResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 948 puts the medalId and the BatchStudentInfo list, under students, into one map.
     * Nothing here checks the list, so a null or empty list is still posted.
     */
    public static BaseHttpResponse batchAwardRecordMedal(String userToken, int medalId, List<BatchStudentInfo> studentList) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("medalId", medalId);
        dataMap.put("students", studentList);
        String cmd = "948";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 927 sends bookId and parses the reply into RecordProgressResponse.
     */
    public static RecordProgressResponse getRecordProgress(String userToken, int bookId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        String cmd = "927";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordProgressResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordProgressResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 928 posts one RecordProgressInfo under progress for a single bookId.
     */
    public static BaseHttpResponse submitRecordProgress(String userToken, int bookId, RecordProgressInfo info) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("progress", info);
        String cmd = "928";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 962 reuses the progress key of submitRecordProgress but sends a students list where
     * that method sends a bookId. One RecordProgressInfo travels with the whole list.
     */
    public static BaseHttpResponse batchRecordProgress(String userToken, RecordProgressInfo info, List<BatchStudentInfo> studentList) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("progress", info);
        dataMap.put("students", studentList);
        String cmd = "962";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 929 sends bookId and parses the reply into RecordMonitorResponse.
     */
    public static RecordMonitorResponse getRecordMonitor(String userToken, int bookId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        String cmd = "929";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordMonitorResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordMonitorResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 930 sends the RecordMonitorInfo under the key grow. The key, not the parameter or
     * class name, is what appears in the body.
     */
    public static BaseHttpResponse submitRecordMonitor(String userToken, int bookId, RecordMonitorInfo info) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("grow", info);
        String cmd = "930";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 945 sends only the image id, as a string under imgId, with no bookId or pageId.
     */
    public static BaseHttpResponse deleteMonitorItem(String userToken, String imgId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("imgId", imgId);
        String cmd = "945";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 941 sends bookId and pageId. Its reply type, RecordImageWordResponse, is shared with
     * getImageTextList (943).
     */
    public static RecordImageWordResponse getSimpleImageList(String userToken, int bookId, int pageId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("pageId", pageId);
        String cmd = "941";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordImageWordResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordImageWordResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The caller supplies the command code, and the code also decides which key the list goes
     * under.
     */
    public static BaseHttpResponse submitSimpleImageList(String cmd, String userToken, int bookId, int pageId,
                                                         List<RecordImageWordInfo> infoList) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("pageId", pageId);
        // Example: cmd "942" sends the list under imgList, and any other code sends it under
        // imgContentList. cmd must not be null, or equals throws NullPointerException before
        // anything is sent.
        if (cmd.equals("942")) {
            dataMap.put("imgList", infoList);
        } else {
            dataMap.put("imgContentList", infoList);
        }
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 943 takes the same bookId and pageId as getSimpleImageList and parses into the same
     * reply type.
     */
    public static RecordImageWordResponse getImageTextList(String userToken, int bookId, int pageId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("pageId", pageId);
        String cmd = "943";
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordImageWordResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordImageWordResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The caller supplies the command code, but unlike submitSimpleImageList the list always goes
     * under imgContentList, whatever cmd is.
     */
    public static BaseHttpResponse submitImageTextList(String cmd, String userToken, int bookId, int pageId,
                                                       List<RecordImageWordInfo> infoList) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("pageId", pageId);
        dataMap.put("imgContentList", infoList);
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Sends the caller's command code with bookId and pageId and parses a RecordSpecialResponse.
     * The code is passed straight through with no check on its value.
     */
    public static RecordSpecialResponse getSpecialList(String cmd, String userToken, int bookId, int pageId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("pageId", pageId);
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordSpecialResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordSpecialResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Posts two lists for one book under a caller-chosen command: images under imgList and content
     * under contentList. No pageId is sent here, although getSpecialList sends one.
     */
    public static BaseHttpResponse submitSpecialList(String cmd, String userToken, int bookId,
                                                     List<RecordImageWordInfo> infoList, List<RecordSpecialContentInfo> contentList) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", bookId);
        dataMap.put("imgList", infoList);
        dataMap.put("contentList", contentList);
        HttpRequestInfo requestInfo = new HttpRequestInfo(cmd, userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 950 is written inline rather than through a cmd local. The method sends classId and
     * parses a RecordAlbumResponse.
     */
    public static RecordAlbumResponse getRecordAlbumList(String userToken, String classId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("950", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordAlbumResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordAlbumResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 951 maps the parameters to keys by position: before goes as kind, after as startId,
     * pageId as albumId and cmd as num. For example, (token, "a", "b", 3, "20") sends kind "a",
     * startId "b", albumId 3 and num "20". The cmd argument is not the command code here, which
     * stays 951.
     */
    public static RecordPicResponse getRecordPhotoList(String userToken, String before, String after, int pageId, String cmd) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("kind", before);
        dataMap.put("startId", after);
        dataMap.put("albumId", pageId);
        dataMap.put("num", cmd);
        HttpRequestInfo requestInfo = new HttpRequestInfo("951", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordPicResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordPicResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 964 sends classId, pageId and bookId together and parses a
     * BatchStudentCountResponse. getRecordStuList sends the same three keys under command 952.
     */
    public static BatchStudentCountResponse getRecordStuCount(String userToken, String classId, int pageId, int bookId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("pageId", pageId);
        dataMap.put("bookId", bookId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("964", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BatchStudentCountResponse response = null;
        try {
            response = JSON.parseObject(respStr, BatchStudentCountResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 952 sends the same three keys as getRecordStuCount and parses the reply into
     * BatchStudentResponse.
     */
    public static BatchStudentResponse getRecordStuList(String userToken, String classId, int pageId, int bookId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("classId", classId);
        dataMap.put("pageId", pageId);
        dataMap.put("bookId", bookId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("952", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BatchStudentResponse response = null;
        try {
            response = JSON.parseObject(respStr, BatchStudentResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 953 sends the BatchStudentInfo list under bookList, the image list under imgList,
     * and pageId. No bookId key is sent, so bookList is the only per-book input.
     */
    public static BaseHttpResponse batchSubmitRecordImage(String userToken, List<BatchStudentInfo> userList,
                                                          List<RecordImageWordInfo> infoList, int pageId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookList", userList);
        dataMap.put("imgList", infoList);
        dataMap.put("pageId", pageId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("953", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 966 sends the three keys of batchSubmitRecordImage plus contentList. Its imgList and
     * contentList keys match the ones submitSpecialList uses.
     */
    public static BaseHttpResponse batchSubmitRecordSpecial(String userToken, List<BatchStudentInfo> userList,
                                                            List<RecordImageWordInfo> infoList, int pageId, List<RecordSpecialContentInfo> contentList) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookList", userList);
        dataMap.put("imgList", infoList);
        dataMap.put("pageId", pageId);
        dataMap.put("contentList", contentList);
        HttpRequestInfo requestInfo = new HttpRequestInfo("966", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Also uses command 953, but sends bookId, pageId and userIds instead of bookList and imgList,
     * so one code carries two different body shapes. tempId is sent under the key bookId.
     */
    public static BaseHttpResponse batchSubmitRecord(String userToken, int tempId, int pageId, List<Integer> stuIds) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", tempId);
        dataMap.put("pageId", pageId);
        // The id list goes through StringUtils.listToString before it enters the map, whereas
        // every other list in this class is put in as is.
        dataMap.put("userIds", StringUtils.listToString(stuIds));
        HttpRequestInfo requestInfo = new HttpRequestInfo("953", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 932 sends titleId, a key no other method here uses, and parses a
     * RecordModelResponse.
     */
    public static RecordModelResponse getRecordModel(String userToken, int titleId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("titleId", titleId);
        HttpRequestInfo requestInfo = new HttpRequestInfo("932", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        RecordModelResponse response = null;
        try {
            response = JSON.parseObject(respStr, RecordModelResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Command 933 renames on the way in: tempId goes as bookId, isChecked as isModify and info as
     * content, while bookName keeps its name. isChecked is a primitive boolean, so isModify is
     * always true or false, never null.
     */
    public static BaseHttpResponse submitRecordModel(String userToken, int tempId, int pageId, boolean isChecked,
                                                     String bookName, String info) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("bookId", tempId);
        dataMap.put("pageId", pageId);
        dataMap.put("isModify", isChecked);
        dataMap.put("bookName", bookName);
        dataMap.put("content", info);
        HttpRequestInfo requestInfo = new HttpRequestInfo("933", userToken, dataMap);
        String postStr = requestInfo.toJSONString();
        Logger.d(HTTP_TAG, "postStr: \n" + postStr);
        String respStr = HttpUtil.post(HTTP_URL, postStr, null);
        Logger.d(HTTP_TAG, "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        BaseHttpResponse response = null;
        try {
            response = JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
