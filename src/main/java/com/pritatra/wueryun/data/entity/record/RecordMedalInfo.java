/*
 * Holds one medal with an int id, name, image and time text.
 */
package com.pritatra.wueryun.data.entity.record;

/**
 * 勋章. time starts with the date "yyyy-MM-dd".
 */
public class RecordMedalInfo {
    private int id;
    private String medalName;
    private String medalImg;
    /**
     * Since the text starts with yyyy-MM-dd, the date alone is its first ten characters, which
     * substring(0, 10) extracts.
     */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getMedalImg() {
        return medalImg;
    }

    public void setMedalImg(String medalImg) {
        this.medalImg = medalImg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
