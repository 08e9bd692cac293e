/*
 * Shows a company's staff as a letter-indexed list with a sticky section header and a side letter
 * bar, plus a search mode whose results the activity shows. A StaffCache made in the constructor
 * holds the member, letter and search lists that both adapters read, and it reports changes
 * through named listeners. attachActivity must run before onCreateView, because it builds the
 * adapters that bindListeners uses. onShow requests the list, and the reply on channel 11 picks
 * between the list and the empty state. Tapping a member stores it in the department selection
 * holder and opens the staff info page.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.activity.businessManagement.StaffManagementActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.cogroup.CompanyContactsAdapter;
import com.norraVik.adapter.cogroup.SearchResultAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.department.StaffCache;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.MultiValueViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.bar.SideBar;
import com.norraVik.widget.list.JsEventListener;

/**
 * 企业员工通讯录列表
 */
public class StaffManagementView extends BaseView {

    private StaffManagementActivity managementActivity = null;
    private View fragmentView = null;
    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private LinearLayout topLayout;
    private TextView topCharText;
    /**
     * First visible position from the previous scroll callback, or -1 before any scroll. The
     * sticky header text changes only when the new position differs from this value.
     */
    private int lastFirstVisibleItem = -1;
    private boolean atListEnd = false; // 是否已滚动到列表末尾
    private LoadingDialog loadingDialog = null;

    private StaffCache dataManager = null;
    private CompanyContactsAdapter staffAdapter = null;
    private SearchResultAdapter searchAdapter = null;

    public StaffManagementView() {
        this.setLayoutResId(R.layout.act_staff_management);
        // The cache lasts as long as this view; onDestroyState resets it and drops it.
        this.dataManager = new StaffCache();
    }

    public static StaffManagementView create(BaseActivity activity) {
        StaffManagementView view = new StaffManagementView();
        view.attachActivity(activity);
        return view;
    }

    public void createPage(int enterpriseId) {
        // Stores the enterprise id in the cache, and onKeyEvent compares keys against it.
        this.dataManager.setEnterpriseId(enterpriseId);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException for any other activity type, although create accepts
        // any BaseActivity.
        this.managementActivity = (StaffManagementActivity) activity;
        // Both adapters read the cache's lists and are redrawn through the listeners bound in
        // bindListeners. The search adapter is handed to the activity, which shows the results.
        staffAdapter = new CompanyContactsAdapter(this.managementActivity, dataManager.getCompanyMembers(), dataManager.getLetterIndex());
        searchAdapter = new SearchResultAdapter(this.managementActivity, dataManager.getSearchResults());
        this.managementActivity.setSearchAdapter(searchAdapter);
        dataManager.registerListeners(this.managementActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragmentView = rootView.findViewById(R.id.fragment);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        topCharText = (TextView) rootView.findViewById(R.id.top_char);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialogText = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        listView = (ListView) rootView.findViewById(R.id.rv_list);
        // The side bar and sticky header stay hidden until the channel 11 reply reports at least
        // one member.
        sideBar.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.INVISIBLE);
        bindListeners();
        return this.rootView;
    }

    @Override
    public boolean onKeyEvent(int key) {
        return this.dataManager.getEnterpriseId() == key;
    }

