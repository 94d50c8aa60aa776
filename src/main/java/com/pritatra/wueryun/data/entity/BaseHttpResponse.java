/*
 * Wraps a response head and exposes its message and success flag, returning null for both when no
 * head is set.
 */
package com.pritatra.wueryun.data.entity;

public class BaseHttpResponse {
    private ResponseHead head;

    public ResponseHead getHead() {
        return head;
    }

    public void setHead(ResponseHead head) {
        this.head = head;
    }

    /**
     * 是否请求成功
     */
    public boolean isSuccessful() {
        // Putting the constant first means a missing head or a null flag gives false instead of
        // throwing.
        return "0".equals(getSuccFlag());
    }

    public String getMsg() {
        if(head != null) {
            return head.getRetMsg();
        }
        return null;
    }

    public String getSuccFlag() {
        if(head != null) {
            return head.getSuccFlag();
        }
        return null;
    }
}
