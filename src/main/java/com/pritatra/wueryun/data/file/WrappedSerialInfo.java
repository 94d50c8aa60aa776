/*
 * Wraps any cached object together with the moment it was saved, in milliseconds, so both can be
 * written and read as one Java-serialized unit.
 */
package com.pritatra.wueryun.data.file;

import java.io.Serializable;

/**
 * 缓存文件的包装：数据及保存时间（毫秒）。data 本身也必须是 Serializable
 */
public class WrappedSerialInfo implements Serializable {

    /**
     * A fixed value keeps stored files readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private Object data;
    private long updateTime;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
