// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, the old package; no repository
// serves it). WeChat is a host service: the stand-in checks whether the WeChat app is installed,
// records each request in WXAPIFactory.lastRequest and logs it; it sends nothing.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public String toString() {
        return "WXMediaMessage{title=" + title + ", description=" + description + ", url="
                + (mediaObject == null ? null : mediaObject.webpageUrl) + ", thumb="
                + (thumbData == null ? 0 : thumbData.length) + " bytes}";
    }
}
