/*
 * Splits page content into image entries and text entries, each map keyed by its original JSON key
 * such as "imgPath2" or "text2". It is built from a JSON object or string, or restored from a
 * Parcel that stores each map as a count followed by key/value pairs. The nested Image type holds
 * a path with its original width and height and parcels itself.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordPageDetailContent implements Parcelable {

    /**
     * Start empty, so JSON without matching keys still yields usable maps. A map passed to a
     * setter must be non-null before writeToParcel, which calls size() on it.
     */
    private Map<String, Image> imgPaths = new HashMap<>();
    private Map<String, String> texts = new HashMap<>();

    /**
     * Holds one image path with the width and height read from the originWidth and originHeight
     * keys that share its number.
     */
    public static class Image implements Parcelable {
        public String imgPath;
        public int originWidth;
        public int originHeight;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imgPath);
            dest.writeInt(this.originWidth);
            dest.writeInt(this.originHeight);
        }

        public Image() {
        }

        protected Image(Parcel in) {
            this.imgPath = in.readString();
            this.originWidth = in.readInt();
            this.originHeight = in.readInt();
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };

        @Override
        public String toString() {
            return "Image{" +
                    "imgPath='" + imgPath + '\'' +
                    ", originWidth=" + originWidth +
                    ", originHeight=" + originHeight +
                    '}';
        }
    }

    /**
     * Reads each map's count, then that many pairs, in the order writeToParcel wrote them; the
     * count also sets the initial HashMap capacity. Image values are restored with Image's class
     * loader.
     */
    protected RecordPageDetailContent(Parcel in) {
        int imgPaths_size = in.readInt();
        this.imgPaths = new HashMap<>(imgPaths_size);
        for (int i = 0; i < imgPaths_size; i++) {
            String key = in.readString();
            Image value = in.readParcelable(Image.class.getClassLoader());
            this.imgPaths.put(key, value);
        }
        int texts_size = in.readInt();
        this.texts = new HashMap<>(texts_size);
        for (int i = 0; i < texts_size; i++) {
            String key = in.readString();
            String value = in.readString();
            this.texts.put(key, value);
        }
    }

    public RecordPageDetailContent(JSONObject json) throws JSONException {
        // keys are "imgPath", "imgPath1", ... "imgPath99" (same numbering for text/originWidth/originHeight)
        for (int i = 0; i < 100; i++) {
            // Index 0 gets no suffix, so i = 0 gives "imgPath" and i = 3 gives "imgPath3",
            // "originWidth3", "originHeight3" and "text3".
            String numStr = "" + (i > 0 ? i : "");
            String imgPathKey = "imgPath" + numStr;
            String originWidthKey = "originWidth" + numStr;
            String originHeightKey = "originHeight" + numStr;
            String textKey = "text" + numStr;
            // An image key needs its matching originWidth and originHeight keys. If either is
            // missing or not an int, getInt throws and construction fails. Text keys are read on
            // their own, with or without an image at the same number.
            if (json.has(imgPathKey)) {
                Image image = new Image();
                image.imgPath = json.getString(imgPathKey);
                image.originWidth = json.getInt(originWidthKey);
                image.originHeight = json.getInt(originHeightKey);
                imgPaths.put(imgPathKey, image);
            }
            if (json.has(textKey)) {
                texts.put(textKey, json.getString(textKey));
            }
        }
    }

    public RecordPageDetailContent(String content) throws JSONException {
        this(new JSONObject(content));
    }

    public Map<String, Image> getImgPaths() {
        return imgPaths;
    }

    public void setImgPaths(Map<String, Image> imgPaths) {
        this.imgPaths = imgPaths;
    }

    public Map<String, String> getTexts() {
        return texts;
    }

    public void setTexts(Map<String, String> texts) {
        this.texts = texts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each map is written as its size followed by key/value pairs. HashMap iteration order can
        // vary, but the reader only puts the pairs into a new map, so the order doesn't matter.
        dest.writeInt(this.imgPaths.size());
        for (Map.Entry<String, Image> entry : this.imgPaths.entrySet()) {
            dest.writeString(entry.getKey());
            // writeParcelable writes the Image class name before its fields, which readParcelable
            // uses to find Image's CREATOR.
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeInt(this.texts.size());
        for (Map.Entry<String, String> entry : this.texts.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<RecordPageDetailContent> CREATOR = new Creator<RecordPageDetailContent>() {
        @Override
        public RecordPageDetailContent createFromParcel(Parcel source) {
            return new RecordPageDetailContent(source);
        }

        @Override
        public RecordPageDetailContent[] newArray(int size) {
            return new RecordPageDetailContent[size];
        }
    };
}
