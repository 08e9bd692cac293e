// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no repository serves. Weibo is a
// host service: the stand-in checks whether the Weibo app is installed, records each request in
// WeiboShareSDK.lastRequest and logs it; it sends nothing.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
}
