/*
 * Holds a validation code string and an integer wait time, and toString renders both on one line.
 */
package com.pritatra.wueryun.data.entity.account;

public class ValidCodeInfo {

    /**
     * validatecode : 123456
     * waittime : 120
     */

    private String validatecode;
    /**
     * Because it is a primitive int, it is 0 when never set.
     */
    private int waittime;

    public String getValidatecode() {
        return validatecode;
    }

    public void setValidatecode(String validatecode) {
        this.validatecode = validatecode;
    }

    public int getWaittime() {
        return waittime;
    }

    public void setWaittime(int waittime) {
        this.waittime = waittime;
    }

    @Override
    public String toString() {
        // For example, code 123456 with wait 120 prints ValidCodeInfo{validatecode='123456',
        // waittime=120}.
        return "ValidCodeInfo{" +
                "validatecode='" + validatecode + '\'' +
                ", waittime=" + waittime +
                '}';
    }

}
