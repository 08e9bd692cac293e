/*
 * Runs a one-shot share to Sina Weibo. onCreate registers with the Weibo share SDK and immediately
 * sends a message built from the launching intent. The result comes back through
 * handleWeiboResponse, which calls onResponse; that shows a toast for the outcome and finishes the
 * activity, as do the early exits when Weibo is not installed or not supported. The intent extras
 * "key_title", "key_content" and "key_url" shape the message.
 */
package com.zallarix.iminc;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.annotation.NotPushToActivityStack;
import com.norraVik.misc.Logger2;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.UUID;

@NotPushToActivityStack
public class SinaWBShareActivity extends BaseActivity implements IWeiboHandler.Response {

    private IWeiboShareAPI shareApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isActivityOf and setReleaseOnSwitchOut(false) are called before super.onCreate;
        // backAndRelease later sets the release flag back to true.
        isActivityOf(SinaWBShareActivity.class);
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);

        this.shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // The API is registered before startCoService sends the request.
        this.shareApi.registerApp();

        this.startCoService();
        // startCoService runs on every creation, including recreation from saved state. On
        // recreation the current intent is also handed to the SDK, so a result it carries can
        // reach onResponse.
        if (savedInstanceState != null) {
            this.shareApi.handleWeiboResponse(this.getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Weibo returns its result as a new intent to this activity; the SDK parses it and calls
        // onResponse with this activity as the handler.
        this.shareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        Logger2.info("recommendAppToFriend",
                "SinaWBShareActivity, onResponse, baseResp= " + baseResp + ", lastIntent= " + this.getMainApp().getActivityTracker().getTopIntent());
        // Every path ends in finish(), including unknown error codes, which show no toast.
        if (baseResp != null) {
            // 0: success, 1: cancelled, 2: failed
            switch (baseResp.errCode) {
                case 0:
                    this.showToast(getStringRes(R.string.errcode_success));
                    break;

                case 1:
                    this.showToast(getStringRes(R.string.errcode_cancel));
                    break;

                case 2:
                    // The failure toast adds the SDK's error message after the fixed text.
                    this.showToast(getStringRes(R.string.errcode_fail) + "Error Message: " + baseResp.errMsg);
                    break;
                default:
                    break;
            }
        } else {
            this.showToast(getStringRes(R.string.errcode_fail));
        }
        this.finish();
    }

    private void startCoService() {
        if (this.shareApi != null) {
            // Both checks must pass before the request is sent. Otherwise the else branch tells a
            // missing app apart from an installed app without API support, and finishes either
            // way.
            if (this.shareApi.isWeiboAppInstalled()
                    && this.shareApi.isWeiboAppSupportAPI()) {

                Logger2.info("recommendAppToFriend", "SinaWBShareActivity, recommendAppToFriend, 分享到新浪微博");

                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                Intent intent = this.getIntent();
                String title = intent.getStringExtra("key_title");
                String content = intent.getStringExtra("key_content");
                String url = intent.getStringExtra("key_url");

                // When either extra is empty or absent, the text falls back to the default title
                // and description resources, so a title is never sent without its content.
                weiboMessage.textObject = (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) ? initScaledDensity() : createTextObject(title, content);

                // An image decoded from a drawable resource is always attached.
                weiboMessage.imageObject = this.updateLoginState();

                // The webpage part is added only when "key_url" is non-empty; without it the
                // message carries just text and image.
                if (!TextUtils.isEmpty(url)) {
                    weiboMessage.mediaObject = createWebpageObject(url);
                }

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds serves as the request's transaction string.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;

                this.shareApi.sendRequest(this, request);
            } else {
                if (!this.shareApi.isWeiboAppInstalled()) {
                    this.showToast(this.getStringRes(R.string.current_environment_not_support_share_to_sina_blog));
                    this.finish();
                } else {
                    this.showToast(getStringRes(R.string.errcode_fail));
                    this.finish();
                }
            }
        } else {
            this.showToast(getStringRes(R.string.errcode_fail));
            this.finish();
        }
    }

    private TextObject initScaledDensity() {
        TextObject textObject = new TextObject();
        textObject.title = getString(R.string.duoyiyun_share_title);
        textObject.text = getString(R.string.sina_blog_share_description);
        return textObject;
    }

    private TextObject createTextObject(String title, String content) {
        TextObject textObject = new TextObject();
        textObject.title = title;
        textObject.text = content;
        return textObject;
    }

    private WebpageObject createWebpageObject(String url) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.share_ico));
        // The same web_link string fills title, description and default text, and identify gets a
        // fresh random UUID on each call.
        String strinStr = getStringRes(R.string.web_link);
        mediaObject.title = strinStr;
        mediaObject.actionUrl = url;
        mediaObject.description = strinStr;
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.defaultText = strinStr;
        return mediaObject;
    }

    private ImageObject updateLoginState() {
        ImageObject result = new ImageObject();
        result.setImageObject(BitmapFactory.decodeResource(this.getResources(), R.drawable.recommend_sina_weibo_to_friend));
        return result;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        // Marks the activity for release, opens the main screen through ActivitySwitcher, then
        // runs the normal back handling.
        this.setReleaseOnSwitchOut(true);
        ActivitySwitcher.openMainDefault(this);
        this.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request or result code, sends the user back to the
        // main screen through backAndRelease.
        this.backAndRelease();
    }
}
