/* Stand-in for the WeChat SDK, which no registry serves: the app's handle to WeChat. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** True when the request was handed to WeChat. */
    boolean sendReq(BaseReq req);

    void unregisterApp();
}
