/*
 * Parses the upload server's JSON reply with fastjson into AudioMsgResponse and wraps it in a
 * ParserResult that takes its success flag and message from that object.
 */
package com.pritatra.wueryun.http;

import com.alibaba.fastjson.JSON;
import com.galderel.http.upload.parser.BaseResponseParser;
import com.galderel.http.upload.parser.ParserResult;
import com.pritatra.wueryun.data.entity.chat.AudioMsgResponse;

public class AudioUploadResponseParse extends BaseResponseParser {
    @Override
    public ParserResult process(String response) throws Exception {
        // Malformed JSON makes parseObject throw, and the exception leaves through process's
        // throws clause.
        final AudioMsgResponse responseInfo = JSON.parseObject(response, AudioMsgResponse.class);
        return new ParserResult<AudioMsgResponse>(responseInfo) {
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
