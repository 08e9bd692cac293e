/*
 * Supplies the share menu's six labels and icons and carries out the choice made at a menu
 * position. The label array, the icon array and the switch in performAction share one order:
 * WeChat friend, WeChat moments, QQ friend, QQ space, Sina Weibo, copy link. Reordering any one of
 * the three means reordering all three. The first five targets check that their app or SDK is
 * usable before recording a statistics event and sharing the web URL string resource; when the
 * check fails the user gets a toast instead.
 */
package com.zallarix.iminc;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

import com.zallarix.iminc.qqapi.QQApiManager;
import com.zallarix.iminc.wxapi.WXApiManager;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.MainActivity;
import com.norraVik.misc.MapNavigator;
import com.norraVik.misc.StatisticsHelper;

public class ShareMenu {

    /**
     * Supplies string resources, toasts and system services, and serves as the context passed to
     * the share managers.
     */
    private MainActivity activity = null;
    private String[] labels = null;
    private int[] icons = null;

    public ShareMenu(MainActivity activity) {
        this.activity = activity;
        this.initItems();
    }

    /**
     * Resolves the labels once, at construction; the getters return these arrays directly without
     * copying them.
     */
    private void initItems() {
        this.labels = new String[6];
        this.labels[0] = this.activity.getStringRes(R.string.wechat_friend);
        this.labels[1] = this.activity.getStringRes(R.string.wechat_moments);
        this.labels[2] = this.activity.getStringRes(R.string.qq_friend);
        this.labels[3] = this.activity.getStringRes(R.string.qq_sapce);
        this.labels[4] = this.activity.getStringRes(R.string.sina_blog);
        this.labels[5] = this.activity.getStringRes(R.string.copy_link);

        this.icons = new int[6];
        this.icons[0] = R.drawable.share_to_wechat_friend;
        this.icons[1] = R.drawable.share_to_wechat_moments;
        this.icons[2] = R.drawable.share_to_qq_friend;
        this.icons[3] = R.drawable.share_to_qq_space;
        this.icons[4] = R.drawable.share_to_sina_blog;
        this.icons[5] = R.drawable.share_to_copy_link;
    }

    public String[] getLabels() {
        return this.labels;
    }

    public int[] getIcons() {
        return this.icons;
    }

    // the last argument of shareWebpage is 1 for sharing to a friend, 0 for moments / QQ space
    @SuppressLint("NewApi")
    public boolean performAction(int pos) {
        // Returns false only when the chosen WeChat, QQ or Weibo target is unavailable. Copy link
        // and unknown positions leave it true, and unknown positions do nothing.
        boolean result = true;
        switch (pos) {
            case 0: {
                WXApiManager weChatApiManager = WXApiManager.getInstance(this.activity);
                result = weChatApiManager.isAvailable();
                if (result) {
                    // Each position passes its own number to recordEvent, from 10045 down to 10040
                    // for copy link, always with 0 as the second argument.
                    StatisticsHelper.recordEvent(10044, 0);
                    weChatApiManager.shareWebpage(this.activity, this.activity.getStringRes(R.string.duoyiyun_share_title), this.activity.getStringRes(R.string.duoyiyun_share_description), this.activity.getStringRes(R.string.duo_yi_yun_web_url), 1);
                } else {
                    this.activity.showToast(this.activity.getStringRes(R.string.current_environment_not_support_share_to_wechat_friend));
                }
            }
            break;
            case 1: {
                WXApiManager weChatApiManager = WXApiManager.getInstance(this.activity);
                result = weChatApiManager.isAvailable();
                if (result) {
                    StatisticsHelper.recordEvent(10045, 0);
                    weChatApiManager.shareWebpage(this.activity, this.activity.getStringRes(R.string.duoyiyun_share_title), this.activity.getStringRes(R.string.duoyiyun_share_description), this.activity.getStringRes(R.string.duo_yi_yun_web_url), 0);
                } else {
                    this.activity.showToast(this.activity.getStringRes(R.string.current_environment_not_support_share_to_wechat_momemts));
                }
            }
            break;
            case 2: {
                QQApiManager qqApiManager = QQApiManager.getInstance(this.activity);
                // QQ readiness is checked with isReady; a false result shows the toast and is also
                // returned to the caller.
                result = qqApiManager.isReady();
                if (result) {
                    StatisticsHelper.recordEvent(10042, 0);
                    qqApiManager.shareWebpage(this.activity, this.activity.getStringRes(R.string.duoyiyun_share_title), this.activity.getStringRes(R.string.duoyiyun_share_description), this.activity.getStringRes(R.string.duo_yi_yun_web_url), 1);
                } else {
                    this.activity.showToast(this.activity.getStringRes(R.string.current_environment_not_support_share_to_qq_friend));
                }
            }
            break;
            case 3: {
                QQApiManager qqApiManager = QQApiManager.getInstance(this.activity);
                result = qqApiManager.isReady();
                if (result) {
                    StatisticsHelper.recordEvent(10043, 0);
                    qqApiManager.shareWebpage(this.activity, this.activity.getStringRes(R.string.duoyiyun_share_title), this.activity.getStringRes(R.string.duoyiyun_share_description), this.activity.getStringRes(R.string.duo_yi_yun_web_url), 0);
                } else {
                    this.activity.showToast(this.activity.getStringRes(R.string.current_environment_not_support_share_to_qq_space));
                }
            }
            break;
            case 4: {
                // Weibo counts as available when the package "com.sina.weibo" is installed. The
                // share itself runs in a separate activity opened by ActivitySwitcher, so this
                // method returns before the share completes.
                result = MapNavigator.isAppInstalled(this.activity, "com.sina.weibo");
                if (result) {
                    StatisticsHelper.recordEvent(10041, 0);
                    ActivitySwitcher.openSinaWBShare(this.activity);
                } else {
                    this.activity.showToast(this.activity.getStringRes(R.string.current_environment_not_support_share_to_sina_blog));
                }
            }
            break;
            case 5: {
                StatisticsHelper.recordEvent(10040, 0);
                // Uses the android.content ClipboardManager and its setText to put the web URL
                // string on the clipboard before the confirmation toast.
                ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(this.activity.getStringRes(R.string.duo_yi_yun_web_url));
                this.activity.showToast(this.activity.getStringRes(R.string.link_has_been_copied_to_clipboard));
            }
            break;
            default:
                break;
        }
        return result;
    }
}