    private void bindListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener() {
            @Override
            public void onTouchingLetterChanged(char s) {
                // A position of -1 means no item starts with that letter, so the list does not
                // move.
                int position = staffAdapter.getPositionForSection(s);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the cache's member list directly, so the adapter's order must
                // match that list.
                StaffManagementView.this.openStaffDetail(dataManager.getCompanyMembers().getAt(position));
            }
        });
        searchAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StaffManagementView.this.openStaffDetail(dataManager.getSearchResults().getAt(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // The cache reports contact-list changes under this name. onEvent needs the JSON text to
        // be a plain integer, because Integer.valueOf throws NumberFormatException for anything
        // else.
        dataManager.putItem("notify_contact_list", new JsEventListener() {
            @Override
            public void onToggle(boolean b) {
                staffAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int cmdId, int subCmdId, String json) {
                staffAdapter.sendRefreshMessage(Integer.valueOf(json));
            }
        });
        // Search changes redraw the results, and a true toggle also makes the activity show them.
        dataManager.putItem("notify_search_list", new JsEventListener() {
            @Override
            public void onToggle(boolean b) {
                searchAdapter.notifyDataSetChanged();
                if (b) {
                    managementActivity.showSearchResults();
                }
            }

            @Override
            public void onEvent(int cmdID, int subCMD, String jsonParam) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (staffAdapter != null) {
                    // Avatars are skipped while a finger drags the list, or while a fling has not
                    // yet reached the end. When the list is idle, or a fling reaches the end, the
                    // skip is lifted and the adapter redraws so the visible avatars load.
                    boolean skipAvatarLoad = scrollState == SCROLL_STATE_FLING && atListEnd == false;
                    skipAvatarLoad = skipAvatarLoad || scrollState == SCROLL_STATE_TOUCH_SCROLL;
                    staffAdapter.setSkipAvatarLoad(skipAvatarLoad);
                    if (!skipAvatarLoad) {
                        staffAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end counts as reached when the last visible index meets the total: first 10
                // with 5 visible of 15 gives 15 == 15. An empty list never counts as at the end.
                if (totalItemCount != 0 && visibleItemCount + firstVisibleItem == totalItemCount) {
                    staffAdapter.setSkipAvatarLoad(false);
                    atListEnd = true;
                } else {
                    atListEnd = false;
                }
                // The section code is a character code. nextSection is firstVisibleItem + 1 only
                // when the following item starts a new section, and -1 otherwise.
                int section = staffAdapter.getSectionCode(firstVisibleItem);
                int nextSection = (firstVisibleItem + 1 < totalItemCount && staffAdapter.getSectionCode(firstVisibleItem + 1) != section) ? firstVisibleItem + 1 : -1;
                // On a new first item, or at the top, the header returns to margin 0 and shows the
                // current section's letter.
                if (firstVisibleItem != lastFirstVisibleItem || firstVisibleItem == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                    topCharText.setText(String.valueOf((char) section));
                }
                // When the next section sits right below, the header is pushed up by the gap
                // between the first row's bottom and the header height. A height of 40 and a
                // bottom of 25 give a top margin of -15.
                if (nextSection == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout
                                .getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(params);
                        } else {
                            // The margin is reset only after it was moved, which avoids a layout
                            // pass on every scroll.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                topLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
        managementActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                // An empty query clears the results and still asks the activity to show them, so
                // old matches disappear.
                if (TextUtils.isEmpty(key)) {
                    dataManager.clearSearchResults();
                    managementActivity.showSearchResults();
                } else {
                    dataManager.searchStaff(managementActivity, key);
                }
            }

            @Override
            public void onSearchReset() {

            }
        });
        // The adapter is attached last, after every listener is in place.
        listView.setAdapter(staffAdapter);
        staffAdapter.setListView(listView);
    }

    private void openStaffDetail(MultiValueViewData staffData) {
        // StaffInfoView reads this selection in onCreateView and clears it when it is destroyed.
        managementActivity.getMainApp().getDepartmentSelectionHolder().setSelectedItem(staffData);
        ActivitySwitcher.openStaffInfo(managementActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.managementActivity.backAndRelease();
                break;
            case R.id.item_first:
                this.managementActivity.enterSearch();
                break;
            case R.id.item_second:
                // Records a statistics event and then opens the add-contacts page.
                StatisticsHelper.recordEvent(10018, 0);
                ActivitySwitcher.openAddContacts(this.managementActivity);
                break;
        }
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (this.isVisibleState()) {
            // Each visible show requests the full list again behind a loading dialog.
            showLoading(true);
            dataManager.requestStaffList(managementActivity);
        }
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(managementActivity);
            }
            if (!loadingDialog.isShowing()) {
                // 60000 is passed as the dialog's timeout, and the callback only returns true.
                loadingDialog.show(managementActivity.getStringRes(R.string.company_contacts_loading), 60000, new LoadingDialog.LoadingDialogCallback() {
                    @Override
                    public boolean onTimeout() {
                        return true;
                    }
                });
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Channel 11, sub-command 30 reports the member total, and search mode redraws its results
        // first. Only a nonzero total dismisses the loading dialog here; a zero total switches the
        // page to its empty state.
        registerListener(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ContactSortPM m = ContactSortPM.fromBundle(msg.getData());
                switch (m.getSubCMD()) {
                    case 30:
                        int count = m.getTotal();
                        if (managementActivity.isSearchMode()) {
                            managementActivity.showSearchResults();
                        }
                        if (count > 0) {
                            showLoading(false);
                            fragmentView.setVisibility(View.VISIBLE);
                            sideBar.setVisibility(View.VISIBLE);
                            topLayout.setVisibility(View.VISIBLE);
                        } else {//无员工
                            fragmentView.setVisibility(View.GONE);
                            sideBar.setVisibility(View.INVISIBLE);
                            topLayout.setVisibility(View.INVISIBLE);
                        }
                }
            }
        });
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        managementActivity = null;
        fragmentView = null;
        listView = null;
        sideBar = null;
        dialogText = null;
        topLayout = null;
        topCharText = null;
        lastFirstVisibleItem = -1;
        atListEnd = false;
        // Any open loading dialog is dismissed before the reference is dropped.
        showLoading(false);
        loadingDialog = null;
        // The cache is reset before its reference is dropped, and the adapter is cleared the same
        // way.
        if (dataManager != null) {
            dataManager.reset();
            dataManager = null;
        }
        if (staffAdapter != null) {
            staffAdapter.clear();
            staffAdapter = null;
        }
    }
}
