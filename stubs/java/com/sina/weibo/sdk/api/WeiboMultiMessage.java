// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no repository serves. Weibo is a
// host service: the stand-in checks whether the Weibo app is installed, records each request in
// WeiboShareSDK.lastRequest and logs it; it sends nothing.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;

    @Override
    public String toString() {
        return "WeiboMultiMessage{text=" + (textObject == null ? null : textObject.title + "/" + textObject.text)
                + ", image=" + (imageObject != null && imageObject.image != null)
                + ", url=" + (mediaObject == null ? null : mediaObject.actionUrl) + "}";
    }
}
