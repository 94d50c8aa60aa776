/*
 * Parses an upload reply with fastjson into UploadFileResponse and wraps it in a ParserResult
 * whose success flag and message are read from that object.
 */
package com.pritatra.wueryun.http;

import com.alibaba.fastjson.JSON;
import com.galderel.http.upload.parser.BaseResponseParser;
import com.galderel.http.upload.parser.ParserResult;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;

/**
 * 上传文件结果解析
 */
public class UploadResponseParser extends BaseResponseParser {
    @Override
    public ParserResult process(String response) throws Exception {
        // Malformed JSON makes parseObject throw, and the exception propagates out of process to
        // its caller.
        final UploadFileResponse responseInfo = JSON.parseObject(response, UploadFileResponse.class);
        return new ParserResult<UploadFileResponse>(responseInfo) {
            @Override
            public boolean isSuccessful() {
                return responseInfo.isSuccessful();
            }

            @Override
            public String getMsg() {
                return responseInfo.getMsg();
            }
        };
    }
}
