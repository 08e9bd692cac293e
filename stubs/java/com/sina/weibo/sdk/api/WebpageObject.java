// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which no repository serves. Weibo is a
// host service: the stand-in checks whether the Weibo app is installed, records each request in
// WeiboShareSDK.lastRequest and logs it; it sends nothing.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
