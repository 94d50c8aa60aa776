package com.pritatra.wueryun.data.entity.chat;

/**
 * Body of AudioMsgResponse: the new message id and the audio url.
 */
public class AudioMsgBody {
    private String audioId;
    private String audioUrl;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
