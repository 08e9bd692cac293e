/*
 * Lists the members of one cogroup and, when one is tapped, records it and opens the work calendar
 * main screen. attachActivity wires a MemberSelectManager's member map into a SelectMemberAdapter
 * and registers a listener under "notify_select_member" that redraws or scrolls the adapter;
 * onCreateView binds that adapter to the list. createPage must supply the cogroup uid before
 * onShow, which then requests the members and opens a timed wait dialog; a message on channel 11
 * with sub-command 8 closes it. setSelectedUid supplies the uid that onKeyEvent matches and that
 * is passed on to the calendar when a member is picked. Scroll callbacks share the isAtListEnd
 * flag to switch the adapter's auto-load on or off.
 */
package com.norraVik.view.workCalendar;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.SelectMemberForWorkActivity;
import com.norraVik.adapter.work.SelectMemberAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.workcalendar.MemberSelectManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.list.JsEventListener;

public class SelectMemberForWorkView extends BaseView {
    private SelectMemberForWorkActivity workActivity = null;
    private ListView listView = null;
    private MemberSelectManager memberData = null;
    private SelectMemberAdapter adapter = null;
    private WaitDialog loadingDialog = null;
    /**
     * 0 means no cogroup. onShow loads nothing until createPage sets a positive id.
     */
    private int coGroupUid = 0;
    /**
     * Stays -1 until setSelectedUid is called; it is matched by onKeyEvent and forwarded to the
     * calendar screen on a tap.
     */
    private int selectedUid = -1;
    /**
     * Set by onScroll when the last row is visible and read by onScrollStateChanged, so a fling
     * that reaches the end turns auto-load back on.
     */
    private boolean isAtListEnd = false;

    public SelectMemberForWorkView() {
        this.setLayoutResId(R.layout.act_select_member_item_for_work_view);
    }

    /**
     * Attaches at once, so the manager, adapter and listener exist before onCreateView binds the
     * adapter.
     */
    public static SelectMemberForWorkView create(BaseActivity parentActivity) {
        SelectMemberForWorkView result = new SelectMemberForWorkView();
        result.attachActivity(parentActivity);
        return result;
    }

    /**
     * The argument becomes the cogroup uid that onShow sends with its member request; a value of 0
     * or below makes onShow do nothing.
     */
    public void createPage(int companyId) {
        this.coGroupUid = companyId;
    }

    public void setSelectedUid(int uid) {
        this.selectedUid = uid;
    }

    @Override
    public boolean onKeyEvent(int requistCode) {
        // With the default uid, only a request code of -1 matches; after setSelectedUid(5),
        // onKeyEvent(5) is true and any other code is false.
        return this.selectedUid == requistCode;
    }

    @Override
    public void attachActivity(BaseActivity parentActivity) {
        // The cast means only a SelectMemberForWorkActivity can be attached; any other
        // BaseActivity throws ClassCastException here.
        this.workActivity = (SelectMemberForWorkActivity) parentActivity;
        this.memberData = new MemberSelectManager();
        // The adapter reads the manager's member map itself, so members the manager adds appear
        // after the next redraw.
        this.adapter = new SelectMemberAdapter(this.workActivity, this.memberData.getMemberMap());
        // onToggle redraws every row whatever the flag; onEvent scrolls the list to the row
        // matching the text.
        this.memberData.putItem("notify_select_member", new JsEventListener() {
            @Override
            public void onToggle(boolean on) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int port, int subId, String text) {
                adapter.requestScrollTo(text);
            }
        });
        this.memberData.registerHandlers(this.workActivity);
        super.attachActivity(parentActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.listView = (ListView) rootView.findViewById(R.id.lv_preread_conpany_staff_work);
        this.listView.setAdapter(this.adapter);
        // Relies on attachActivity having created the adapter; a view that was never attached
        // would fail here on a null adapter.
        this.adapter.setListView(this.listView);

        this.setupListeners();

        return rootView;
    }

    private void setupListeners() {
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: rows 20 to 24 visible in a list of 25 gives 20 + 5 == 25, so the end is
                // reached; an empty list never counts as the end.
                if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    SelectMemberForWorkView.this.adapter.setNoAutoLoad(false);
                    SelectMemberForWorkView.this.isAtListEnd = true;
                } else {
                    SelectMemberForWorkView.this.isAtListEnd = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (SelectMemberForWorkView.this.adapter == null) {
                    return;
                }

                boolean on = true;
                // noAutoLoad stays true during a touch scroll and during a fling away from the
                // end; it is cleared when scrolling goes idle or a fling happens at the end, and
                // the rows are then redrawn.
                if ((scrollState == SCROLL_STATE_FLING && SelectMemberForWorkView.this.isAtListEnd) || scrollState == SCROLL_STATE_IDLE) {
                    on = false;
                }
                SelectMemberForWorkView.this.adapter.setNoAutoLoad(on);

                if (!on) {
                    SelectMemberForWorkView.this.adapter.notifyDataSetChanged();
                }
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the member map directly, so the rows must stay in map
                // order.
                ImageViewData data = SelectMemberForWorkView.this.memberData.getMemberMap().getAt(position);

                String dataName = data.getTitle();
                // An empty title only raises a toast and nothing else happens.
                if (TextUtils.isEmpty(dataName)) {
                    SelectMemberForWorkView.this.workActivity.showToastRes(R.string.data_is_initing);
                    return;
                }
                // The tapped member's index and title are stored on the app's member manager
                // before the calendar screen opens.
                SelectMemberForWorkView.this.workActivity.getMainApp().getMemberMgr().setSource(data.getIndex(), dataName);

                // The calendar opens for the uid given to setSelectedUid, and this screen then
                // backs out so it does not stay under the calendar.
                ActivitySwitcher.openWorkCalendarMain(SelectMemberForWorkView.this.workActivity, SelectMemberForWorkView.this.selectedUid);
                SelectMemberForWorkView.this.workActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        if (this.isVisibleState()) {
            // Both 0 and negative uids stop here after logging, so no request is sent and no
            // dialog appears.
            if (this.coGroupUid <= 0) {
                Logger2.wtf("workCalendar~", "SelectMemberForWorkView, onShow, have no coGroup Uid:" + this.coGroupUid);
                return;
            }

            // The request is sent before the dialog opens; if a reply were handled in between, the
            // dialog would find nothing to close it and would stay until its 10000 ms timeout.
            this.memberData.requestMemberNotify(this.workActivity, this.coGroupUid);
            this.showLoading(true);

            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True builds the dialog once and shows it only if it is not already showing; false closes it
     * only when it exists and is showing, so a false before any true does nothing.
     */
    private void showLoading(boolean bL) {
        if (bL) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new WaitDialog(this.workActivity);
            }

            if (!this.loadingDialog.isShowing()) {
                // Shown for up to 10000 ms; the TimeoutCheck answers true every time it is asked.
                this.loadingDialog.showTiming(this.workActivity.getStringRes(R.string.data_is_initing), 10000, new WaitDialog.TimeoutCheck() {
                    @Override
                    public boolean shouldDismiss() {

                        return true;
                    }
                });
            }
        } else {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Any message with sub-command 8 closes the dialog, whichever cogroup the reply is for;
        // other sub-commands are ignored.
        this.registerListener(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ContactSortPM contactPM = ContactSortPM.fromBundle(msg.getData());
                switch (contactPM.getSubCMD()) {
                    case 8:
                        SelectMemberForWorkView.this.showLoading(false);
                        break;

                }
            }
        });
    }
}
