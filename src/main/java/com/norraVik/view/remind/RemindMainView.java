/*
 * Hosts a two-page pager of reminder lists (kinds 0 and 1) with a tab bar kept in step with it,
 * and sets the title, empty-hint panel and header menu button for whichever tab is current. Tab
 * clicks and page swipes both go through createPage, which stores currentTab and calls
 * refreshTabState. On tab 0 the header item opens a reminder detail; on tab 1 it asks for
 * confirmation, then sends a sub-command 2 request listing every pending id and records those ids
 * in selectedIds. Replies on message 16 remove ids from that set and toast once it empties, and a
 * sub-command 0 reply closes the wait dialog opened on first show.
 */
package com.norraVik.view.remind;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.activity.remind.RemindMainActivity;
import com.norraVik.adapter.remind.CCRemindViewAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.ItemManager;
import com.norraVik.processPM.NotifyRemindPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.IntValueCallback;
import com.norraVik.widget.bar.TabSelector;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.menu.ConfirmMenu;

import java.util.ArrayList;

public class RemindMainView extends BaseView {
    /**
     * Factory that builds the view and attaches it at once; attachActivity casts to
     * RemindMainActivity, so any other BaseActivity fails with a ClassCastException.
     */
    public static RemindMainView create(BaseActivity activity) {
        RemindMainView myView = new RemindMainView();
        myView.attachActivity(activity);
        return myView;
    }
    
    public RemindMainView() {
        super();
        this.setLayoutResId(R.layout.remind_main);
    }
    
    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity is a no-op, so selectedIds survives; attaching a
        // different activity replaces it with an empty list and drops any removals still being
        // tracked.
        if (this.remindMainActivity != activity) {
            super.attachActivity(activity);
            this.remindMainActivity = (RemindMainActivity) activity;
            this.remindData = this.remindMainActivity.getMainApp().getItemManager();
            this.selectedIds = new ConcurrentObjectList<Integer>();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.tabBar = new TabSelector(this.rootView);
        this.viewPager = (ViewPager) this.getView().findViewById(R.id.vpager);
        
        this.emptyHintLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_hint_of_null);
        this.emptyTitleText = (TextView) this.rootView.findViewById(R.id.tv_hint);
        this.emptyHintText = (TextView) this.rootView.findViewById(R.id.tv_hint1);
        this.emptySubHintText = (TextView) this.rootView.findViewById(R.id.tv_hint2);
        
        // Page kinds 0 and 1 line up with the currentTab values, so a pager index, a tab index and
        // currentTab are the same number throughout this class.
        ArrayList<Integer> kindLists = new ArrayList<Integer>();
        kindLists.add(0);
        kindLists.add(1);
        this.pagerAdapter = new CCRemindViewAdapter(this.remindMainActivity, kindLists);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.bindListeners();
        
