/*
 * Shows actions for one entry in the recent-conversations list. It offers pin or unpin (0),
 * real-time call (1), video call (2) and remove (3). Pin, unpin and remove send a RecentlyPM
 * request with a sub-command and use the contact's title as the hash key, while the two call
 * entries enter a real-time channel for that title. canSetTop, fixed at creation, decides whether
 * pinning is still allowed.
 */
package com.norraVik.widget.menu.optionmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 最近联系人操作菜单
 */
public class RecentlyMenu extends BaseOptionMenu {

    private MessageTimeViewData contact = null;
    /**
     * false when no more entries may be pinned; pinning then only shows the maximum-reached toast.
     */
    private boolean canSetTop = false;

    private RecentlyMenu(BaseActivity activity, MessageTimeViewData contact, boolean canAddMoreTop) {
        super(activity);
        this.contact = contact;
        this.canSetTop = canAddMoreTop;

        Logger2.debug("RecentlyMenu, 最近联系人, type= " + contact.getUnread());

        buildItems();

        this.dialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemLabels(items).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {

            @Override
            public void onIndexChanged(int which) {
                RecentlyMenu.this.onItemSelected(which);

            }

        }).show();
    }

    public static RecentlyMenu create(BaseActivity activity, MessageTimeViewData contact, boolean canAddMoreTop) {
        return new RecentlyMenu(activity, contact, canAddMoreTop);
    }

    @Override
    protected void onItemSelected(int which) {
        switch (which) {
            case 0:
                // The label in buildItems() follows the same hasPinned() test. Pinned entries send
                // sub-command 10, unpinned ones sub-command 9, and each records its own statistics
                // event.
                if (contact.hasPinned()) {
                    StatisticsHelper.recordEvent(10246, 0);
                    RecentlyPM task = RecentlyPM.createForSubCmd(10);
                    task.setHashKey(0, contact.getTitle());
                    activity.sendMessage(task);
                } else {
                    StatisticsHelper.recordEvent(10247, 0);
                    if (!canSetTop) {
                        activity.showToast(activity.getStringRes(R.string.max_setup_top_objects));
                        return;
                    }
                    RecentlyPM task = RecentlyPM.createForSubCmd(9);
                    task.setHashKey(0, contact.getTitle());
                    activity.sendMessage(task);
                }
                break;

            case 3:
                // Being offline shows a toast and no remove task is queued.
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    // 断网时提示网络错误
                    activity.showToast(activity.getStringRes(R.string.net_error_please_check));
                    return;
                }
                // The request holds one entry: size 1, then slot 0 set to the title.
                StatisticsHelper.recordEvent(10245, 0);
                RecentlyPM task = RecentlyPM.createForSubCmd(1);
                task.setSize(1);
                task.setHashKey(0, contact.getTitle());
                activity.sendMessage(task);
                break;
            case 1:
                StatisticsHelper.recordEvent(10249, 0);
                // Mode 0 here for the real-time call, against mode 2 for the video call below.
                activity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(this.activity, contact.getTitle(), 0);
                break;
            case 2:
                StatisticsHelper.recordEvent(10248, 0);
                activity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(this.activity, contact.getTitle(), 2);
                break;
            default:
                break;

        }
    }

    @Override
    protected void buildItems() {
        int unreadCount = contact.getUnread();
        items.append(0, activity.getStringRes(contact.hasPinned() ?
                R.string.cancel_chat_top : R.string.setting_top));

        // Both call entries appear only when the entry has no unread messages and calls are not
        // disabled for it.
        if (unreadCount == 0 && !contact.isCallDisabled()) {
            items.append(1, activity.getStringRes(R.string.real_time_call));
            items.append(2, activity.getStringRes(R.string.video_call));
        }
        items.append(3, activity.getStringRes(R.string.remove));
    }

}
