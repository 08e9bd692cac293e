/*
 * Shows the contacts of one of the user's companies on two pager pages, with the activity's search
 * toolbar feeding a separate search list. attachActivity must run before onCreateView. It builds
 * the CompanyContactManager2, sets the title from it and hands the search adapter to the activity.
 * onCreateView then builds the pager, whose pages createView makes from the string keys "0" and
 * "1", both sharing that one manager. Tapping the title hint opens a company picker when there are
 * at least two companies, and picking one switches the manager's current company and reloads the
 * page on screen. Background messages of type 41 react to companies being removed or renamed, and
 * onDestroyState releases everything.
 */
package com.norraVik.view.companyContacts;

import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CompanyContactsActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.adapter.contacts.CompanyContactsSearchAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.CompanyContactManager2;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.TabViewPager;
import com.norraVik.widget.bubble.BubblePopup;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the pager's item factory, so the adapter calls createView here to build each page.
 */
public class CompanyContactsView extends BaseView implements ViewPagerAdapter.ItemViewFactory {
    private CompanyContactsActivity contactsActivity = null;
    private CompanyContactManager2 contactManager = null;
    private TabViewPager pager = null;

    private ViewPagerAdapter pagerAdapter = null;
    /**
     * Search-result list shown by the activity's search toolbar, built on the same manager as the
     * pages.
     */
    private CompanyContactsSearchAdapter listAdapter = null;
    /**
     * Picker from the latest showSelectionDialog call, kept so the message handler can dismiss it;
     * null until the picker is first shown.
     */
    private CommonDialog selectionDialog = null;