        // currentTab is set and refreshTabState is called directly here rather than relying on the
        // page listener, so the header and empty hint are right before any page change happens.
        this.viewPager.setCurrentItem(0);
        this.currentTab = 0;
        this.refreshTabState();
        return this.rootView;
    }
    
    private void bindListeners() {
        // Both directions route through createPage: a tab click moves the pager, and a page swipe
        // selects the matching tab, keeping currentTab in step either way.
        this.tabBar.setListener(new IntValueCallback() {
            @Override
            public void onValue(final int position) {
                RemindMainView.this.createPage(position);
                RemindMainView.this.viewPager.setCurrentItem(position);
            }
        });
        
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                RemindMainView.this.createPage(arg0);
                RemindMainView.this.tabBar.select(arg0);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // nothing to do
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                // nothing to do
            }
        });
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_first:
                // Tab 0 opens the reminder detail screen with -1 rather than the id of an existing
                // item.
                if (this.currentTab == 0) {
                    StatisticsHelper.recordEvent(10057, 0);
                    ActivitySwitcher.openRemindDetail(this.remindMainActivity, -1);
                } else if (this.currentTab == 1) {
                    // With no pending items the confirm menu is never shown; a toast explains
                    // there is nothing to remove and the event is consumed.
                    if (this.remindData.getPendingCount() == 0) {
                        this.remindMainActivity.showToast(this.remindMainActivity.getStringRes(R.string.remind_opt_remove_all_empty));
                        return true;
                    }
                    // The remove-all work lives in the dismiss listener handed to ConfirmMenu, not
                    // in this method.
                    this.optionsMenu = ConfirmMenu.show(this.remindMainActivity, this.remindMainActivity.getString(R.string.remind_menu_remove_all),
                            this.remindMainActivity.getString(R.string.remind_menu_cancel),
                            new PopupWindow.OnDismissListener() {
                                
                                @Override
                                public void onDismiss() {
                                    // A network state of 0 only produces the net-error toast and
                                    // sends nothing.
                                    if (RemindMainView.this.remindMainActivity.getMainApp().getNetworkState().getState() == 0) {
                                        RemindMainView.this.remindMainActivity.showToast(RemindMainView.this.remindMainActivity.getStringRes(R.string.net_error_please_check));
                                    } else {
                                        ItemManager remindData = RemindMainView.this.remindMainActivity.getMainApp().getItemManager();
                                        // The request is sized to the pending count, and slot i
                                        // gets pending item i's id; selectedIds is cleared and
                                        // refilled with the same ids so replies can be counted
                                        // off. Example: pending ids 7, 9, 12 give size 3 and
                                        // selectedIds {7, 9, 12}.
                                        NotifyRemindPM sendPM = NotifyRemindPM.createForSubCmd(2);
                                        sendPM.setSize(remindData.getPendingCount());
                                        RemindMainView.this.selectedIds.clear();
                                        for (int i = 0; i < remindData.getPendingCount(); i++) {
                                            sendPM.setId(i, remindData.getPendingItem(i).getId());
                                            RemindMainView.this.selectedIds.add(remindData.getPendingItem(i).getId());
                                        }
                                        RemindMainView.this.remindMainActivity.sendMessage(sendPM);
                                    }
                                }
                            }, null);
                }
                break;
            
            case android.R.id.home:
                this.remindMainActivity.backAndRelease();
                break;
            default:
                break;
        }
        // Returns true for every item, including ids this switch does not handle.
        return true;
    }
    
    /**
     * Only indexes 0 and 1 change currentTab; any other index leaves it as is but still refreshes
     * the tab state.
     */
    private void createPage(final int pageIndex) {
        if (pageIndex == 0) {
            this.currentTab = 0;
        } else if (pageIndex == 1) {
            this.currentTab = 1;
        }
        this.refreshTabState();
    }
    
    /**
     * Tab 0 always keeps the menu icon enabled and shows the empty hint with its sub-hint when
     * there are no active items. Tab 1 shows an enabled delete icon when items are pending;
     * otherwise it shows the hint, hides the sub-hint and disables the item. Any other tab value
     * falls back to an enabled menu icon.
     */
    public void refreshTabState() {
        if (this.currentTab == 0) {
            boolean flag = true;
            int resourceId = R.drawable.btn_menu;
            this.remindMainActivity.setTitle(R.string.remind_timing);
            if (this.remindData.getActiveCount() > 0) {
                this.emptyHintLayout.setVisibility(View.GONE);
            } else {
                this.emptyHintLayout.setVisibility(View.VISIBLE);
                this.emptyTitleText.setText(this.remindMainActivity.getStringRes(R.string.remind_blank_title));
                this.emptyHintText.setText(this.remindMainActivity.getStringRes(R.string.remind_blank_hint1));
                this.emptySubHintText.setVisibility(View.VISIBLE);
            }
            HeadMenuHelper menuBar = this.remindMainActivity.getHeadMenu();
            menuBar.setMenuItem(0, true, resourceId);
            menuBar.setItemEnabled(0, flag);
        } else if (this.currentTab == 1) {
            boolean flag = true;
            int resourceId = R.drawable.btn_menu;
            this.remindMainActivity.setTitle(R.string.remind_finished);
            if (this.remindData.getPendingCount() > 0) {
                resourceId = R.drawable.bar_btn_delete;
                this.emptyHintLayout.setVisibility(View.GONE);
            } else {
                flag = false;
                this.emptyHintLayout.setVisibility(View.VISIBLE);
                this.emptyTitleText.setText(this.remindMainActivity.getStringRes(R.string.no_remind_blank_title));
                this.emptyHintText.setText(this.remindMainActivity.getStringRes(R.string.no_remind_blank_hint));
                this.emptySubHintText.setVisibility(View.INVISIBLE);
                // On an empty finished tab the header item gets 0 instead of a drawable id,
                // together with the disabled flag set above.
                resourceId = 0;
            }
            HeadMenuHelper menuBar = this.remindMainActivity.getHeadMenu();
            menuBar.setMenuItem(0, true, resourceId);
            menuBar.setItemEnabled(0, flag);
        } else {
            HeadMenuHelper menuBar = this.remindMainActivity.getHeadMenu();
            menuBar.setMenuItem(0, true, R.drawable.btn_menu);
            menuBar.setItemEnabled(0, true);
        }
    }
    
    // ///////////////////////////////////////////////////////////////////
    // ------------------------show wait dialog--------------------------
    private void showWaitDialog(boolean show) {
        // The dialog is created once and reused, and a second show request while it is visible
        // does nothing.
        if (show) {
            if (this.waitDialog == null) {
                this.waitDialog = new WaitDialog(this.remindMainActivity);
                this.waitDialog.setRepeatCount(-1);
            }
            if (!this.waitDialog.isShowing()) {
                // The dialog is cancelable and timed at 15000 ms; cancelling it leaves this screen
                // for the default main screen.
                this.waitDialog.showTimingCancelable(this.remindMainActivity.getString(R.string.remind_wait_for_refresh_all), 15000, new WaitDialog.CancelCheck() {
                    
                    @Override
                    public boolean canCancel() {
                        ActivitySwitcher.openMainDefault(RemindMainView.this.remindMainActivity);
                        return true;
                    }
                }, new WaitDialog.TimeoutCheck() {
                    
                    @Override
                    public boolean shouldDismiss() {
                        // Any state other than 3 counts as a network error. networkErrorShown
                        // makes the toast fire once per error run and is re-armed when the network
                        // returns, at which point the full list is requested again. Example:
                        // states 0, 0, 3, 0 give toast, nothing, request, toast. It returns false
                        // on every call, so this check never dismisses the dialog itself.
                        boolean isNetworkError = (RemindMainView.this.remindMainActivity.getMainApp().getNetworkState().getState() != 3);
                        if (isNetworkError && RemindMainView.this.networkErrorShown) {
                            RemindMainView.this.remindMainActivity.showToast(RemindMainView.this.remindMainActivity.getStringRes(R.string.net_error_please_check));
                            RemindMainView.this.networkErrorShown = false;
                        }
                        
                        if (!isNetworkError) {
                            RemindMainView.this.networkErrorShown = true;
                            RemindMainView.this.remindData.requestAll(RemindMainView.this.remindMainActivity);
                        }
                        return false;
                    }
                });
            }
        } else {
            if ((this.waitDialog != null) && this.waitDialog.isShowing()) {
                this.waitDialog.dismiss();
            }
        }
    }
    
    // ////////////////////////////////////////////////////////////////////////
    // -------------------flow------------------------------------------------
    @Override
    public void onShow() {
        super.onShow();
        // The full request, hidden hint and wait dialog happen only when the view was not already
        // visible and the data has not been refreshed; every other show just clears notification
        // 12.
        if ((!this.isVisibleState()) && (!this.remindData.isRefreshed())) {
            this.remindData.requestAll(this.remindMainActivity);
            this.emptyHintLayout.setVisibility(View.GONE);
            this.showWaitDialog(true);
        } else {
            NotificationMgr.cancelNotify(this.remindMainActivity, 12);
        }
    }
    
    @Override
    public void onDestroyState() {
        super.onDestroyState();
        if (this.pagerAdapter != null) {
            // The adapter is told to refresh all its pages as this view's state is destroyed.
            this.pagerAdapter.refreshAll();
        }
    }
    
    // --------------------message handler------------------------------
    @Override
    protected void registerMessageHandler() {
        // Message 16 carries NotifyRemindPM replies. Sub-command 0 ends the initial load.
        // Sub-command 2 is handled only while this activity is current and the reply carries at
        // least one id; only the first id is used.
        this.registerListener(16, new ListenerDispatcher.ListenerCallback() {
            
            @Override
            public void onMessage(final Message msg) {
                NotifyRemindPM pm = NotifyRemindPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        RemindMainView.this.showWaitDialog(false);
                        NotificationMgr.cancelNotify(RemindMainView.this.remindMainActivity, 12);
                        break;
                    case 2:
                        if (RemindMainView.this.remindMainActivity.isCurrentActivity() && (pm.getSize() > 0)) {
                            int id = pm.getId(0);
                            // The size check keeps the finish toast tied to a remove-all started
                            // here: with an empty set, replies are ignored and no toast shows.
                            if (RemindMainView.this.selectedIds.size() != 0) {
                                RemindMainView.this.selectedIds.remove(id);
                                if (RemindMainView.this.selectedIds.size() == 0) {
                                    RemindMainView.this.remindMainActivity.showToastRes(R.string.remind_opt_clear_finish);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    // ----------------------data----------------------------------
    private RemindMainActivity remindMainActivity = null;
    
    private ItemManager remindData = null;
    /**
     * Holds 0 or 1 after createPage; refreshTabState and the options handler branch on it.
     */
    private int currentTab = 0;
    /**
     * Ids still awaiting a remove reply from the last remove-all; written on the UI path and read
     * in the message handler.
     */
    private ConcurrentObjectList<Integer> selectedIds = null;
    
    // ---------------------ui objects--------------------------------------
    private TabSelector tabBar = null;
    private ViewPager viewPager = null;
    private CCRemindViewAdapter pagerAdapter = null;
    
    private RelativeLayout emptyHintLayout = null;
    private TextView emptyTitleText = null;
    private TextView emptyHintText = null;
    private TextView emptySubHintText = null;
    
    private WaitDialog waitDialog = null;
    
    /**
     * Starts true so the first network error seen by the wait dialog shows a toast.
     */
    private boolean networkErrorShown = true;
}
