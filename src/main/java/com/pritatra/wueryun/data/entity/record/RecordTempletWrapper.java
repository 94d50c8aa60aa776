/*
 * Holds the RecordTempletInfo list for a response body; getModelList returns the stored list
 * itself, or null if it was never set.
 */
package com.pritatra.wueryun.data.entity.record;

import java.util.List;

public class RecordTempletWrapper {
    private List<RecordTempletInfo> modelList;

    public List<RecordTempletInfo> getModelList() {
        return modelList;
    }

    public void setModelList(List<RecordTempletInfo> modelList) {
        this.modelList = modelList;
    }
}
