// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old package; no repository
// serves it). WeChat is a host service: the stand-in checks whether the WeChat app is installed,
// records each request in WXAPIFactory.lastRequest and logs it; it sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
