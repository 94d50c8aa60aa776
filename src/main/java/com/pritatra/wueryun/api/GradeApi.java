/*
 * Fetches exam results through three calls: the list of years under code 803, the exams of a year
 * under 801, and the grades of one exam under 802. getExamList takes a year and getGradeInfo an
 * examId. Each posts HttpRequestInfo JSON to appserv, logs request and reply under the "HttpUtil"
 * tag, and parses the reply with fastjson, returning null when the reply is null or parsing
 * throws.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.grade.ExamListResponse;
import com.pritatra.wueryun.data.entity.grade.GradeResponse;
import com.pritatra.wueryun.data.entity.grade.YearListResponse;
import com.pritatra.wueryun.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GradeApi {

    /**
     * Sends the year string as given under "year" with code "801"; the reply is parsed as
     * ExamListResponse.
     */
    public static ExamListResponse getExamList(String token, String year) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("year", year);

        HttpRequestInfo requestInfo = new HttpRequestInfo("801", token, dataMap);

        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, ExamListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends one examId under code "802"; the reply is parsed as GradeResponse.
     */
    public static GradeResponse getGradeInfo(String token, String examId) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("examId", examId);

        HttpRequestInfo requestInfo = new HttpRequestInfo("802", token, dataMap);

        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, GradeResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static YearListResponse getGradeYearList(String token) {
        // The data map is null, so only code "803" and the token are sent; the reply is parsed as
        // YearListResponse.
        HttpRequestInfo requestInfo = new HttpRequestInfo("803", token, null);

        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.school-portal.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);

        if(respStr == null) {
            return null;
        }

        try {
            return JSON.parseObject(respStr, YearListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
