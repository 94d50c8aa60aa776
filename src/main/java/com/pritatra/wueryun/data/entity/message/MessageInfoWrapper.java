/*
 * Wraps a MessageInfo list in a result field; getResult returns null when nothing has assigned the
 * list.
 */
package com.pritatra.wueryun.data.entity.message;

import java.util.List;

public class MessageInfoWrapper {
    private List<MessageInfo> result;

    public List<MessageInfo> getResult() {
        return result;
    }

    public void setResult(List<MessageInfo> result) {
        this.result = result;
    }
}
