/*
 * Wraps a PersonNewsInfo list in a result field; getResult returns null when nothing has assigned
 * the list.
 */
package com.pritatra.wueryun.data.entity.message;

import java.util.List;

public class PersonNewsInfoWrapper {
    private List<PersonNewsInfo> result;

    public List<PersonNewsInfo> getResult() {
        return result;
    }

    public void setResult(List<PersonNewsInfo> result) {
        this.result = result;
    }
}
