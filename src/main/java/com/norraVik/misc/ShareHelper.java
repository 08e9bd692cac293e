/*
 * Shows an eight-entry share menu for a link and carries out the chosen target. share builds a
 * GridViewMenu from the parallel label and icon arrays and passes the selected position to
 * shareTo, whose switch cases match those arrays by index. shareTo returns false only when a
 * WeChat, QQ or Weibo target is unavailable, after showing a toast about it.
 */
package com.norraVik.misc;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.zallarix.iminc.qqapi.QQApiManager;
import com.zallarix.iminc.wxapi.WXApiManager;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.menu.GridViewMenu;

public class ShareHelper
{
    /**
     * The order here, in shareIcons and in the cases of shareTo must stay in step; a new entry
     * goes into all three at the same index.
     */
    private static final int[] shareLabels = { R.string.wechat_friend, R.string.wechat_moments, R.string.qq_friend, R.string.qq_sapce, R.string.sina_blog,
            R.string.copy_link, R.string.open_link_by_web_browser, R.string.more_share };
    private static final int[] shareIcons = { R.drawable.share_to_wechat_friend, R.drawable.share_to_wechat_moments, R.drawable.share_to_qq_friend,
            R.drawable.share_to_qq_space, R.drawable.share_to_sina_blog, R.drawable.share_to_copy_link, R.drawable.web_browser, R.drawable.share_more };

    public static void share(final BaseActivity activity, @NonNull final String title, final String url)
    {
        final GridViewMenu.GridSelectListener listener = new GridViewMenu.GridSelectListener()
        {
            @Override
            public boolean onItemSelected(int itemLocation)
            {
                return shareTo(activity, itemLocation, title, url);
            }
        };
        GridViewMenu gvm = new GridViewMenu(activity, activity.getStringRes(R.string.share_to), shareLabels, shareIcons, listener);
        // The menu is shown over the activity's current view, and choosing an item calls the
        // listener with that item's position.
        gvm.showAtLocation(activity.getCurrentView().getView());
    }

    private static boolean shareTo(BaseActivity activity, int itemLocation, @NonNull String title, String url)
    {
        boolean status = true;
        String formatTitle = title;
        // Both texts are cut from the title, which must not be null because its length is read: a
        // 60-character title is sent as its first 50 characters and described by its first 30.
        if (formatTitle.length() > 50)
        {
            formatTitle = formatTitle.substring(0, 50);
        }
        String formatDesc = title;
        if (formatDesc.length() > 30)
        {
            formatDesc = formatDesc.substring(0, 30);
        }
        switch (itemLocation)
        {
            case 0:
                WXApiManager wxApiManager = WXApiManager.getInstance(activity);
                status = wxApiManager.isAvailable();
                if (status)
                {
                    // Cases 0 and 1 differ only in the last argument to shareWebpage and in the
                    // toast; cases 2 and 3 follow the same pattern for QQ.
                    wxApiManager.shareWebpage(activity, formatDesc, formatTitle, url, 1);
                } else
                {
                    activity.showToastRes(R.string.current_environment_not_support_share_to_wechat_friend);
                }
                break;
            case 1:
                WXApiManager wxApiManager1 = WXApiManager.getInstance(activity);
                status = wxApiManager1.isAvailable();
                if (status)
                {
                    wxApiManager1.shareWebpage(activity, formatDesc, formatTitle, url, 0);
                } else
                {
                    activity.showToastRes(R.string.current_environment_not_support_share_to_wechat_momemts);
                }
                break;
            case 2:
                QQApiManager qqApiManager = QQApiManager.getInstance(activity);
                status = qqApiManager.isReady();
                if (status)
                {
                    qqApiManager.shareWebpage(activity, formatDesc, formatTitle, url, 1);
                } else
                {
                    activity.showToastRes(R.string.current_environment_not_support_share_to_qq_friend);
                }
                break;
            case 3:
                QQApiManager qqApiManager1 = QQApiManager.getInstance(activity);
                status = qqApiManager1.isReady();
                if (status)
                {
                    qqApiManager1.shareWebpage(activity, formatDesc, formatTitle, url, 0);
                } else
                {
                    activity.showToastRes(R.string.current_environment_not_support_share_to_qq_space);
                }
                break;
            case 4:
                // Weibo is checked by its installed package name rather than through an API
                // manager.
                status = MapNavigator.isAppInstalled(activity, "com.sina.weibo");
                if (status)
                {
                    ActivitySwitcher.openSinaWBShareContent(activity, formatDesc, formatTitle, url);

                } else
                {
                    activity.showToastRes(R.string.current_environment_not_support_share_to_sina_blog);
                }
                break;
            case 5:
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the URL is copied; the title is not.
                cmb.setText(url);
                activity.showToastRes(R.string.link_has_been_copied_to_clipboard);
                break;
            case 6:
                ActivitySwitcher.openUrlExternal(activity.getMainApp(), url);
                break;
            case 7:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser shares only the URL as plain text.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(intent, activity.getStringRes(R.string.share_to)));
                break;
            default:
                break;
        }
        // Stays true for cases 5 to 7 and for any other index, which does nothing.
        return status;
    }
}
