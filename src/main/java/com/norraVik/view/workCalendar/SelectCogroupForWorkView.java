/*
 * Shows a list of cogroups for the work calendar and opens member selection for the one the user
 * taps. attachActivity builds a CogroupSelectManager whose cogroup map backs a
 * SelectMemberAdapter, and registers a listener under "notify_select_cogroup" that redraws the
 * adapter or scrolls it to a given text; onCreateView then binds that adapter to the list. Each
 * onShow while visible opens a timed wait dialog and asks the manager to refresh, and a message on
 * listener channel 4 with sub-command 18 for the selected id closes the dialog. The scroll
 * callbacks share the isAtListEnd flag to switch the adapter's auto-load on or off. createPage
 * should set the selected id before the list is used, since item taps and onKeyEvent read it back.
 */
package com.norraVik.view.workCalendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.SelectCogroupForWorkActivity;
import com.norraVik.adapter.work.SelectMemberAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.workcalendar.CogroupSelectManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.list.JsEventListener;

public class SelectCogroupForWorkView extends BaseView {
    private SelectCogroupForWorkActivity workActivity = null;
    private ListView listView = null;
    private CogroupSelectManager cogroupData = null;
    private SelectMemberAdapter adapter = null;
    private WaitDialog loadingDialog = null;
    /**
     * Written by onScroll whenever the last row is or stops being visible, and read by
     * onScrollStateChanged to tell a fling at the end from one elsewhere.
     */
    private boolean isAtListEnd = false;

    public SelectCogroupForWorkView() {
        this.setLayoutResId(R.layout.act_select_member_item_for_work_view);
    }

    /**
     * Attaches at once, so the manager, adapter and listener exist before onCreateView binds the
     * adapter to the list.
     */
    public static SelectCogroupForWorkView create(BaseActivity parentActivity) {
        SelectCogroupForWorkView result = new SelectCogroupForWorkView();
        result.attachActivity(parentActivity);
        return result;
    }

    @Override
    public void attachActivity(BaseActivity parentActivity) {
        // The cast means only a SelectCogroupForWorkActivity can be attached; any other
        // BaseActivity throws ClassCastException here.
        this.workActivity = (SelectCogroupForWorkActivity) parentActivity;
        this.cogroupData = new CogroupSelectManager();
        // The adapter is given the manager's own cogroup map rather than a snapshot, so entries
        // the manager adds show up once the adapter is told to redraw.
        this.adapter = new SelectMemberAdapter(this.workActivity, this.cogroupData.getCogroupMap());
        // The callbacks read the adapter field, which is already set on the line above; onToggle
        // redraws every row whatever the flag, and onEvent scrolls to the row matching the text.
        this.cogroupData.putItem("notify_select_cogroup", new JsEventListener() {
            @Override
            public void onToggle(boolean on) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int port, int subId, String text) {
                adapter.requestScrollTo(text);
            }
        });
        this.cogroupData.registerHandlers((BaseActivity) this.workActivity);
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

    @Override
    public boolean onKeyEvent(int requestCode) {
        // True only when the request code equals the id from createPage; for example after
        // createPage(7), onKeyEvent(7) is true and onKeyEvent(8) is false.
        return this.cogroupData.getSelectedId() == requestCode;
    }

    public void createPage(int companyId) {
        // Kept in the manager, where onKeyEvent, the message handler and item taps all read it
        // back.
        this.cogroupData.setSelectedId(companyId);
    }

    private void setupListeners() {
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10 plus visibleItemCount 5 equals totalItemCount 15,
                // so the end is reached and auto-load is enabled; an empty list, with total 0,
                // never counts as the end.
                if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    SelectCogroupForWorkView.this.adapter.setNoAutoLoad(false);
                    SelectCogroupForWorkView.this.isAtListEnd = true;
                } else {
                    SelectCogroupForWorkView.this.isAtListEnd = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (SelectCogroupForWorkView.this.adapter == null) {
                    return;
                }

                boolean on = true;
                // noAutoLoad stays true during a touch scroll and during a fling away from the
                // end; it is cleared when scrolling goes idle or a fling happens at the end, and
                // then the rows are redrawn.
                if ((scrollState == SCROLL_STATE_FLING && SelectCogroupForWorkView.this.isAtListEnd) || scrollState == SCROLL_STATE_IDLE) {
                    on = false;
                }
                SelectCogroupForWorkView.this.adapter.setNoAutoLoad(on);

                if (!on) {
                    SelectCogroupForWorkView.this.adapter.notifyDataSetChanged();
                }
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into the cogroup map, so the list
                // rows must stay in map order; the key found there is parsed into the cogroup id.
                String objText = SelectCogroupForWorkView.this.cogroupData.getCogroupMap().keyAt(position);
                int cogroupId = BaseChatObject.parseHashId(objText);
                // The next screen receives both the tapped cogroup id and the id set by
                // createPage.
                ActivitySwitcher.openSelectMemberForWork(SelectCogroupForWorkView.this.workActivity, cogroupId, SelectCogroupForWorkView.this.cogroupData.getSelectedId());
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // A hidden view starts no refresh and shows no dialog.
        if (this.isVisibleState()) {
            this.showLoading(true);
            this.cogroupData.requestRefresh(this.workActivity);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void showLoading(boolean bL) {
        if (bL) {
            // The dialog is built on first use and reused afterwards.
            if (this.loadingDialog == null) {
                this.loadingDialog = new WaitDialog(this.workActivity);
            }

            // A call while the dialog is already showing does not restart its timer.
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

    // =========================== 异步事件消息注册 ===========================

    @Override
    protected void registerMessageHandler() {
        // Only sub-command 18 is handled, and only a reply whose first enterprise id equals the
        // selected id closes the dialog; replies for other ids leave it up until it times out.
        this.registerListener(4, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoRequest respPM = GroupInfoRequest.fromBundle(msg.getData());
                switch (respPM.getSubCMD()) {
                    case 18:
                        if (SelectCogroupForWorkView.this.cogroupData.getSelectedId() == respPM.getEnterpriseIdOf(0)) {
                            SelectCogroupForWorkView.this.showLoading(false);
                        }
                        break;
                }
            }
        });
    }

}
