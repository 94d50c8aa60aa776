/*
 * Delivers MsgInfo events to registered listeners on the Android main thread. sendMessage posts
 * one task to a Handler bound to the main looper, and that task calls every listener in the order
 * they were added. Listeners live in a copy-on-write list, so a dispatch loop walks a snapshot and
 * is not disturbed when listeners register or unregister during it.
 */
package com.pritatra.wueryun.global.msg;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageManager {

    private static MessageManager INSTANCE;

    private static Handler INTERNAL_HANDLER;

    private List<OnMessageListener> mListenerList;

    public interface OnMessageListener {
        void handleMessage(MsgInfo msgInfo);
    }

    /**
     * Each call replaces the static handler; getInstance is the shared entry that creates it once.
     */
    public MessageManager() {
        INTERNAL_HANDLER = new Handler(Looper.getMainLooper());
        mListenerList = new CopyOnWriteArrayList<>();
    }

    public static synchronized MessageManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MessageManager();
        }
        return INSTANCE;
    }

    public void sendMessage(final MsgInfo msgInfo) {
        INTERNAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageListener listener : mListenerList) {
                    listener.handleMessage(msgInfo);
                }
            }
        });
    }

    public void registerListener(OnMessageListener listener) {
        synchronized (this) {
            // The check and the add share one lock, so a listener object appears at most once even
            // under concurrent registration.
            if (!mListenerList.contains(listener)) {
                mListenerList.add(listener);
            }
        }
    }

    public void unRegisterListener(OnMessageListener listener) {
        synchronized (this) {
            mListenerList.remove(listener);
        }
    }

    public void removeAllListener() {
        synchronized (this) {
            mListenerList.clear();
        }
    }
}
