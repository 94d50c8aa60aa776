/*
 * Builds the JSON text of an outgoing request from the code, token and data map given at
 * construction. The keys come out in the order code, token, data.
 */
package com.pritatra.wueryun.data.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 请求包：{"code":..,"token":..,"data":{..}}，token 和 data 为 null 时不输出
 */
public class HttpRequestInfo {
    private String code;
    private String token;
    private Map<String, Object> data;

    public HttpRequestInfo(String code, String token, Map<String, Object> data) {
        this.code = code;
        this.token = token;
        this.data = data;
    }

    public String toJSONString() {
        // The true flag makes fastjson keep insertion order, which fixes the key order of the
        // output text.
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("token", token);
        json.put("data", data);
        return json.toJSONString();
    }
}
