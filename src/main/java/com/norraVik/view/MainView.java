/*
 * Builds and drives an app's main screen: four swipeable pages in a ViewPager kept in step with a
 * MainTabBar, plus search, connection status, an enterprise chooser, an app-update prompt and
 * several guide bubbles. attachActivity must run first, because it sets mainActivity, searchHelper
 * and guideManager; onCreateView then wires the pager, tab bar, search adapter and activity
 * callbacks, and does no setup at all when mainActivity is null. Messages delivered through
 * registerMessageHandler are decoded by listener id and update the UserViewData held by MainApp,
 * the tab badges and the guide labels. The shared currentPage field decides which title, menu
 * icon, status-bar style and guide bubble apply, so page-dependent work reads it after
 * onPageChanged has set it.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.CCPagerAdapter;
import com.norraVik.adapter.SearchAdapter;
import com.norraVik.adapter.base.BaseListAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.AddressUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.CCUpdateManger;
import com.norraVik.objmgr.GuideBubbleManager;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.StateHolder;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.objmgr.list.ContactListManager;
import com.norraVik.processPM.AppListMessage;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.StateMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.processPM.UserProfileData;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceGroupData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.ContactsHeader;
import com.norraVik.widget.IntValueCallback;
import com.norraVik.widget.bar.MainTabBar;
import com.norraVik.widget.bubble.BubblePopup;
import com.norraVik.widget.com.viewpagerindicator.MainViewPager;
import com.norraVik.widget.dialog.CommercialGuideDialog;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.list.JsConfirmListener;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.menu.expandmenu.MainMenu;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Implements IntValueCallback so a tapped tab reports its index through onValue, which moves the
 * pager. Swipes travel the other way: the pager's page-change listener calls onPageChanged and
 * then selects the matching tab, so either input ends with the pager and the tab bar agreeing.
 */
@SuppressLint("ValidFragment")
@ViewLayoutId(R.layout.main_page_new)
public class MainView extends BaseView implements IntValueCallback {

    /**
     * Index of the page last reported through onPageChanged. It starts at 0 and is written nowhere
     * else, so between creation and the first page change every page-dependent check treats the
     * screen as page 0.
     */
    private int currentPage;
    /**
     * Fallback titles indexed by page. Their order has to match the layout order built in
     * onCreateView, because getTitleName looks them up with the same index as the pager.
     */
    private int[] titleResIds;
    private MainActivity mainActivity = null;
    private MainTabBar tabBar = null;
    private MainViewPager viewPager = null;
    private CCPagerAdapter pagerAdapter = null;
    /**
     * Set once requestFirstData has sent its request. Connection state 3 can arrive many times,
     * and the flag stops the request from repeating for the life of this instance.
     */
    private boolean dataRequested;
    private SearchAdapter chatListAdapter;
    private ContactListManager searchHelper;
    /**
     * Holds the company-contact bubble only while it is shown. dismissCompanyContactGuide sets it
     * back to null, so isFloatingShown can test it directly.
     */
    private BubblePopup guideBubble = null;
    private WaitDialog loadingDialog = null;
    private CommercialGuideDialog tipDialog = null;
    private CommonDialog changeDialog = null;
    private GuideBubbleManager guideManager = null;
    /**
     * Last hasRedDot value from the member manager listener. It is kept even when page 2 is not
     * current, so onPageChanged can apply it to the status bar later when the user reaches page 2.
     */
    private boolean pendingRedDot = false;

    public MainView() {
        super();
        this.currentPage = 0;
        // One title per page, in the pager's order: talk, contacts, app, my.
        this.titleResIds = new int[]{
                R.string.main_view_talk,
                R.string.main_view_link_man,
                R.string.main_view_app,
                R.string.main_view_my
        };
        this.dataRequested = false;
    }

