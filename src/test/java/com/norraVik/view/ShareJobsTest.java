package com.norraVik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.norraVik.AppHost;
import com.norraVik.AppTabUser;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zallarix.iminc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sharing to other apps: the share SDKs' stand-ins record what the app hands them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        WXAPIFactory.lastRequest = null;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The phone gets the app of this package. */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** My → Recommend to friends: the grid of places to share to, then one of them. */
    private void recommendTo(Activity main, int label) {
        host.tap(main, R.id.cvRecommendToFriend);
        Screen.tap(host, AppTabUser::popup, main.getString(label));
    }

    /** My → Help and feedback, a web page: its "more" button shares the page to a WeChat friend, then to QQ. */
    @Test
    public void shareAWebPageToWeChatAndQQ() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        host.tap(main, R.id.rlMy);
        host.tap(main, R.id.cvHelpCenter);
        Activity page = host.await(main);
        String address = page.getString(R.string.help_and_feedback_address);
        install("com.tencent.mm");
        shadowOf(page).clickMenuItem(R.id.item_third);
        Screen.tap(host, AppTabUser::popup, page.getString(R.string.wechat_friend));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject.webpageUrl, req.message.mediaObject.webpageUrl.endsWith(address));
        shadowOf(page).clickMenuItem(R.id.item_third);
        Screen.tap(host, AppTabUser::popup, page.getString(R.string.qq_friend));
        assertTrue(Tencent.lastShareParams.getString("targetUrl").endsWith(address));
    }

    @Test
    public void recommendTheAppFromMyMenu() throws Exception {
        Activity main = host.loginAs("alice", "alice123");
        // alice saw the My tab's tip on her enterprise before; shown late, it would cover the menu
        ((com.norraVik.activity.BaseActivity) main).getMainApp().getAccountMgr().setGuideShownValue(main, "guide_multi_enterprise_owned", false);
        host.tap(main, R.id.rlMy);
        String url = main.getString(R.string.duo_yi_yun_web_url);
        assertEquals("iminc.example", new java.net.URI(url).getHost());

        // no WeChat on the phone: the menu says so and stays open
        recommendTo(main, R.string.wechat_friend);
        assertEquals(main.getString(R.string.current_environment_not_support_share_to_wechat_friend), ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastRequest);
        assertTrue(AppTabUser.popup().isShown());

        // WeChat installed: the app's page goes to a WeChat friend, then to Moments
        install("com.tencent.mm");
        Screen.click(AppTabUser.popup(), main.getString(R.string.wechat_friend));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(url, req.message.mediaObject.webpageUrl);
        assertEquals(main.getString(R.string.duoyiyun_share_title), req.message.title);
        assertTrue(req.message.thumbData.length > 0);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        recommendTo(main, R.string.wechat_moments);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);

        // QQ friend: the page is handed to QQ, which is not installed and answers so
        recommendTo(main, R.string.qq_friend);
        assertEquals(1, Tencent.lastShareParams.getInt("req_type"));
        assertEquals(url, Tencent.lastShareParams.getString("targetUrl"));
        assertEquals(main.getString(R.string.duoyiyun_share_description), Tencent.lastShareParams.getString("summary"));

        // QQ space: the same page, marked for Qzone
        recommendTo(main, R.string.qq_sapce);
        assertEquals(1, Tencent.lastShareParams.getInt("cflag"));
        assertFalse(Tencent.lastShareParams.containsKey("req_type"));

        // no Weibo: refused; copy link: the address is on the clipboard
        recommendTo(main, R.string.sina_blog);
        assertEquals(main.getString(R.string.current_environment_not_support_share_to_sina_blog), ShadowToast.getTextOfLatestToast());
        Screen.click(AppTabUser.popup(), main.getString(R.string.copy_link));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.link_has_been_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        // Weibo installed: its share screen hands Weibo the app's text and picture
        install("com.sina.weibo");
        recommendTo(main, R.string.sina_blog);
        host.await(main);
        com.sina.weibo.sdk.api.WeiboMultiMessage weibo = ((com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest) com.sina.weibo.sdk.api.share.WeiboShareSDK.lastRequest).multiMessage;
        assertEquals("I chat and work with my team on IM Inc. Get it at https://iminc.example/download", weibo.textObject.text);
        assertTrue(weibo.imageObject != null);
    }
}
