// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no repository serves. Weibo is a
// host service: the stand-in checks whether the Weibo app is installed, records each request in
// WeiboShareSDK.lastRequest and logs it; it sends nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