    /**
     * Creates the view and attaches the activity in one step. onCreateView builds the pager, tab
     * bar and listeners only when an activity is already attached; without one it returns the base
     * view unchanged.
     */
    public static MainView newInstance(BaseActivity activity) {
        MainView view = new MainView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The cast requires the supplied activity to be a MainActivity; any other BaseActivity
        // throws ClassCastException here.
        this.mainActivity = (MainActivity) activity;
        // The search helper and the guide manager exist before any view is created, because the
        // listeners set up in onCreateView capture them.
        this.searchHelper = new ContactListManager(this.mainActivity);
        super.attachActivity(activity);
        this.guideManager = new GuideBubbleManager((MainActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base creates rootView. If no activity is attached, this result is returned as is and
        // none of the setup below runs.
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        if (this.mainActivity != null) {
            // When the network state is already active, its current state is drawn at once.
            // Otherwise a default StateMessage is sent, and later states are drawn through
            // listener 12, which also calls updateConnectionState.
            boolean pending = this.mainActivity.getMainApp().getNetworkState().isActive();
            int connState = this.mainActivity.getMainApp().getNetworkState().getState();
            if (pending) {
                this.updateConnectionState(connState);
            } else {
                StateMessage state = StateMessage.createDefault();
                this.mainActivity.sendMessage(state);
            }

            // The tab bar is built over rootView, with this object as its listener, so a tab tap
            // calls onValue.
            this.tabBar = new MainTabBar(this.rootView);
            this.tabBar.setTabListener(this);
            this.viewPager = (MainViewPager) this.rootView.findViewById(R.id.vpager);
            // The order of these layouts fixes the page indices used everywhere else: 0 recent
            // chat, 1 contacts, 2 app, 3 my.
            ArrayList<Integer> layoutIds = new ArrayList<Integer>();
            layoutIds.add(R.layout.vp_recchat);
            layoutIds.add(R.layout.vp_contacts);
            layoutIds.add(R.layout.vp_app);
            layoutIds.add(R.layout.vp_my);
            this.pagerAdapter = new CCPagerAdapter(this.mainActivity, layoutIds);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Guides and the contact header are rechecked only after a swipe settles. A
                    // bubble therefore never pops up while the page is still moving.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        refreshContactHead(true);
                        checkGuide();
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Forwards the fractional position so tab colours blend while dragging. For
                    // example, position 1 with offset 0.5 means halfway between tab 1 and tab 2.
                    tabBar.blendTabs(position, positionOffset);
                }

                @Override
                public void onPageSelected(int index) {
                    // Page state is updated first, so currentPage already holds the new index by
                    // the time the tab bar is redrawn.
                    onPageChanged(index);
                    tabBar.selectTab(index);
                }
            });

            // In the background the screen opens on page 1. In the foreground it opens on page 0,
            // and menu item 2 shows a red point while the "1/" guide is still pending.
            if (this.mainActivity.getMainApp().isInBackground()) {
                Logger2.info("recommendFriList", "MainView, onCreateView, isFirstLogin.");
                this.onValue(1);
            } else {
                this.onValue(0);
                this.mainActivity.getOptionsMenuHelper().setItemRedPoint(2,
                        this.mainActivity.getMainApp().getAccountMgr().isNeedShowGuide(this.mainActivity, "1/"));
            }

            // The search adapter shows the groups that searchHelper fills, and it is handed to the
            // activity so the toolbar search uses it.
            this.chatListAdapter = new SearchAdapter(this.mainActivity, this.searchHelper.getGroups());
            this.mainActivity.setSearchAdapter(this.chatListAdapter);

            this.chatListAdapter.setOnChildClickListener(new BaseListAdapter.OnChildClickListener() {
                @Override
                public boolean onChildLongClick(View childView, int groupPos, int childPos, Object item) {
                    return false;
                }

                @Override
                public void onChildClick(View childView, int groupPos, int childPos, Object item) {
                    // Only ImageViewData rows react. Index -100 marks action rows, where type 0
                    // opens friend search and type 1 opens group creation, both using the current
                    // search text; other types do nothing. Indexes 7 and 8 first send subcommand
                    // 53 carrying the item's key and then open a verify screen. Index 9 opens
                    // verification from a friend. Any other index opens a chat.
                    if (item instanceof ImageViewData) {
                        ImageViewData imageViewData = (ImageViewData) item;

                        String text = mainActivity.getSearchText();
                        if (imageViewData.getIndex() == -100) {
                            if (imageViewData.getType() == 0) {
                                ActivitySwitcher.openFindFriend(mainActivity, text);
                            } else if (imageViewData.getType() == 1) {
                                ActivitySwitcher.openAddNorGroup(mainActivity, text);
                            }
                        } else if (imageViewData.getIndex() == 7) {
                            ProcessMsgPacket pack = ProcessMsgPacket.ofSubCmd(53);
                            pack.setMsgHashkey(imageViewData.getKey());
                            mainActivity.sendMessage(pack);
                            ActivitySwitcher.openVerifyMember(mainActivity);
                        } else if (imageViewData.getIndex() == 8) {
                            ProcessMsgPacket pack = ProcessMsgPacket.ofSubCmd(53);
                            pack.setMsgHashkey(imageViewData.getKey());
                            mainActivity.sendMessage(pack);
                            ActivitySwitcher.openVerifyNorgroup(mainActivity, 0);
                        } else if (imageViewData.getIndex() == 9) {
                            ActivitySwitcher.openVerifyMemberFromFriend(mainActivity);
                        } else {
                            ActivitySwitcher.openChatWithViewData(mainActivity, imageViewData);
                        }
                    }
                }
            });

            this.mainActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
                @Override
                public void onSearchTextChanged(CharSequence text, int start, int before, int count) {
                    // Every edit of the search text starts a new search with the full current
                    // text. A reset only drops the pending query and does not refresh the adapter.
                    searchHelper.requestSearch(mainActivity, text.toString());
                }

                @Override
                public void onSearchReset() {
                    searchHelper.clearPendingQuery();
                }
            });

            // Results for key "1/" arrive here. onToggle ends the searching state and redraws the
            // whole list, while onEvent redraws just one cell, identified by group and child
            // position.
            this.searchHelper.putItem("1/", new JsEventListener() {
                @Override
                public void onToggle(boolean gotResult) {
                    mainActivity.showSearchResults();
                    chatListAdapter.setSearching(false);
                    chatListAdapter.refreshData();
                }

                @Override
                public void onEvent(int groupID, int childID, String extra) {
                    chatListAdapter.refreshChildAt(groupID, childID);
                }
            });

            // Receives unread changes from the member manager. The app tab shows the badge count,
            // and a positive count hides the tab's "new" label so the two never overlap. The red
            // dot is always stored, but it reaches the status bar only while page 2 is current.
            // onDestroyState removes this listener.
            this.mainActivity.getMainApp().getMemberMgr().setListener(new AppViewDataManager.AppViewListener() {
                @Override
                public void onUnreadChanged(int count, boolean hasRedDot) {
                    if (tabBar != null) {
                        tabBar.setAppBadgeCount(count);
                        if (count > 0) {
                            tabBar.setNewLabelVisible(false, 2);
                        }
                        pendingRedDot = hasRedDot;
                        if (currentPage == 2) {
                            mainActivity.setTranslucentStatusBar(hasRedDot);
                        }
                    }
                }

                @Override
                public void onAllReadChanged(boolean flag) {
                    if (tabBar != null) {
                        // A visible badge takes priority over the "new" label. The flag is
                        // honoured only when no badge shows.
                        if (tabBar.getAppBadgeVisibility() == View.VISIBLE) {
                            tabBar.setNewLabelVisible(false, 2);
                        } else {
                            tabBar.setNewLabelVisible(flag, 2);
                        }
                    }
                }
            });

            // Tapping the title hint opens the enterprise chooser. It appears only on page 2 and
            // only when there is more than one day item; with no enterprise data yet, a loading
            // toast is shown instead.
            this.mainActivity.setTitleHintClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserViewData userViewData = activity.getMainApp().getEnterpriseData();
                    if (userViewData == null) {
                        mainActivity.showToastRes(R.string.msg_loading_please_hold_on);
                    } else {
                        LinkedList<AttendanceDayItem> itemList = userViewData.getDayItems();

                        // Three parallel lists, each keyed by day index: the display name, a 1/0
                        // value from isFeatureOn, and whether that index has unread items.
                        HashList<Integer, String> itemNames = new HashList<>();
                        HashList<Integer, Integer> colors = new HashList<>();
                        HashList<Integer, Boolean> labels = new HashList<>();
                        for (AttendanceDayItem item : itemList) {
                            int id = item.getDayIndex();
                            String name = item.getDetailName();
                            // Long names are clipped to ten characters plus "...". For example, a
                            // 14-character name becomes 13 characters.
                            if (name.length() > 10) {
                                name = name.substring(0, 10) + "...";
                            }
                            itemNames.append(id, name);
                            colors.append(id, activity.isFeatureOn(id) ? 1 : 0);
                            int count = mainActivity.getMainApp().getMemberMgr().getUnreadCount(id);
                            labels.append(id, count > 0);
                        }
                        int size = userViewData.getDayCount();
                        Logger2.wtf("realTimeVoice ", "测试 MainView(onClick) : size=" + size + ",index =" + currentPage);
                        // The chooser needs at least two entries and page 2. A statistics event is
                        // recorded before the dialog is built.
                        if (size > 1 && currentPage == 2) {
                            StatisticsHelper.recordEvent(10123, 0);
                            // Moving the highlight and making a final selection both switch the
                            // company; only a final selection also closes the dialog.
                            // switchCompany skips indexes for which isFeatureEnabled is true.
                            changeDialog = new CommonDialog.CommonDialogBuilder(activity)
                                    .setGravity(2)
                                    .setItemsWithEnabled(itemNames, colors, labels)
                                    .setChoiceIndex(1)
                                    .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                                        @Override
                                        public void onIndexChanged(int index) {
                                            switchCompany(index);
                                        }
                                    })
                                    .setOnIndexSelectedListener(new CommonDialog.OnIndexSelectedListener() {
                                        @Override
                                        public void onIndexSelected(int index) {
                                            switchCompany(index);
                                            changeDialog.dismiss();
                                        }
                                    })
                                    .build();

                            // Cancelling turns the title arrow back down. Showing the dialog turns
                            // it up first, so the arrow matches whether the chooser is open.
                            changeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    updateMenuArrow(false);
                                }
                            });

                            mainActivity.anchorPopupDialog(changeDialog);
                            updateMenuArrow(true);
                            changeDialog.show();
                        }
                    }
                }
            });

            // The result is replaced with rootView, now that the pager and tab bar have been
            // attached to it.
            ret = this.rootView;
        }

        return ret;
    }

    /**
     * Handles user selections from the chooser. Because it passes false, an index for which
     * isFeatureEnabled returns true causes no change beyond resetting the arrow.
     */
    private void switchCompany(int index) {
        changeCompany(index, false);
    }

    /**
     * The arrow is reset whatever happens. A change goes ahead when it is forced by an enterprise
     * message or when isFeatureEnabled is false for the index. Going ahead means showing the
     * loading dialog, setting the second title, saving the index as the main view type and sending
     * AppListMessage subcommand 10 with that id in slot 0. Listener 32 closes the loading dialog
     * when a subcommand 0 reply carries the saved id; for example, picking 5 saves 5, and only a
     * reply for 5 dismisses it.
     */
    private void changeCompany(int index, boolean isFromEnterprisePm) {
        updateMenuArrow(false);

        if (isFromEnterprisePm || !mainActivity.isFeatureEnabled(index)) {
            Logger2.wtf("multipleEnterprise", "MainView(changeCompany) : " + index + " , " + Logger2.callerStackTrace());
            this.showLoading(true);
            this.mainActivity.setSecondTitle(this.mainActivity.getMainApp().getEnterpriseData().getDayText(index));
            this.mainActivity.getMainApp().getMemberMgr().saveMainViewType(this.mainActivity, index);
            AppListMessage msg = AppListMessage.createWithSubCmd(10);
            msg.setEnterpriseId(0, index);
            this.mainActivity.sendMessage(msg);
        }
    }

    /**
     * Creates the dialog lazily and reuses it. A dialog that is already showing is dismissed
     * first, so each call starts a fresh timed wait.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new WaitDialog(this.mainActivity);
            }

            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }

            // Cancelling and timing out both end in backAndRelease, and the timeout first shows an
            // overtime toast. Both checks return true, so the dialog is closed either way.
            this.loadingDialog.showTimingCancelable(
                    this.mainActivity.getStringRes(R.string.the_data_is_loading_please_wait),
                    (10 * 1000),
                    new WaitDialog.CancelCheck() {
                        @Override
                        public boolean canCancel() {
                            mainActivity.backAndRelease();
                            return true;
                        }
                    }, new WaitDialog.TimeoutCheck() {
                        @Override
                        public boolean shouldDismiss() {
                            mainActivity.showToast(mainActivity.getStringRes(R.string.remind_opt_overtime));
                            mainActivity.backAndRelease();
                            return true;
                        }
                    });
        } else if (this.loadingDialog != null) {
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
    }

    /**
     * Called for tab taps and for the start page. It jumps without animation, and it refreshes the
     * contact header and guide directly instead of waiting for the scroll-state listener.
     */
    @Override
    public void onValue(int index) {
        this.pagerAdapter.selectPage(this.viewPager, index);
        this.viewPager.setCurrentItem(index, false);
        this.refreshContactHead(true);
        this.checkGuide();
    }

    /**
     * Page 0 reports that the recent view is in front, and every other page reports that it is
     * not. Page 2 restores the stored red-dot status bar, and the other pages clear it.
     */
    private void onPageChanged(int index) {
        if (index == 0) {
            this.sendTopicSetting(true);
        } else {
            this.sendTopicSetting(false);
        }
        if (index == 2) {
            mainActivity.setTranslucentStatusBar(pendingRedDot);
        } else {
            mainActivity.setTranslucentStatusBar(false);
        }
        this.mainActivity.getOptionsMenuHelper().setItemVisible(1, false);
        // currentPage is set before the title, menu icon, guide state and arrow are computed,
        // because all of them read it.
        this.currentPage = index;
        this.guideManager.setState(this.currentPage);
        Logger2.info("companyContact~", "MainView(onPageChanged) : " + this.currentPage);
        this.updateMenuArrow(false);

        this.mainActivity.setSecondTitle(this.getTitleName(currentPage));
        boolean isContactPage = this.currentPage == 1;
        // On page 1 menu item 2 becomes an add-staff button, which matches onOptionsItemSelected
        // opening add-contacts there. The red point is suppressed on page 1.
        this.mainActivity.getOptionsMenuHelper().setMenuItem(2, true, isContactPage ? R.drawable.bar_btn_add_staff : R.drawable.btn_menu);
        this.mainActivity.getOptionsMenuHelper().setItemRedPoint(2, !isContactPage && this.mainActivity.getMainApp().getAccountMgr().isNeedShowGuide(this.mainActivity, "1/"));
        // The connection banner is redrawn only when the network state is active; otherwise the
        // last drawn state stays.
        if (this.mainActivity.getMainApp().getNetworkState().isActive()) {
            this.updateConnectionState(this.mainActivity.getMainApp().getNetworkState().getState());
        }

        // Runs this view's pause handling, which also pauses whichever page the pager now reports
        // as current.
        this.onViewPause();
    }

    /**
     * Off page 1 the company-contact bubble is removed. On page 1, the header's company entry
     * shows when checkContactsLimitSimple passes, and the checkGuide flag is passed only to that
     * check. A bubble is offered only while the activity is current: the multi-account guide when
     * hasMultipleAccounts is true, otherwise the single-account guide, and each only if its guide
     * is still needed.
     */
    private void refreshContactHead(boolean checkGuide) {
        Logger2.wtf("companyContact~", "MainView(checkRefreshCompanyContactGuide) : " + this.currentPage);
        if (this.currentPage != 1) {
            this.dismissCompanyContactGuide();
        } else if (this.pagerAdapter != null) {
            BaseView page = this.pagerAdapter.getPageAt(1);
            if (page != null) {
                // The cast relies on page 1 being a VpContactView. The page is null until the
                // adapter has created it, which the check above covers.
                ContactsHeader contactsHeader = ((VpContactView) page).getHeaderView();
                MainApp app = this.mainActivity.getMainApp();
                UserViewData uvd = app.getEnterpriseData();
                boolean hasCompany = false;
                boolean hasMul = false;
                if (uvd != null) {
                    hasCompany = uvd.checkContactsLimitSimple(this.activity, checkGuide);
                    hasMul = uvd.hasMultipleAccounts();
                }
                contactsHeader.setCompanyContactVisible(hasCompany);
                Logger2.wtf("companyContact~", "VpContactView(refreshContactHead) : " + checkGuide + " , " + hasCompany + " , " + hasMul);

                // When the limit check fails, any bubble still shown is dismissed so it cannot
                // point at a hidden header entry.
                if (hasCompany) {
                    if (this.mainActivity.isCurrentActivity()) {
                        com.norraVik.objmgr.list.GuideBubbleManager gbm = app.getAccountMgr();
                        if (hasMul) {
                            Logger2.wtf("companyContact~", "VpContactView(refreshContactHead) : " + gbm.isNeedShowGuide(this.mainActivity, "guide_company_contact_mul_entrance"));
                            if (gbm.isNeedShowGuide(this.mainActivity, "guide_company_contact_mul_entrance")) {
                                this.showCompanyContactGuide(true, contactsHeader.getCompanyContactLayout());
                                Logger2.wtf("companyContact~", "VpContactView(refreshContactHead) : show new company contact guideDialog");
                            }
                        } else {
                            Logger2.wtf("companyContact~", "VpContactView(refreshContactHead) : " + gbm.isNeedShowGuide(this.mainActivity, "guide_company_contact_single_entrance"));
                            if (gbm.isNeedShowGuide(this.mainActivity, "guide_company_contact_single_entrance")) {
                                this.showCompanyContactGuide(false, contactsHeader.getCompanyContactLayout());
                                Logger2.wtf("companyContact~", "VpContactView(refreshContactHead) : show old company contact guideDialog");
                            }
                        }
                    }
                } else {
                    this.dismissCompanyContactGuide();
                }
            }
        }
    }

    /**
     * The contact tab label needs all of these: the multi-account guide still pending, enterprise
     * data present, multiple accounts, and a passing limit check. It then refreshes the header
     * without forwarding a guide check.
     */
    private void updateContactGuide() {
        MainApp app = this.mainActivity.getMainApp();
        UserViewData uvd = app.getEnterpriseData();
        this.tabBar.setContactLabelVisible(
                app.getAccountMgr().isNeedShowGuide(this.mainActivity, "guide_company_contact_mul_entrance")
                        && (uvd != null && uvd.hasMultipleAccounts() && uvd.checkContactsLimitSimple(this.activity, false)));
        this.refreshContactHead(false);
    }

    /**
     * The title arrow and flag are on only with two or more day items on page 2. The arrow points
     * up while the chooser is open. With no enterprise data nothing changes.
     */
    private void updateMenuArrow(boolean up) {
        UserViewData uvd = this.activity.getMainApp().getEnterpriseData();
        if (uvd != null) {
            if ((uvd.getDayCount() >= 2) && currentPage == 2) {
                this.mainActivity.queryFlag(true);
                this.mainActivity.showTitleHint(up ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
            } else {
                this.mainActivity.queryFlag(false);
            }
        }
    }

    /**
     * Without enterprise data, or on pages other than 2, the static title is used. On page 2 with
     * at least one item, the name of the item matching the saved main view type is used, falling
     * back to the static title when no item matches. For example, type 5 found as "Sales" gives
     * "Sales".
     */
    private String getTitleName(int index) {
        UserViewData uvd = this.activity.getMainApp().getEnterpriseData();
        int size = (uvd == null) ? 0 : uvd.getDayCount();
        String str;
        if (uvd == null) {
            str = this.activity.getStringRes(this.titleResIds[index]);
        } else if ((size >= 1) && index == 2) {
            int defaultID = this.mainActivity.getMainApp().getMemberMgr().getMainViewType();
            AttendanceDayItem viewData = uvd.findDayItem(defaultID);

            Logger2.wtf("realTimeVoice ", "测试 MainView(getTitleName) : defaultID=" + defaultID + ",viewData=" + viewData);
            if (viewData != null) {
                return viewData.getDetailName();
            } else {
                Logger2.debug("getTitleName, Str=" + this.activity.getStringRes(this.titleResIds[index]) + ",index=" + index);
                str = this.activity.getStringRes(this.titleResIds[index]);
            }
        } else {
            Logger2.debug("getTitleName, Str=" + this.activity.getStringRes(this.titleResIds[index]) + ",index=" + index);
            str = this.activity.getStringRes(this.titleResIds[index]);
        }
        return str;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Whether a guide bubble floats over the main screen.
     */
    public boolean isFloatingShown() {
        // This reflects only the company-contact bubble; bubbles shown by guideManager are not
        // counted.
        return this.guideBubble != null;
    }

    /**
     * false takes the floating guide bubble away (the screen pauses); true checks again which
     * guide the current page shows.
     */
    public void setFloatingShown(boolean shown) {
        if (shown) {
            this.checkGuide();
        } else {
            this.dismissCompanyContactGuide();
        }
    }

    /**
     * Does nothing before onCreateView has built the tab bar.
     */
    public void setTabRedHint(int index, boolean visible) {
        if (this.tabBar != null) {
            this.tabBar.setNewLabelVisible(visible, index);
        }
    }

    /**
     * Shows the next pending guide. While the pager is built, it returns to page 0 when a page
     * other than 0 is showing and adverts are counted, then forwards show, resume and refresh to
     * the page at the index read first.
     */
    @Override
    public void onShow() {
        if (this.mainActivity != null) {
            MainApp app = this.mainActivity.getMainApp();
            app.getActivityWatcher().showNextGuide(this.mainActivity);

            if (this.pagerAdapter != null) {
                int index = this.viewPager.getCurrentItem();
                if (index != 0 && app.getAdvertCount() > 0) {
                    this.onValue(0);
                }
                BaseView view = this.pagerAdapter.getPageAt(index);
                if (view != null) {
                    view.onShow();
                    view.onViewResume();
                    view.refreshData();
                }
            }
            // Pending tasks are cleared on every show. Sync refresh, the guide check and the
            // address loader run only while this view is in its visible state.
            app.clearPendingTask();
            if (this.isVisibleState()) {
                app.getSyncMgr().refresh(this.mainActivity);
                this.checkGuide();
                AddressUtil.getInstance().initAsync(this.activity.getMainApp());
            }
            // A pending update state keeps the update label visible on the tab bar.
            if (app.getStateHolder().isActive()) {
                this.tabBar.setUpdateLabelVisible(true);
            }
            this.updateContactGuide();
            this.updateMultiEntranceGuide();
        }
    }

    /**
     * While stopped, sync confirmations are answered by showTipDialog with refresh set to false.
     * The tip therefore pops up only when page 0 is current; on other pages it only marks the chat
     * page for refresh.
     */
    @Override
    public void onViewStop() {
        super.onViewStop();
        this.activity.getMainApp().getSyncMgr().setListener(new JsConfirmListener() {
            @Override
            public boolean onConfirm(boolean create) {
                showTipDialog(create, false);
                return true;
            }
        });
    }

    /**
     * Each listener id has one callback, and every callback rebuilds its typed packet from the
     * message bundle before acting on the subcommand.
     */
    @Override
    protected void registerMessageHandler() {
        // Connection state updates go to the toolbar through the same switch used at creation.
        this.registerListener(12, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                StateMessage sMsg = StateMessage.fromBundle(msg.getData());
                int state = sMsg.getState();
                updateConnectionState(state);
            }
        });

        // A value above 1 shows the current page's guide without the day-count condition that
        // checkGuide applies.
        this.registerListener(0, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                UserProfileData data = UserProfileData.fromBundle(msg.getData());
                if (data.getIntTwentyOne() > 1) {
                    showGuideBubble(false);
                }
            }
        });

        // Subcommand 0 stores state 1 and the file path, and subcommand 1 stores state 2; both
        // light the update label. showUpdateDialog runs for every subcommand but does nothing
        // unless the state is 1 or 2.
        this.registerListener(17, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                FileProgressMessage fpm = FileProgressMessage.fromBundle(msg.getData());
                StateHolder globalObj = mainActivity.getMainApp().getStateHolder();
                switch (fpm.getSubCMD()) {
                    case 0:
                        String fileURL = fpm.getFilePath();
                        globalObj.setState(1);
                        globalObj.setText(fileURL);
                        tabBar.setUpdateLabelVisible(true);
                        break;
                    case 1:
                        globalObj.setState(2);
                        tabBar.setUpdateLabelVisible(true);
                        break;
                    default:
                        break;
                }
                showUpdateDialog();
            }
        });

        // Subcommand 15 sets the recent-chat tab badge to the total unread count; other
        // subcommands are ignored.
        this.registerListener(7, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ProcessMsgPacket imp = ProcessMsgPacket.fromBundle(msg.getData());
                switch (imp.getSubCMD()) {
                    case 15: {
                        Logger2.verbose("MainView, set total unread num of recently,num:" + imp.getTotalUnreadNum());
                        tabBar.setRecentBadgeCount(imp.getTotalUnreadNum());
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });

        // Subcommand 18 shows its toast text only when that text is non-empty.
        this.registerListener(6, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                LoginCmd lCmd = LoginCmd.fromBundle(msg.getData());
                switch (lCmd.getSubCMD()) {
                    case 18: {
                        String content = lCmd.getToastContent();
                        if (!TextUtils.isEmpty(content)) {
                            activity.showToast(content);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });

        // When enterprise data is absent, every subcommand is dropped. Cases that loop pair
        // getEnterpriseId(i) with the i-th value for i below getEnterpriseSize, so a size of 0
        // changes nothing; other cases use only the first enterprise id.
        this.registerListener(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                UserInfoMessage imc = UserInfoMessage.fromBundle(msg.getData());
                UserViewData userViewData = mainActivity.getMainApp().getEnterpriseData();
                if (userViewData != null) {
                    int enterpriseSize;
                    switch (imc.getSubCMD()) {
                        case 24: {
                            // Stores the customer service uid through setSortIndex on the shared
                            // user data.
                            userViewData.setSortIndex(imc.getCustomerServiceUid());
                            Logger2.wtf("debugTest", "MainView, customerServiceUid：" + userViewData.getSortIndex());
                            break;
                        }
                        // After the contact and group limits are stored for each enterprise, the
                        // contact guide is refreshed, because its label depends on the limit
                        // check.
                        case 25: {
                            UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                            if (uvd == null) {
                                Logger2.wtf("debugTest", "MainView, SUB_UPDATE_COMPANY_LIMIT, userViewData is null");
                            } else {
                                enterpriseSize = imc.getEnterpriseSize();
                                for (int i = 0; i < enterpriseSize; ++i) {
                                    final int EID = imc.getEnterpriseId(i);
                                    uvd.setContactsLimit(EID, imc.getContactLimit(i));
                                    uvd.setCoGroupLimit(EID, imc.getCoGroupLimit(i));
                                }
                                updateContactGuide();
                                Logger2.wtf("debugTest", "MainView, contactLimit received, " + enterpriseSize);
                            }
                            break;
                        }
                        case 27: {
                            UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                            if (uvd == null) {
                                Logger2.wtf("debugTest", "MainView, SUB_SHOW_PHONE_LIMIT, userViewData is null");
                            } else {
                                enterpriseSize = imc.getEnterpriseSize();
                                for (int i = 0; i < enterpriseSize; ++i) {
                                    // Both phone limits for each enterprise are stored in one
                                    // call.
                                    uvd.setShowPhoneLimit(imc.getEnterpriseId(i), imc.getShowPhoneLimit(i), imc.getShowTelephoneLimit(i));
                                }
                            }
                            break;
                        }
                        case 29: {
                            UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                            if (uvd == null) {
                                Logger2.wtf("debug", "MainView(onBackGroundMsg, SUB_STAGE_PRIVILEGE) : userViewData is null");
                            } else {
                                // Takes the enterprise id from slot 0 and sets three
                                // per-enterprise flags from the message.
                                final int entID = imc.getEnterpriseId(0);
                                uvd.setEnabled(entID, imc.getContactsManage(entID));
                                uvd.setMarked(entID, imc.getExtraFlag10(entID));
                                uvd.setSelectable(entID, imc.getApplicationManage(entID));
                            }
                            break;
                        }
                        case 30: {
                            // Stores the offline file limit through setPermission and logs the
                            // resulting hasPermission value.
                            userViewData.setPermission(imc.getOfflineFileSendRecLimit());
                            Logger2.wtf("debug", "MainView(onBackGroundMsg, SUB_OFFLINE_FILE) : " + userViewData.hasPermission());
                            break;
                        }
                        case 31: {
                            UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                            if (uvd == null) {
                                Logger2.wtf("debugTest", "MainView, SUB_UPLOAD_PDL, userViewData is null");
                            } else {
                                final int entID = imc.getEnterpriseId(0);
                                // Stores the slot 0 upload value as the group limit of the
                                // enterprise in slot 0.
                                uvd.setGroupLimit(entID, imc.getUploadPdl(0));
                                Logger2.wtf("debug", "tmk MainView(onBackGroundMsg, SUB_UPLOAD_PDL) : eid= "
                                        + entID + "  limit=" + uvd.getGroupLimit(entID));
                            }
                            break;
                        }
                        case 32: {
                            // The value is written to the current user only when the message uid
                            // matches that user's index, but it is written to the stored history
                            // user whatever the uid. A history user with login type 3 and an empty
                            // value drops to type 2, and resolvePaths then runs with the updated
                            // data.
                            String signature = imc.getCellphone();
                            MainApp app = mainActivity.getMainApp();
                            UserViewData uvd = app.getEnterpriseData();
                            if (uvd != null) {
                                if (uvd.getIndex() == imc.getUid()) {
                                    uvd.setSignature(signature);
                                }
                            }

                            HistoryLoginUser hlu = app.getHistoryUserData();
                            if (hlu != null) {
                                Logger2.wtf("debugTest", "MainView(onBackGroundMsg) : "
                                        + hlu.getDigitId() + " , " + hlu.getName() + " , " + hlu.getRecentLoginUseType() + " , " + signature);
                                hlu.setPhoneNum(signature);
                                if (hlu.getRecentLoginUseType() == 3) {
                                    if (TextUtils.isEmpty(signature)) {
                                        hlu.setRecentLoginUseType(2);
                                    }
                                }
                                hlu.resolvePaths(app.getPathManager(), true);
                            }

                            break;
                        }
                        case 33: {
                            UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                            if (uvd == null) {
                                Logger2.wtf("debugTest", "MainView, SUB_CREATE_NOR_GROUP_LIMIT, userViewData is null");
                            } else {
                                enterpriseSize = imc.getEnterpriseSize();
                                for (int i = 0; i < enterpriseSize; ++i) {
                                    // Stores each enterprise's create-group limit.
                                    uvd.setCreateNorGroupLimit(imc.getEnterpriseId(i), imc.getCreateNorGroup(i));
                                    Logger2.verbose("tmk SUB_CREATE_NOR_GROUP_LIMIT  eid=" + imc.getEnterpriseId(i) + " limit=" + imc.getCreateNorGroup(i));
                                }
                            }
                            break;
                        }
                        case 35: {
                            UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                            if (uvd == null) {
                                Logger2.wtf("debugTest", "MainView, SUB_MODE_NAME_LIMIT, userViewData is null");
                            } else {
                                enterpriseSize = imc.getEnterpriseSize();
                                for (int i = 0; i < enterpriseSize; ++i) {
                                    // Stores each enterprise's nickname-modify limit through
                                    // setAbleSetting.
                                    uvd.setAbleSetting(imc.getEnterpriseId(i), imc.getNickNameModLimit(i));
                                }
                            }
                            break;
                        }
                        case 38: {
                            UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                            if (uvd == null) {
                                Logger2.wtf("debugTest", "MainView, SUB_SNAP_CHAT, userViewData is null");
                            } else {
                                final int entID = imc.getEnterpriseId(0);
                                // Stores the slot 0 flag for the enterprise in slot 0 through
                                // setAbleExtra.
                                uvd.setAbleExtra(entID, imc.getExtraFlag11(0));
                                Logger2.info("snapChat", "MainView onBackGroundMsg, SUB_SNAP_CHAT : eid= "
                                        + entID + "  limit=" + uvd.getAbleExtra(entID));
                            }
                            break;
                        }
                        case 39: {
                            UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                            if (uvd == null) {
                                Logger2.info("debugTest", "MainView, SUB_CRM_LIMIT, userViewData is null");
                            } else {
                                final int entID = imc.getEnterpriseId(0);
                                // Stores the slot 0 value for the enterprise in slot 0 through
                                // setExtra.
                                uvd.setExtra(entID, imc.getExtraValue12(0));
                                Logger2.info("snapChat", "MainView, SUB_CRM_LIMIT : eid= "
                                        + entID + "  limit=" + uvd.getExtra(entID));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });

        this.registerListener(29, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ChatGroupCmd ccmd = ChatGroupCmd.fromBundle(msg.getData());
                switch (ccmd.getSubCMD()) {
                    // Subcommand 10 stores a sign setting for the given type: muted, visible and
                    // order.
                    case 10:
                        UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                        if (uvd == null) {
                            Logger2.wtf("debugTest", "MainView, SUB_GET_SIGN_SETTING, userViewData is null");
                        } else {
                            uvd.setSignSetting(ccmd.getType(), ccmd.isMuted(), ccmd.isVisible(), ccmd.getOrder());
                        }
                        break;
                    case 13:
                        // uvd was declared inside case 10, and switch cases share one block scope,
                        // so it is reassigned here rather than declared again.
                        uvd = mainActivity.getMainApp().getEnterpriseData();
                        if (uvd == null) {
                            Logger2.wtf("sign~", "MainView, SUB_ABLE_SET_SIGN_SETTINGS, userViewData is null");
                        } else {
                            uvd.setSignSettingAble(ccmd.getType(), ccmd.getState());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        this.registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Enterprise messages need enterprise data; without it the message is only logged.
                // The enterprise id comes from slot 1 for every subcommand.
                EnterpriseInfoRequest pm = EnterpriseInfoRequest.fromBundle(msg.getData());
                int sub = pm.getSubCMD();

                UserViewData uvd = mainActivity.getMainApp().getEnterpriseData();
                if (uvd == null) {
                    Logger2.info("multipleEnterprise", "MainView(EnterprisePM) : userViewData is null" + sub);
                } else {
                    int eid = pm.getIntSlot1();
                    Logger2.wtf("debugTest", "RBN MainView(onBackGroundMsg) : sub=" + sub);
                    switch (sub) {
                        case 1: {
                            // A label is added only when slot 16 is 0.
                            if (pm.getIntSlot16() == 0) {
                                uvd.addLabel(eid);
                            }
                            return;
                        }
                        // Subcommands 2 and 14 both remove the enterprise's label.
                        case 2:
                        case 14:
                            uvd.removeLabel(eid);
                            return;
                        case 3:
                            uvd.hasDayItem(eid);
                            // If the enterprise in the message is the saved main view, a forced
                            // change follows: to 2 for a personal account, otherwise to the id
                            // found under "type_main_view_app". Because it is forced, it bypasses
                            // the isFeatureEnabled check in changeCompany.
                            if (activity.getMainApp().getMemberMgr().getMainViewType() == eid) {
                                if (uvd.isPersonalAccount()) {
                                    changeCompany(2, true);
                                } else {
                                    changeCompany(mainActivity.getMainApp().getEnterpriseIdByKey("type_main_view_app"), true);
                                }
                            }
                            updateContactGuide();
                            return;
                        case 4:
                            // Adds a label for each id in array "20", but only when slot 22 is
                            // positive.
                            if (pm.getIntSlot22() > 0) {
                                int[] aids = pm.getIntArray("20");
                                for (int eid1 : aids) {
                                    uvd.addLabel(eid1);
                                }
                            }
                            return;
                        case 5:
                            if (!pm.isBoolSlot17()) {
                                return;
                            }
                            // falls through to the shared update below
                        case 11: {
                            // Clears the label and rewrites the item's name, code and sort order.
                            // When exactly one day item remains, the screen is forced to the
                            // default index, and both guides are refreshed because their
                            // conditions depend on the item count.
                            uvd.removeLabel(eid);
                            AttendanceDayItem viewData = uvd.findDayItem(eid);
                            AttendanceGroupData detail = viewData.getDetail();
                            detail.setName(pm.getName());
                            detail.setCode(pm.getStringSlot4());
                            detail.setSortOrder(pm.getIntSlot13());
                            if (uvd.getDayCount() == 1) {
                                changeCompany(uvd.getDefaultIndex(), true);
                            }
                            updateContactGuide();
                            updateMultiEntranceGuide();
                            return;
                        }
                        case 7:
                            // Unlike the case above, a missing item is skipped here, and only the
                            // name and code change.
                            AttendanceDayItem viewData = uvd.getDayItem(eid);
                            if (viewData != null) {
                                AttendanceGroupData detail = viewData.getDetail();
                                detail.setName(pm.getName());
                                detail.setCode(pm.getStringSlot4());
                            }
                            return;
                        case 12:
                            // Freeze and unfreeze update the stored state from their own byte
                            // slots, and both refresh the contact guide.
                            uvd.updateFreezeState(eid, pm.getByteSlot23());
                            updateContactGuide();
                            return;
                        case 13:
                            uvd.updateUnfreezeState(eid, pm.getByteSlot24());
                            updateContactGuide();
                            return;
                        default:
                            return;
                    }
                }
            }
        });

        this.registerListener(32, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                AppListMessage amsg = AppListMessage.fromBundle(msg.getData());
                switch (amsg.getSubCMD()) {
                    case 0: {
                        // Closes the loading dialog opened by changeCompany, but only for a reply
                        // about the enterprise currently saved as the main view.
                        if (amsg.getEnterpriseId(0) == activity.getMainApp().getMemberMgr().getMainViewType()) {
                            showLoading(false);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Sent at most once per instance, the first time the connection reaches state 3.
     */
    private void requestFirstData() {
        if (!this.dataRequested) {
            FileProgressMessage msg = FileProgressMessage.createWithSubCmd(3);
            this.mainActivity.sendMessage(msg);
            this.dataRequested = true;
        }
    }

    /**
     * Prompts only in states 1 and 2, and only while the update manager's flag is showing. The
     * flag is cleared before the dialog appears, so one flag produces one prompt.
     */
    private void showUpdateDialog() {
        StateHolder obj = this.mainActivity.getMainApp().getStateHolder();
        int state = obj.getState();
        if ((state == 1) || (state == 2)) {
            if (this.mainActivity.getMainApp().getUpdateMgr().isUpdateFlagShow()) {
                this.mainActivity.getMainApp().getUpdateMgr().setUpdateFlag(CCUpdateManger.NO_UPDATE_FLAG);
                new CommonDialog.CommonDialogBuilder(this.activity)
                        .setGravity(0)
                        .setTitleRes(R.string.please_update_cc_to_get_better_performance)
                        .setConfirmButton(R.string.update, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                // The state is read again at click time. State 1 installs from the
                                // stored path when it is non-empty; state 2 moves to state 3 and
                                // sends subcommand 1. Both buttons return true.
                                StateHolder obj = mainActivity.getMainApp().getStateHolder();
                                int state = obj.getState();
                                if (state == 1) {
                                    String fileURL = obj.getText();
                                    if (!TextUtils.isEmpty(fileURL)) {
                                        mainActivity.installApk(fileURL);
                                    }
                                } else if (state == 2) {
                                    obj.setState(3);
                                    FileProgressMessage msg = FileProgressMessage.createWithSubCmd(1);
                                    mainActivity.sendMessage(msg);
                                }
                                return true;
                            }
                        })
                        .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * State 0 shows "not connected" on the toolbar's left side. States 1 and 2 hide that text and
     * show the loading indicator. State 3 hides both and triggers the one-time first data request.
     * Other values leave the toolbar unchanged.
     */
    private void updateConnectionState(int state) {
        switch (state) {
            case 0: {
                this.mainActivity.setToolbarLeftVisible(true);
                this.mainActivity.setLoadingVisible(false);
                this.mainActivity.setToolbarLeftText(R.string.not_connected);
                break;
            }
            case 1:
            case 2: {
                this.mainActivity.setToolbarLeftVisible(false);
                this.mainActivity.setLoadingVisible(true);
                break;
            }
            case 3: {
                this.mainActivity.setToolbarLeftVisible(false);
                this.mainActivity.setLoadingVisible(false);
                this.requestFirstData();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reads the pager directly, so it needs onCreateView to have built the pager.
     */
    public boolean isTalkPageSelected() {
        return this.viewPager.getCurrentItem() == 0;
    }

    /**
     * onPageChanged sends this on every page change, with true only for page 0.
     */
    public void sendTopicSetting(boolean isInRecentView) {
        LoginCmd loginCmd = LoginCmd.create(13);
        loginCmd.setInRecentView(isInRecentView);
        this.mainActivity.sendMessage(loginCmd);
    }

    /**
     * Returns null until the adapter exists, and also for pages the adapter has not created.
     */
    private BaseView getPageView(int index) {
        return (this.pagerAdapter != null) ? this.pagerAdapter.getPageAt(index) : null;
    }

    /**
     * Turns tab 3's "new" label on when at least one item exists and the owned-enterprise guide is
     * pending. It never turns the label off; accepting the guide in showGuideBubble does that.
     */
    private void updateMultiEntranceGuide() {
        com.norraVik.objmgr.list.GuideBubbleManager gbm = this.mainActivity.getMainApp().getAccountMgr();
        UserViewData uvd = this.mainActivity.getMainApp().getEnterpriseData();

        if ((uvd != null) && uvd.getDayCount() > 0) {
            if (gbm.isNeedShowGuide(this.activity, "guide_multi_enterprise_owned")) {
                this.tabBar.setNewLabelVisible(true, 3);
            }
        }
    }

    /**
     * Always applies the day-count condition to pages 0 and 2.
     */
    private void checkGuide() {
        this.showGuideBubble(true);
    }

    /**
     * Pages 0 and 2 need more than one day item unless checkCount is false. Page 3 needs at least
     * one item and a visible owned-business view. Page 1 has no bubble here. Accepting a bubble
     * clears that tab's "new" label.
     */
    private void showGuideBubble(boolean checkCount) {
        UserViewData uvd = this.mainActivity.getMainApp().getEnterpriseData();

        switch (this.currentPage) {
            case 0: {//消息界面
                if (!checkCount || ((uvd != null) && (uvd.getDayCount() > 1))) {
                    this.guideManager.showMultiEnterpriseMsgGuide(
                            this.tabBar.getTabView(0),
                            new GuideBubbleManager.GuideAcceptListener() {
                                @Override
                                public void onAccepted() {
                                    tabBar.setNewLabelVisible(false, 0);
                                }
                            });
                }
                break;
            }
            case 2: {//应用界面
                if (!checkCount || ((uvd != null) && (uvd.getDayCount() > 1))) {
                    this.guideManager.showMultiEnterpriseAppGuide(this.mainActivity.getSecondTitleView(), new GuideBubbleManager.GuideAcceptListener() {
                        @Override
                        public void onAccepted() {
                            tabBar.setNewLabelVisible(false, 2);
                        }
                    });
                }
                break;
            }
            case 3: {//我的界面
                if ((uvd != null) && uvd.getDayCount() > 0) {
                    BaseView baseView = this.getPageView(3);
                    // instanceof is also false for null, so the page must exist and be a VpMyView.
                    if ((baseView != null) && (baseView instanceof VpMyView)) {
                        View view = ((VpMyView) baseView).getOwnedBusinessView();
                        if (view != null) {
                            Logger2.wtf("debugTest", "RBN MainView(checkGuideBubble) : ");
                            this.guideManager.showEnterpriseOwnedGuide(view, new GuideBubbleManager.GuideAcceptListener() {
                                @Override
                                public void onAccepted() {
                                    tabBar.setNewLabelVisible(false, 3);
                                }
                            });
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posted with a delay of 50 to a Handler on the calling thread's looper. The page is checked
     * again inside run because the user may swipe away in between. Marking the guide as shown
     * keeps it from appearing again, and the contact tab label is hidden at the same time.
     */
    private void showCompanyContactGuide(final boolean hasMul, final View arrowView) {
        if (this.currentPage == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentPage == 1) {
                        MainView.this.tabBar.setContactLabelVisible(false);
                        int hintRes;
                        if (hasMul) {
                            hintRes = R.string.new_company_contact_guide_hint;
                            MainView.this.mainActivity.getMainApp().getAccountMgr().setGuideShown(MainView.this.mainActivity, "guide_company_contact_mul_entrance");
                        } else {
                            hintRes = R.string.old_company_contact_guide_hint;
                            MainView.this.mainActivity.getMainApp().getAccountMgr().setGuideShown(MainView.this.mainActivity, "guide_company_contact_single_entrance");
                        }
                        Logger2.wtf("companyContact~", "MainView(disPlayCompanyContactGuide) : ");
                        guideBubble = BubblePopup.createFromResource(MainView.this.activity, hintRes, arrowView, new BubblePopup.PositionCallback() {
                            @Override
                            public void fillArrowPoint(Rect anchorRect, Point arrowPoint) {
                                // The arrow points at the bottom centre of the anchor. For
                                // example, left 100, right 300 and bottom 400 give the point (200,
                                // 400).
                                arrowPoint.x = (anchorRect.left + anchorRect.right) / 2;
                                arrowPoint.y = anchorRect.bottom;
                            }
                        }).setArrowMarginLeft(ScreenInfo.dipToPx(10.0f, MainView.this.activity)).show();
                    }
                }
            }, 50);
        }
    }

    /**
     * Clearing the field makes isFloatingShown report false.
     */
    private void dismissCompanyContactGuide() {
        if (this.guideBubble != null) {
            this.guideBubble.dismiss();
            this.guideBubble = null;
        }
    }

    /**
     * The key is the history user's digit id, falling back to the enterprise data's id. An empty
     * key never shows the tip. With both flags true, page 0 or refresh shows the dialog; otherwise
     * the chat page is marked to refresh. Any other call dismisses an existing dialog and clears
     * the stored commercial flag.
     */
    public void showTipDialog(boolean show, boolean refresh) {
        HistoryLoginUser hlu = this.activity.getMainApp().getHistoryUserData();
        String key;
        if (hlu != null) {
            key = hlu.getDigitId();
        } else {
            UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();
            key = (userViewData != null) ? userViewData.getDigitId() : null;
        }

        boolean shouldShow = !TextUtils.isEmpty(key) ? this.activity.getMainApp().getDataLoader().getUserData().isCommercialIndex(key) : false;
        if (show && shouldShow) {
            if (refresh || (this.currentPage == 0)) {
                if (this.tipDialog == null) {
                    // The key is captured when the dialog is created, and its click clears the
                    // flag for that key.
                    final String USER_KEY = key;
                    tipDialog = new CommercialGuideDialog(this.mainActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipDialog != null) {
                                activity.getMainApp().getDataLoader().getUserData().setCommercialIndex(USER_KEY, false);
                                tipDialog.dismiss();
                                tipDialog = null;
                            }
                        }
                    });
                }

                if (!this.tipDialog.isShowing()) {
                    // If showing fails, the dialog reference is dropped so the next call builds a
                    // new one.
                    try {
                        this.tipDialog.show(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.tipDialog = null;
                    }
                }
            } else {
                ((VpRecChatView) this.pagerAdapter.getPageAt(0)).setNeedRefresh(true);
            }
        } else if (this.tipDialog != null) {
            if (!TextUtils.isEmpty(key)) {
                this.activity.getMainApp().getDataLoader().getUserData().setCommercialIndex(key, false);
            }
            this.tipDialog.dismiss();
            this.tipDialog = null;
        }
    }

    /**
     * Passes the hide on to the page the pager currently shows.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (this.viewPager != null && this.pagerAdapter != null) {
            int index = this.viewPager.getCurrentItem();
            BaseView child = this.pagerAdapter.getPageAt(index);
            if (child != null) {
                child.onHide();
            }
        }
    }

    /**
     * Search and the third menu item each record a statistics event for the current page. On page
     * 1 the third item opens add-contacts, and on every other page it opens the main menu at the
     * toolbar. Every item id returns true, including unknown ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_first: {
                switch (this.currentPage) {
                    case 0:
                        StatisticsHelper.recordEvent(10250, 0);
                        break;
                    case 1:
                        StatisticsHelper.recordEvent(10153, 0);
                        break;
                    case 2:
                        StatisticsHelper.recordEvent(10109, 0);
                        break;
                    case 3:
                        StatisticsHelper.recordEvent(10038, 0);
                        break;
                    default:
                        break;
                }
                this.mainActivity.enterSearch();
                break;
            }
            case R.id.item_second: {
                ActivitySwitcher.openAddContacts(this.mainActivity);
                break;
            }
            case R.id.item_third: {
                switch (this.currentPage) {
                    case 0:
                        StatisticsHelper.recordEvent(10244, 0);
                        break;
                    case 1:
                        StatisticsHelper.recordEvent(10149, 0);
                        break;
                    case 2:
                        StatisticsHelper.recordEvent(10108, 0);
                        break;
                    case 3:
                        StatisticsHelper.recordEvent(10037, 0);
                        break;
                    default:
                        break;
                }

                if (this.currentPage != 1) {
                    MainMenu.create(this.mainActivity, this.mainActivity.getToolbar());
                } else {
                    ActivitySwitcher.openAddContacts(this.mainActivity);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Releases the guide manager and detaches the member manager listener, so later unread
     * callbacks no longer reach this view's tab bar.
     */
    @Override
    public void onDestroyState() {
        super.onDestroyState();
        if (this.guideManager != null) {
            this.guideManager.release();
            this.guideManager = null;
        }
        if ((this.mainActivity != null) && (this.mainActivity.getMainApp().getMemberMgr() != null)) {
            this.mainActivity.getMainApp().getMemberMgr().setListener((AppViewDataManager.AppViewListener) null);
        }
    }

    /**
     * Passes the pause on to the page the pager currently shows.
     */
    @Override
    public void onViewPause() {
        super.onViewPause();
        if (this.viewPager != null && this.pagerAdapter != null) {
            int index = this.viewPager.getCurrentItem();
            BaseView child = this.pagerAdapter.getPageAt(index);
            if (child != null) {
                child.onViewPause();
            }
        }
    }

}