    @Override
    protected void registerMessageHandler() {
        // Acts only on sub-commands 3 and 7 of message type 41; any other sub-command is ignored.
        this.registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseInfoRequest req = EnterpriseInfoRequest.fromBundle(msg.getData());
                switch (req.getSubCMD()) {
                    // Sub-command 3: the company id in slot 1 is removed from the enterprise
                    // data's day-item map, any open picker is dismissed because its list is stale,
                    // and the screen is left if that company was the current one.
                    case 3:
                        UserViewData data = CompanyContactsView.this.contactsActivity.getMainApp().getEnterpriseData();
                        int companyID = req.getIntSlot1();
                        if (data != null) {
                            data.getDayItemMap().remove(companyID);
                        }
                        if (selectionDialog != null) {
                            selectionDialog.dismiss();
                        }
                        // The screen is left only when the removed company is the one on display;
                        // otherwise the user stays where they are.
                        if (CompanyContactsView.this.contactManager.isCurrentCompany(companyID)) {
                            CompanyContactsView.this.contactsActivity.backAndRelease();
                        }
                        break;

                    // Sub-command 7: the manager renames the company and returns true only for the
                    // current one, so only then are the title updated and the picker dismissed.
                    case 7:
                        companyID = req.getIntSlot1();
                        String companyCurrentName = req.getName();
                        boolean currentUpdated = CompanyContactsView.this.contactManager.updateCompanyName(companyID, companyCurrentName);
                        if (currentUpdated) {
                            CompanyContactsView.this.contactsActivity.setTitleText(CompanyContactsView.this.contactManager.getCurrentCompanyName());
                            if (selectionDialog != null) {
                                selectionDialog.dismiss();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Attaches at once so the manager and search adapter exist before onCreateView runs.
     */
    public static CompanyContactsView newInstance(BaseActivity atv) {
        CompanyContactsView instance = new CompanyContactsView();
        instance.attachActivity(atv);
        return instance;
    }

    public CompanyContactsView() {
        super();

        this.setLayoutResId(R.layout.act_company_contacts);
    }

    @Override
    public void attachActivity(BaseActivity atv) {
        super.attachActivity(atv);
        // The cast requires the host to be a CompanyContactsActivity; any other BaseActivity
        // throws ClassCastException here.
        this.contactsActivity = (CompanyContactsActivity) atv;

        // The manager is needed before the next lines, which read the company name and count from
        // it and pass it to the search adapter.
        this.contactManager = new CompanyContactManager2();
        // initCompanyInfo returns the current company's name, which becomes the screen title.
        String companyName = this.contactManager.initCompanyInfo(this.contactsActivity.getMainApp());
        this.contactsActivity.setTitleText(companyName);
        // Starts with the arrow pointing down for a closed picker; with fewer than two companies
        // updateArrowIcon shows no arrow at all.
        this.updateArrowIcon(false);

        this.contactManager.registerMessageHandlers(this.contactsActivity);
        this.listAdapter = new CompanyContactsSearchAdapter(this.contactsActivity, this.contactManager);
        this.contactsActivity.setSearchAdapter(this.listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.pager = (TabViewPager) this.rootView.findViewById(R.id.tab_viewpager);

        this.pagerAdapter = new ViewPagerAdapter();
        // The adapter gets the keys "0" and "1" with this view as factory, and createView turns
        // each key into a page.
        this.pagerAdapter.setData(getTabKeys(), this);
        this.pager.setAdapter(this.pagerAdapter);

        // Titles follow the key order: index 0 is the nick-name list and index 1 is the department
        // list.
        String[] tabs = {this.contactsActivity.getStringRes(R.string.by_nick_name), this.contactsActivity.getStringRes(R.string.by_department)};
        this.pager.setTabTitles(CollectionUtil.toList(tabs));

        // Listeners are set last because they use pager and listAdapter, which must already be
        // assigned.
        this.initListeners();

        return this.rootView;
    }

    /**
     * Reflects the picker state in the title hint, with an up arrow while it is open. With 0 or 1
     * company it calls queryFlag(false) and returns without setting an arrow. For example, 3
     * companies with isUp true gives ic_arrow_drop_up.
     */
    private void updateArrowIcon(boolean isUp) {
        int companyCount = this.contactManager.getCompanyCount();
        if (companyCount < 2) {
            this.contactsActivity.queryFlag(false);
            return;
        }

        int resID = (isUp ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
        this.contactsActivity.showTitleHint(resID);
    }

    private void initListeners() {
        this.contactsActivity.setTitleHintClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same fewer-than-two check as updateArrowIcon, so a tap does nothing when there
                // is no other company to pick.
                int companyCount = CompanyContactsView.this.contactManager.getCompanyCount();
                if (companyCount < 2) {
                    return;
                }
                StatisticsHelper.recordEvent(10147, 0);
                CompanyContactsView.this.showSelectionDialog();
            }
        });

        this.pager.setOnPageSelectedInterface(new TabViewPager.PageSelectedListener() {

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the department page, and selecting it only records a statistics event.
                // Selecting any other page closes the member drawer of the page at index 1.
                if (position == 1) {
                    StatisticsHelper.recordEvent(10145, 0);
                } else {
                    BaseView baseView = CompanyContactsView.this.pagerAdapter.getViewAt(1);
                    // getViewAt can return null when the department page has not been built, and
                    // then only a debug line is logged.
                    if (baseView == null) {
                        Logger2.debug("companyContact~", "CompanyContactsView(onPageSelected) : baseView is null");
                        return;
                    }
                    if (baseView instanceof CompanyContactsByDepartmentView) {
                        CompanyContactsByDepartmentView departPage = (CompanyContactsByDepartmentView) baseView;
                        departPage.closeMemberDrawer();

                    }
                }
            }
        });

        this.listAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemLongClick(View v, int pos) {
            }

            @Override
            public void onItemClick(View v, int pos) {
                // Taps are passed to the manager with list type 3, the same key the
                // JsEventListener below is stored under.
                CompanyContactsView.this.contactManager.clickItem(CompanyContactsView.this.activity, 3, pos);
            }
        });

        this.contactsActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {

            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                String searchText = s.toString();

                // An empty query clears any stored results and redraws the list. A non-empty query
                // only starts a search through the manager, and the list is redrawn later when the
                // listener stored under "3" is called.
                if (TextUtils.isEmpty(searchText)) {
                    // getSearchResults can be null before any search has run, hence the null
                    // checks.
                    if (contactManager.getSearchResults() != null) {
                        contactManager.getSearchResults().clear();
                    }
                    listAdapter.reloadItems();
                    contactsActivity.showSearchResults();
                    if (contactManager.getSearchResults() != null) {
                        contactManager.getSearchResults().clear();
                    }
                    listAdapter.reloadItems();
                    contactsActivity.showSearchResults();
                } else {
                    contactManager.requestSearch(activity, searchText);
                }
            }

            @Override
            public void onSearchReset() {
            }
        });

        // onToggle reloads and shows the whole search list. onEvent refreshes one row whose index
        // arrives as a decimal string in customData, and a non-numeric string throws
        // NumberFormatException.
        this.contactManager.putItem(String.valueOf(3), new JsEventListener() {

            @Override
            public void onToggle(boolean isToggleOn) {
                CompanyContactsView.this.listAdapter.reloadItems();
                CompanyContactsView.this.contactsActivity.showSearchResults();
            }

            @Override
            public void onEvent(int eventType, int resultCode, String customData) {
                CompanyContactsView.this.listAdapter.refreshItem(Integer.valueOf(customData));
            }
        });
    }

    /**
     * Builds a new picker on every call. Each company id is paired with its name and with 1 or 0
     * for isFeatureOn, and both HashLists are filled in the same loop so their entries keep the
     * same order.
     */
    private void showSelectionDialog() {
        LinkedList<Integer> companyIDs = this.contactManager.getCompanyIds();
        HashList<Integer, String> hashList = new HashList<>();
        HashList<Integer, Integer> hashListStatus = new HashList<>();
        for (Integer id : companyIDs) {
            hashList.append(id, this.contactManager.getCompanyName(id));
            hashListStatus.append(id, (this.contactsActivity.isFeatureOn(id) ? 1 : 0));
        }

        // A changed index and a final selection both switch the company, but only a final
        // selection also closes the dialog.
        this.selectionDialog = new CommonDialog.CommonDialogBuilder(this.contactsActivity).setGravity(2)
                .setItemsWithValues(hashList, hashListStatus).setChoiceIndex(1).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int which) {
                        CompanyContactsView.this.onListSelection(which);
                    }
                }).setOnIndexSelectedListener(new CommonDialog.OnIndexSelectedListener() {
                    @Override
                    public void onIndexSelected(int which) {
                        CompanyContactsView.this.onListSelection(which);
                        CompanyContactsView.this.selectionDialog.dismiss();
                    }
                }).build();

        // Cancelling resets the arrow to down; a selection resets it through onListSelection.
        this.selectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                CompanyContactsView.this.updateArrowIcon(false);
            }
        });

        // The arrow flips up before show, so the title already matches the open picker.
        this.contactsActivity.anchorPopupDialog(this.selectionDialog);
        this.updateArrowIcon(true);
        this.selectionDialog.show();
    }

    /**
     * Switches to the company at the picker index and refreshes the page on screen. A missing
     * adapter or page shows an error toast, logs and leaves the company unchanged. When
     * setCurrentCompany returns false, the title, menu and page are left as they were.
     */
    private void onListSelection(int which) {
        this.updateArrowIcon(false);

        if (this.pagerAdapter == null) {
            this.contactsActivity.showToast(this.contactsActivity.getStringRes(R.string.user_data_is_error));
            Logger2.error("companyContact~", "CompanyContactsView(onListSelection) : adapter is null");
            return;
        }

        int currIndex = this.pagerAdapter.getCurrentPosition();

        BaseView baseView = this.pagerAdapter.getViewAt(currIndex);
        if (baseView == null) {
            this.contactsActivity.showToast(this.contactsActivity.getStringRes(R.string.user_data_is_error));
            Logger2.error("companyContact~", "CompanyContactsView(onListSelection) : baseView is null");
            return;
        }
        UserViewData data = this.contactsActivity.getMainApp().getEnterpriseData();
        if (this.contactManager.setCurrentCompany(this.contactsActivity, which)) {
            this.contactsActivity.setTitleText(this.contactManager.getCurrentCompanyName());
            // Menu item 1 is enabled only when the enterprise data marks the new current company
            // as enabled.
            this.contactsActivity.getOptionsMenuHelper().setItemEnabled(1, data.isEnabled(this.contactManager.getCurrentCompanyId()));
            // Only the page on screen is reloaded: the letter page reloads its data and the
            // department page refreshes as on show.
            if (baseView instanceof CompanyContactsByLetterView) {
                ((CompanyContactsByLetterView) baseView).reloadData();
            } else if (baseView instanceof CompanyContactsByDepartmentView) {
                ((CompanyContactsByDepartmentView) baseView).refreshOnShow();
            }
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        // True only when keyCode equals the current company id.
        return (this.contactManager.getCurrentCompanyId() == keyCode);
    }

    @Override
    public void onShow() {
        // Forwards onShow to the page at the current position, then sets menu item 1: disabled
        // when there is no enterprise data, otherwise enabled or disabled for the current company.
        if (this.pagerAdapter != null) {
            int currIndex = this.pagerAdapter.getCurrentPosition();

            BaseView baseView = this.pagerAdapter.getViewAt(currIndex);
            if (baseView != null) {
                baseView.onShow();
            }

            MainApp app = this.contactsActivity.getMainApp();

            UserViewData data = app.getEnterpriseData();
            if (data == null) {
                this.contactsActivity.getOptionsMenuHelper().setItemEnabled(1, false);
            } else {
                this.contactsActivity.getOptionsMenuHelper().setItemEnabled(1, data.isEnabled(this.contactManager.getCurrentCompanyId()));

                // The guide bubble needs all three conditions: this view visible, several
                // accounts, and the account manager still reporting the guide key as not yet
                // shown.
                if (this.isVisibleState() && data.hasMultipleAccounts()
                        && app.getAccountMgr().isNeedShowGuide(this.contactsActivity, "guide_company_contact_0")) {
                    this.showGuide();
                }
            }
        }
    }

    /**
     * Posts the bubble 50 ms later through a Handler on the calling thread's looper. The guide is
     * marked shown before the bubble is built.
     */
    private void showGuide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CompanyContactsView.this.contactsActivity.getMainApp().getAccountMgr().setGuideShown(CompanyContactsView.this.contactsActivity, "guide_company_contact_0");

                BubblePopup.createFromResource(CompanyContactsView.this.activity, R.string.click_change_company_contact,
                        CompanyContactsView.this.contactsActivity.getToolbar(), new BubblePopup.PositionCallback() {
                            @Override
                            public void fillArrowPoint(Rect targetRect, Point anchor) {
                                // The arrow points at the middle of the target's bottom edge: a
                                // target spanning 0 to 1080 px with bottom 168 gives the anchor
                                // (540, 168).
                                int arrowX = (targetRect.left + targetRect.right) / 2;

                                int bottom = targetRect.bottom;

                                anchor.x = arrowX;
                                anchor.y = bottom;
                            }
                        }).setArrowMarginLeft(ScreenInfo.dipToPx(10.0F, CompanyContactsView.this.activity)).show();
            }
        }, 50L);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves the screen, item_first opens the add menu and item_second opens
        // add-contacts, and both items record a statistics event first.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.contactsActivity.backAndRelease();
                break;
            case R.id.item_first:
                StatisticsHelper.recordEvent(10146, 0);
                this.contactsActivity.showAddMenu();
                break;

            case R.id.item_second:
                StatisticsHelper.recordEvent(10144, 0);
                ActivitySwitcher.openAddContacts(this.contactsActivity);
                break;
        }

        // True is returned for every item, including unlisted ones, so the selection is always
        // reported as consumed.
        return true;
    }

    @Override
    public BaseView createView(int index, Object key) {
        BaseView view = null;
        // The key must be a String holding an integer; anything else throws ClassCastException or
        // NumberFormatException.
        int pageKey = Integer.valueOf((String) key);
        switch (pageKey) {
            case 0:
                view = CompanyContactsByLetterView.create(this.contactsActivity, this.contactManager);
                break;
            case 1:
                view = CompanyContactsByDepartmentView.create(this.contactsActivity, this.contactManager);
                break;
            // Any key other than 0 or 1 gives a blank transparent page.
            default:
                view = BaseView.create(this.contactsActivity, R.layout.act_transparent);
                break;
        }

        return view;
    }

    // Page keys: 0 = by nick name, 1 = by department
    private static List<String> getTabKeys() {
        List<String> tabKeys = new LinkedList<>();
        tabKeys.add(String.valueOf(0));
        tabKeys.add(String.valueOf(1));
        return tabKeys;
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        // Each field is released and then set to null. onShow and onListSelection check
        // pagerAdapter for null, so they do nothing after this.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.releaseAll();
            this.pagerAdapter = null;
        }

        if (this.listAdapter != null) {
            this.listAdapter.release();
            this.listAdapter = null;
        }

        // The manager is reset after both adapters are released, since the search adapter and the
        // pages were built on it.
        if (this.contactManager != null) {
            this.contactManager.reset();
            this.contactManager = null;
        }

        if (this.selectionDialog != null) {
            this.selectionDialog.release();
            this.selectionDialog = null;
        }

        this.contactsActivity = null;
        this.pager = null;
    }
}
