// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no repository serves. Weibo is a
// host service: the stand-in checks whether the Weibo app is installed, records each request in
// WeiboShareSDK.lastRequest and logs it; it sends nothing.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;

    @Override
    public String toString() {
        return "BaseResponse{errCode=" + errCode + ", errMsg=" + errMsg + ", transaction=" + transaction + "}";
    }
}
