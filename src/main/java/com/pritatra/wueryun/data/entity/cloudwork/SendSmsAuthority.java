/*
 * Holds one func string, null until set, with a plain getter and setter.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

public class SendSmsAuthority {
    private String func;

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }
}
