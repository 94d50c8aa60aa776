/*
 * Collects the images and texts of one record and, in toString, flattens them into a single string
 * of key EQU value pairs joined by SEP. Callers choose the mode with setProcess and the per-kind
 * limits with set, then add images and texts. toString reads all of that state, so it should be
 * called last.
 */
package com.pritatra.wueryun.data.entity.record;

import java.util.ArrayList;
import java.util.List;

/**
 * 印记提交内容
 * 以 EQU 连接键和值，以 SEP 分隔各项
 */
public class RecordContent {
    public static final String EQU = "$wawa$";
    public static final String SEP = "$520$";

    public static class RecordImage {
        public String imgPath;//图片路径
        public String originWidth;//图片原始宽度
        public String originHeight;//图片原始高度
    }

    private List<RecordImage> images;//图片列表
    private List<String> texts;//文字列表

    private boolean process;//是否过程化记录

    /**
     * Only a limit of exactly 1 changes the output, switching to unnumbered keys; adding items
     * does not check these limits.
     */
    private int maxPhotoCount;
    private int maxTextCount;


    public RecordContent() {
        images = new ArrayList<>();
        texts = new ArrayList<>();
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    public void set(int maxPhotoCount, int maxTextCount) {
        this.maxPhotoCount = maxPhotoCount;
        this.maxTextCount = maxTextCount;
    }

    public void addImgPath(RecordImage image) {
        images.add(image);
    }

    /**
     * Nulls become empty strings, so toString never writes the text null into a value.
     */
    public void addImgPath(String imgPath, String originWidth, String originHeight) {
        RecordImage image = new RecordImage();
        if (imgPath == null) {
            imgPath = "";
        }
        image.imgPath = imgPath;
        if (originWidth == null) {
            originWidth = "";
        }
        image.originWidth = originWidth;

        if (originHeight == null) {
            originHeight = "";
        }
        image.originHeight = originHeight;

        images.add(image);
    }

    public void addText(String text) {
        if (text == null) {
            text = "";
        }
        texts.add(text);
    }

    @Override
    public String toString() {
        String result = "";
        // Process mode writes only the texts, numbered from 1, and ignores images: texts a and b
        // give 1$wawa$a$520$2$wawa$b.
        if (process) {//过程内容
            int index = 0;
            for (String text : texts) {
                index++;
                result += index + EQU + text + SEP;
            }
            // Every pair ends with SEP, so the final one is trimmed; with no items the result
            // stays empty.
            if (result.endsWith(SEP)) {
                result = result.substring(0, result.length() - SEP.length());
            }
        } else {

            int index = 0;
            // A single image under a limit of 1 gets bare keys imgPath, originWidth and
            // originHeight. Otherwise each image's keys carry its 1-based index, as imgPath1,
            // imgPath2 and so on.
            if (maxPhotoCount == 1 && images.size() == 1) {
                RecordImage image = images.get(0);
                result += "imgPath" + EQU + image.imgPath + SEP + "originWidth" + EQU + image.originWidth + SEP + "originHeight" + EQU + image.originHeight + SEP;
            } else {
                index = 0;
                for (RecordImage image : images) {
                    index++;
                    result += "imgPath" + index + EQU + image.imgPath +
                            SEP + "originWidth" + index + EQU + image.originWidth +
                            SEP + "originHeight" + index + EQU + image.originHeight + SEP;
                }
            }

            // Texts follow the images and use the same rule: a bare text key for one text under a
            // limit of 1, otherwise text1, text2 and so on.
            if (maxTextCount == 1 && texts.size() == 1) {
                result += "text" + EQU + texts.get(0) + SEP;
            } else {
                index = 0;
                for (String text : texts) {
                    index++;
                    result += "text" + index + EQU + text + SEP;
                }
            }

            if (result.endsWith(SEP)) {
                result = result.substring(0, result.length() - SEP.length());
            }
        }
        return result;
    }


}
