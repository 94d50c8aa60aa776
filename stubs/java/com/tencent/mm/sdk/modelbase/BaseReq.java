/* Stand-in for the WeChat SDK, which no registry serves: base of the requests sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
