/*
 * Groups two lists of RecordMedalInfo, one held as teaMedalList and one as stuMedalList, and
 * serves as the body of RecordMedalResponse. Both setters store the given list reference as is.
 */
package com.pritatra.wueryun.data.entity.record;

import java.util.List;

public class RecordMedalWrapper {
    private List<RecordMedalInfo> teaMedalList;
    private List<RecordMedalInfo> stuMedalList;

    public List<RecordMedalInfo> getTeaMedalList() {
        return teaMedalList;
    }

    public void setTeaMedalList(List<RecordMedalInfo> teaMedalList) {
        this.teaMedalList = teaMedalList;
    }

    public List<RecordMedalInfo> getStuMedalList() {
        return stuMedalList;
    }

    public void setStuMedalList(List<RecordMedalInfo> stuMedalList) {
        this.stuMedalList = stuMedalList;
    }
}
