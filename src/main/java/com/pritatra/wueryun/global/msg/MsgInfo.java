/*
 * Message passed through MessageManager: an event code plus optional payload and two int
 * arguments.
 */
package com.pritatra.wueryun.global.msg;

public class MsgInfo {

    public int code;

    public Object data;

    public int arg1;

    public int arg2;

    public MsgInfo(int code) {
        this.code = code;
    }
}
