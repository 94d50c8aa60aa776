/*
 * Holds one record page's fields and passes them between Android components as a Parcelable.
 * Nearly every member is a plain getter or setter. getMaxWordCount and isCustom derive values from
 * ensembleCode, and getMaxWordCount also reads the due image and text counts. writeToParcel and
 * the Parcel constructor must handle the same 23 fields in the same order, and CREATOR is what
 * Android calls to rebuild an instance from a Parcel.
 */
package com.pritatra.wueryun.data.entity.record;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordPageInfo implements Parcelable {
    private int id;
    private int userId;//用户id
    private int modelId;//模板id
    private int exampleId;//案例id
    private String createTime;//创建时间
    /**
     * Kept as a String and never interpreted inside this class, so any meaning is up to whoever
     * reads it.
     */
    private String isLock;//是否加锁
    private int sequence;
    private String name;//案例名称
    private int progress;//进度

    private String ensembleImgName;
    /**
     * ensembleCode drives both derived values: an exact match picks a fixed limit in
     * getMaxWordCount, and its prefix decides isCustom.
     */
    private String ensembleCode;

    private int keyCount;
    private String titleName;
    private int emptyStringCount;
    private int contentCount;
    private int imgCount;

    private String classId;
    private String bookName;
    private int bookId;

    /**
     * Within this class the exist counts are only stored and parcelled; dueTxtNum and dueImgNum
     * are also read by the fallback rule in getMaxWordCount.
     */
    private int existTextNum;
    private int existImgNum;
    private int dueTxtNum;
    private int dueImgNum;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getExampleId() {
        return exampleId;
    }

    public void setExampleId(int exampleId) {
        this.exampleId = exampleId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getEnsembleImgName() {
        return ensembleImgName;
    }

    public void setEnsembleImgName(String ensembleImgName) {
        this.ensembleImgName = ensembleImgName;
    }

    public String getEnsembleCode() {
        return ensembleCode;
    }

    public void setEnsembleCode(String ensembleCode) {
        this.ensembleCode = ensembleCode;
    }

    public int getKeyCount() {
        return keyCount;
    }

    public void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getEmptyStringCount() {
        return emptyStringCount;
    }

    public void setEmptyStringCount(int emptyStringCount) {
        this.emptyStringCount = emptyStringCount;
    }

    public int getContentCount() {
        return contentCount;
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    /**
     * Returns an integer limit in two stages: a fixed value for each listed ensembleCode, or a
     * value chosen from dueImgNum and dueTxtNum when no code matches.
     */
    public int getMaxWordCount() {
        // The literal is on the left of equals, so a null ensembleCode matches nothing and falls
        // through to the count rule instead of throwing.
        if ("yuansuojieshao".equals(ensembleCode)) {
            return 1000;
        } else if ("zgl_xuexigushi".equals(ensembleCode)) {
            return 1200;
        } else if ("zgl_pingyu".equals(ensembleCode)) {
            return 800;
        } else if ("zgl_youeryuan".equals(ensembleCode)) {
            return 1000;
        } else if ("danganone".equals(ensembleCode)) {
            return 130;
        } else if ("biyejiyu".equals(ensembleCode)) {
            return 600;
        } else if ("yuansuojieshao_yiwen".equals(ensembleCode)
                || "cysy_biyejiyu".equals(ensembleCode)
                || "cysy_wodeyoueryuan".equals(ensembleCode)) {
            return 1000;
        } else if ("cysy_biyejiaoshi_01".equals(ensembleCode)
                || "cysy_biyexuesheng".equals(ensembleCode)) {
            return 20;
        } else if ("cysy_situsanwen".equals(ensembleCode)
                || "cysy_santusanwen".equals(ensembleCode)) {
            return 200;
        }

        // Reached when ensembleCode is null or not one of the listed codes.
        int imgNum = getDueImgNum();
        int txtNum = getDueTxtNum();

        // The order of checks matters because equal counts of 1 and 1 hit the first branch. For
        // example, 1 image and 1 text gives 300, 2 and 1 gives 300, 3 and 3 gives 130, 0 and 0
        // gives 130, and 4 and 2 gives 300.
        if (imgNum == 1 && txtNum == 1) {
            return 300;
        } else if (imgNum == 2 && txtNum == 1) {
            return 300;
        } else if (imgNum == txtNum) {
            return 130;
        } else {
            return 300;
        }
    }

    public int getExistTextNum() {
        return existTextNum;
    }

    public void setExistTextNum(int existTextNum) {
        this.existTextNum = existTextNum;
    }

    public int getExistImgNum() {
        return existImgNum;
    }

    public void setExistImgNum(int existImgNum) {
        this.existImgNum = existImgNum;
    }

    public int getDueTxtNum() {
        return dueTxtNum;
    }

    public void setDueTxtNum(int dueTxtNum) {
        this.dueTxtNum = dueTxtNum;
    }

    public int getDueImgNum() {
        return dueImgNum;
    }

    public void setDueImgNum(int dueImgNum) {
        this.dueImgNum = dueImgNum;
    }

    /**
     * A freshly built instance has int fields at 0 and String fields at null, so getMaxWordCount
     * returns 130 (0 equals 0) and isCustom returns false.
     */
    public RecordPageInfo() {
    }

    /**
     * True only for a non-null code starting with the prefix; a null or shorter code gives false.
     */
    public boolean isCustom() {
        return ensembleCode != null && ensembleCode.startsWith("zgl_");
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data has no field names, so this sequence is the format. A field added here must
        // be read at the same position in the Parcel constructor, or every later value shifts.
        // writeString accepts null Strings.
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeInt(this.modelId);
        dest.writeInt(this.exampleId);
        dest.writeString(this.createTime);
        dest.writeString(this.isLock);
        dest.writeInt(this.sequence);
        dest.writeString(this.name);
        dest.writeInt(this.progress);
        dest.writeString(this.ensembleImgName);
        dest.writeString(this.ensembleCode);
        dest.writeInt(this.keyCount);
        dest.writeString(this.titleName);
        dest.writeInt(this.emptyStringCount);
        dest.writeInt(this.contentCount);
        dest.writeInt(this.imgCount);
        dest.writeString(this.classId);
        dest.writeString(this.bookName);
        dest.writeInt(this.bookId);
        dest.writeInt(this.existTextNum);
        dest.writeInt(this.existImgNum);
        dest.writeInt(this.dueTxtNum);
        dest.writeInt(this.dueImgNum);
    }

    /**
     * Mirrors writeToParcel step for step; reading an int where a String was written, or skipping
     * one, corrupts all fields after it.
     */
    protected RecordPageInfo(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.modelId = in.readInt();
        this.exampleId = in.readInt();
        this.createTime = in.readString();
        this.isLock = in.readString();
        this.sequence = in.readInt();
        this.name = in.readString();
        this.progress = in.readInt();
        this.ensembleImgName = in.readString();
        this.ensembleCode = in.readString();
        this.keyCount = in.readInt();
        this.titleName = in.readString();
        this.emptyStringCount = in.readInt();
        this.contentCount = in.readInt();
        this.imgCount = in.readInt();
        this.classId = in.readString();
        this.bookName = in.readString();
        this.bookId = in.readInt();
        this.existTextNum = in.readInt();
        this.existImgNum = in.readInt();
        this.dueTxtNum = in.readInt();
        this.dueImgNum = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel instances, so it must stay
     * public, static and final.
     */
    public static final Parcelable.Creator<RecordPageInfo> CREATOR = new Parcelable.Creator<RecordPageInfo>() {
        @Override
        public RecordPageInfo createFromParcel(Parcel source) {
            return new RecordPageInfo(source);
        }

        @Override
        public RecordPageInfo[] newArray(int size) {
            return new RecordPageInfo[size];
        }
    };
}
