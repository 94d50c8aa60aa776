/* Stand-in for the Getui push SDK, which no registry serves: there is no push server here, so nothing is ever delivered. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    /** The real SDK connects to its server here; with no server there is nothing to start. */
    public void initialize(Context context, Class<?> userServiceClass) {
    }

    /** Receipt for a pushed message; returns false because there is no server to send it to. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
