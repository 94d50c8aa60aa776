/*
 * Holds one private message as three strings, hisId, cont and time, stored as received with no
 * parsing or checks; the time text follows the format noted on its field.
 */
package com.pritatra.wueryun.data.entity.message;

/**
 * 私信的一条
 */
public class PersonNewsInfo {
    private String hisId;
    private String cont;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String time;

    public String getHisId() {
        return hisId;
    }

    public void setHisId(String hisId) {
        this.hisId = hisId;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
