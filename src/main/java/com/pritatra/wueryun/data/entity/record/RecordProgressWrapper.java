/*
 * Holder one level below a response body whose single field carries the RecordProgressInfo
 * payload; null until set.
 */
package com.pritatra.wueryun.data.entity.record;

public class RecordProgressWrapper {
    private RecordProgressInfo progress;

    public RecordProgressInfo getProgress() {
        return progress;
    }

    public void setProgress(RecordProgressInfo progress) {
        this.progress = progress;
    }
}
