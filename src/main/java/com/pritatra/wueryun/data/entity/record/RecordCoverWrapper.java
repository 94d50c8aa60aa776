package com.pritatra.wueryun.data.entity.record;

/**
 * Holds the single cover object carried as the body of RecordCoverResponse; the cover is null
 * until set.
 */
public class RecordCoverWrapper {
    private RecordCoverInfo cover;

    public RecordCoverInfo getCover() {
        return cover;
    }

    public void setCover(RecordCoverInfo cover) {
        this.cover = cover;
    }
}
