/*
 * Holds one height and weight measurement, with id, date and both values as strings.
 */
package com.pritatra.wueryun.data.entity.record;

/**
 * 身高体重记录. height is in cm and weight in kg, both as typed strings.
 */
public class RecordMonitorInfo {
    private String id;
    private String date;
    /**
     * Text as typed, so a chart or comparison must parse it and handle blank or non-numeric input;
     * for example, "102.5" parses to 102.5 cm.
     */
    private String height;
    private String weight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

}
