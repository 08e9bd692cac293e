// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old package; no repository
// serves it). WeChat is a host service: the stand-in checks whether the WeChat app is installed,
// records each request in WXAPIFactory.lastRequest and logs it; it sends nothing.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public String toString() {
            return "SendMessageToWX.Req{transaction=" + transaction + ", scene=" + scene + ", message=" + message + "}";
        }
    }
}
