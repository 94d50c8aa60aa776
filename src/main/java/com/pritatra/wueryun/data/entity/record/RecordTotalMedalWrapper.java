/*
 * Holds the RecordMedalInfo list for a response body; getMedalList returns the stored list itself,
 * or null if it was never set.
 */
package com.pritatra.wueryun.data.entity.record;

import java.util.List;

public class RecordTotalMedalWrapper {
    private List<RecordMedalInfo> medalList;

    public List<RecordMedalInfo> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<RecordMedalInfo> medalList) {
        this.medalList = medalList;
    }
}
