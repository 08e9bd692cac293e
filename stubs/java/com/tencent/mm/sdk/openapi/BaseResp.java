// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old package; no repository
// serves it). WeChat is a host service: the stand-in checks whether the WeChat app is installed,
// records each request in WXAPIFactory.lastRequest and logs it; it sends nothing.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
