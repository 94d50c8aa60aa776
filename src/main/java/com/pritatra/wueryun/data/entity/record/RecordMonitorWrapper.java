/*
 * Wraps the growthList of RecordMonitorInfo entries that arrives as the body of
 * RecordMonitorResponse.
 */
package com.pritatra.wueryun.data.entity.record;

import java.util.List;

public class RecordMonitorWrapper {
    private List<RecordMonitorInfo> growthList;

    public List<RecordMonitorInfo> getGrowthList() {
        return growthList;
    }

    public void setGrowthList(List<RecordMonitorInfo> growthList) {
        this.growthList = growthList;
    }
}
