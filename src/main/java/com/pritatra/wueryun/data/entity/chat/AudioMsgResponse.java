/*
 * Pairs the inherited response head with an AudioMsgBody body, which stays null until set.
 */
package com.pritatra.wueryun.data.entity.chat;

import com.pritatra.wueryun.data.entity.BaseHttpResponse;

public class AudioMsgResponse extends BaseHttpResponse {
    private AudioMsgBody body;

    public AudioMsgBody getBody() {
        return body;
    }

    public void setBody(AudioMsgBody body) {
        this.body = body;
    }
}
