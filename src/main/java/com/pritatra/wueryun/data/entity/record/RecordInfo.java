/*
 * Keeps one record's fields in a single JSONObject. Each getter reads a key through
 * JSonUtil.getString, and each setter puts a key and prints any JSONException instead of throwing
 * it. The public names map onto stored keys such as text1 to text10, mysex and imgPath, so the
 * keys are what travels, not the method names. Birthday and park time are each split into three
 * keys and joined with "-" when read. The object crosses a Parcel as its JSON text, and toString
 * flattens it into name and value pairs with their own separators.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordInfo implements Parcelable {
    /**
     * Starts empty, so a record built by the no-argument constructor, or from a Parcel whose text
     * fails to parse, still has an object to read and write.
     */
    private JSONObject jsonObject = new JSONObject();

    public RecordInfo() {
    }

    protected RecordInfo(Parcel in) {
        try {
            // If the string is not valid JSON, the catch leaves the field at its empty initial
            // object, so the record comes back with no fields instead of failing.
            jsonObject = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RecordInfo(JSONObject jsonObject) {
        // The given object is kept, not copied, so later puts here also show up in the caller's
        // object; null falls back to an empty one.
        this.jsonObject = jsonObject;
        if (this.jsonObject == null) {
            this.jsonObject = new JSONObject();
        }
    }

    public String getUserName() {
        return JSonUtil.getString(this.jsonObject, "text1");
    }

    public void setUserName(String userName) {
        try {
            jsonObject.put("text1", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInfantName() {
        return JSonUtil.getString(this.jsonObject, "text2");
    }

    public void setInfantName(String infantName) {
        try {
            jsonObject.put("text2", infantName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "year-moth-day" from whichever of the three keys are present and not JSON null. For
     * example, year "2015", moth "6" and day "1" give "2015-6-1". With none present it returns an
     * empty string, and with only moth and day it gives "-6-1".
     */
    public String getBirthday() {
        String birthday = "";

        if (!jsonObject.isNull("year")) {
            birthday = birthday + JSonUtil.getString(jsonObject, "year");
        }

        if (!jsonObject.isNull("moth")) {
            birthday = birthday + "-" + JSonUtil.getString(jsonObject, "moth");
        }

        if (!jsonObject.isNull("day")) {
            birthday = birthday + "-" + JSonUtil.getString(jsonObject, "day");
        }

        return birthday;
    }

    /**
     * Splits on "-" and stores the parts as year, moth and day, so "2015-06-01" round-trips
     * through getBirthday unchanged. A value with fewer than three parts throws
     * ArrayIndexOutOfBoundsException, which the JSONException catch does not handle, after the
     * earlier keys have already been written.
     */
    public void setBirthday(String birthday) {
        if (!StringUtils.isEmpty(birthday)) {
            String[] strBirthday = birthday.split("-");
            try {
                jsonObject.put("year", strBirthday[0]);
                jsonObject.put("moth", strBirthday[1]);
                jsonObject.put("day", strBirthday[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the same three keys as the one-string form without splitting, so callers that already
     * hold the parts skip the "-" format.
     */
    public void setBirthday(String year, String monthOfYear, String dayOfMonth) {
        try {
            jsonObject.put("year", year);
            jsonObject.put("moth", monthOfYear);
            jsonObject.put("day", dayOfMonth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSex() {
        return JSonUtil.getString(this.jsonObject, "mysex");
    }

    public void setSex(String sex) {
        try {
            jsonObject.put("mysex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getChineseZodiac() {
        return JSonUtil.getString(this.jsonObject, "chineseZodiac");
    }

    public void setChineseZodiac(String chineseZodiac) {
        try {
            jsonObject.put("chineseZodiac", chineseZodiac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNation() {
        return JSonUtil.getString(this.jsonObject, "text3");
    }

    public void setNation(String nation) {
        try {
            jsonObject.put("text3", nation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHeight() {
        return JSonUtil.getString(this.jsonObject, "text4");
    }

    public void setHeight(String height) {
        try {
            jsonObject.put("text4", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getWeight() {
        return JSonUtil.getString(this.jsonObject, "text5");
    }

    public void setWeight(String weight) {
        try {
            jsonObject.put("text5", weight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same joining as getBirthday, over the year1, moth1 and day1 keys.
     */
    public String getParkTime() {
        String birthday = "";

        if (!jsonObject.isNull("year1")) {
            birthday = birthday + JSonUtil.getString(jsonObject, "year1");
        }

        if (!jsonObject.isNull("moth1")) {
            birthday = birthday + "-" + JSonUtil.getString(jsonObject, "moth1");
        }

        if (!jsonObject.isNull("day1")) {
            birthday = birthday + "-" + JSonUtil.getString(jsonObject, "day1");
        }

        return birthday;
    }

    /**
     * Mirrors setBirthday for the year1, moth1 and day1 keys, with the same three-part
     * requirement.
     */
    public void setParkTime(String parkTime) {
        if (!StringUtils.isEmpty(parkTime)) {
            String[] strParkTime = parkTime.split("-");
            try {
                jsonObject.put("year1", strParkTime[0]);
                jsonObject.put("moth1", strParkTime[1]);
                jsonObject.put("day1", strParkTime[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void setParkTime(String year1, String month1, String day1) {
        try {
            jsonObject.put("year1", year1);
            jsonObject.put("moth1", month1);
            jsonObject.put("day1", day1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMyClass() {
        return JSonUtil.getString(this.jsonObject, "text6");
    }

    public void setMyClass(String myClass) {
        try {
            jsonObject.put("text6", myClass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInterestPerson() {
        return JSonUtil.getString(this.jsonObject, "text7");
    }

    public void setInterestPerson(String interestPerson) {
        try {
            jsonObject.put("text7", interestPerson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInterestFood() {
        return JSonUtil.getString(this.jsonObject, "text8");
    }

    public void setInterestFood(String interestFood) {
        try {
            jsonObject.put("text8", interestFood);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInterestGame() {
        return JSonUtil.getString(this.jsonObject, "text9");
    }

    public void setInterestGame(String interestGame) {
        try {
            jsonObject.put("text9", interestGame);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInterestCatoon() {
        return JSonUtil.getString(this.jsonObject, "text10");
    }

    public void setInterestCatoon(String interestCatoon) {
        try {
            jsonObject.put("text10", interestCatoon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getImgPath() {
        return JSonUtil.getString(this.jsonObject, "imgPath");
    }

    public void setImgPath(String imgPath) {
        try {
            jsonObject.put("imgPath", imgPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores both sizes as strings under originWidth and originHeight, so they appear in toString
     * and in the Parcel text like every other key.
     */
    public void setImgSize(String originWidth, String originHeight) {
        try {
            jsonObject.put("originWidth", originWidth);
            jsonObject.put("originHeight", originHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Each key yields name$wawa$value followed by $520$, and the last $520$ is cut off. So
        // {text1:"A", text2:"B"} becomes "text1$wawa$A$520$text2$wawa$B", and an empty object
        // gives an empty string. Pairs follow the order returned by keys().
        String params = "";
        Iterator<String> myIt = jsonObject.keys();
        while (myIt.hasNext()) {
            try {
                String name = myIt.next().toString();
                // getString turns non-string values such as numbers into their text form.
                String value = jsonObject.getString(name);
                params += (name.toString() + "$wawa$" + value + "$520$");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (params.endsWith("$520$")) {
            params = params.substring(0, params.length() - "$520$".length());
        }

        return params;
    }

    /**
     * Rebuilds a record through the Parcel constructor, which reads back the single string that
     * writeToParcel writes.
     */
    public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {
        @Override
        public RecordInfo createFromParcel(Parcel in) {
            return new RecordInfo(in);
        }

        @Override
        public RecordInfo[] newArray(int size) {
            return new RecordInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole record travels as one JSON string, so any change here must be matched in the
        // Parcel constructor.
        dest.writeString(jsonObject.toString());
    }
}
