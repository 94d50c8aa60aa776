/*
 * Provides an Android Service that does no work of its own: onBind returns null, so no client can
 * bind to it.
 */
package com.pritatra.wueryun.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送SDK初始化时指定的服务, 自身不做处理
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
