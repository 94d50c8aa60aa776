package com.pritatra.wueryun.global;

import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 全局数据：当前登录用户和事件总线。用户为 null 表示未登录。
 */
public class DataManager {

    private static DataManager INSTANCE;

    private UserInfo mUserInfo;

    // Events may be posted from upload callbacks as well as the main thread.
    private Bus mBus = new Bus(ThreadEnforcer.ANY);

    public static synchronized DataManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataManager();
        }
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    public Bus getBus() {
        return mBus;
    }

    /** 退出登录时清空 */
    public void clear() {
        mUserInfo = null;
    }
}
