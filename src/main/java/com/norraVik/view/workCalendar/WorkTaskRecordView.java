/*
 * Shows the records of the current task as a paged list. attachActivity builds the record list
 * from the member manager's current remind data, wraps it in the adapter and lets the list
 * register its own message handlers. Showing the view opens a wait dialog and sends a record
 * request, and scrolling to the end of the list asks for more behind a footer spinner. A
 * sub-command 12 reply on listener 34 closes both indicators.
 */
package com.norraVik.view.workCalendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.WorkTaskRecordActivity;
import com.norraVik.adapter.work.WorkTaskRecordAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.objmgr.workcalendar.WorkTaskRecordList;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.view.BaseView;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.list.JsEventListener;

public class WorkTaskRecordView extends BaseView {
    private WorkTaskRecordActivity recordActivity = null;

    private ListView listView = null;
    /**
     * Created in attachActivity and shared with the adapter, so anything the list changes appears
     * after the adapter is notified.
     */
    private WorkTaskRecordList recordData = null;
    private WorkTaskRecordAdapter adapter = null;

    private RelativeLayout loadingLayout = null;
    private WaitDialog loadingDialog = null;

    public WorkTaskRecordView() {
        this.setLayoutResId(R.layout.act_work_task_record_view);
    }

    public static WorkTaskRecordView newInstance(BaseActivity activity) {
        WorkTaskRecordView v = new WorkTaskRecordView();
        v.attachActivity(activity);
        return v;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        this.recordActivity = (WorkTaskRecordActivity) activity;

        this.recordData = new WorkTaskRecordList();
        this.adapter = new WorkTaskRecordAdapter(this.recordActivity, this.recordData);

        AppViewDataManager manager = this.recordActivity.getMainApp().getMemberMgr();

        // Takes the task and the value of getSourceType from the member manager's current remind
        // data.
        this.recordData.setTask(manager.getCurrentRemindData());
        this.recordData.setMemberId(manager.getSourceType());
        // Registered under the key "1/". Only onToggle does anything: it redraws the list through
        // the adapter.
        this.recordData.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean isOpen) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int listType, int index, String str) {

            }
        });

        // The list registers its own handlers with the activity, before the base attachActivity
        // call.
        this.recordData.registerHandlers((BaseActivity) this.recordActivity);

        super.attachActivity(activity);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent because a ListView footer is attached through addFooterView and
        // not through a parent layout.
        View view = inflater.inflate(R.layout.item_loading_more, null);

        this.listView = (ListView) this.rootView.findViewById(R.id.lv_work_task_record);
        this.loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);

        // The footer is added before setAdapter, the order older ListView versions require.
        this.listView.addFooterView(view);
        this.listView.setAdapter(this.adapter);
        // Stays hidden until a next-page request is sent.
        this.loadingLayout.setVisibility(View.GONE);

        initListeners();

        return this.rootView;
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        // Returns true only when the key code equals the id of the task whose records are listed.
        return (this.recordData.getTaskId() == keyCode);
    }

    private void initListeners() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // load the next page once the list is scrolled to its end
                        if (view.getFirstVisiblePosition() != 0
                                && view.getLastVisiblePosition() == view.getCount() - 1) {
                            // For example, with 5 rows all visible, the first visible position is
                            // 0, so a list that fits on one screen never asks for more.
                            if (recordData.isEnd()) {
                                // Once the list reports its end, each further scroll to the bottom
                                // only shows this toast.
                                recordActivity.showToastRes(R.string.no_more_task_record);
                                loadingLayout.setVisibility(View.GONE);
                            } else {
                                // The footer is hidden again when the response arrives.
                                loadingLayout.setVisibility(View.VISIBLE);
                                recordData.sendRecordRequest(recordActivity);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onShow() {
        // Unlike the settings view, the base onShow runs before the request here.
        super.onShow();

        if (isVisibleState()) {
            showLoading(true);
            this.recordData.sendRecordRequest(this.recordActivity);
        }
    }


    /**
     * The dialog is created on first use and reused, and it is not shown again while it is already
     * visible.
     */
    private void showLoading(boolean b) {
        if (b) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new WaitDialog(this.recordActivity);
            }
            if (!this.loadingDialog.isShowing()) {
                // Closes after 10000 ms at the latest, because shouldDismiss always returns true.
                this.loadingDialog.showTiming(recordActivity.getStringRes(R.string.data_is_initing),
                        10000, new WaitDialog.TimeoutCheck() {
                            @Override
                            public boolean shouldDismiss() {
                                return true;
                            }
                        }
                );
            }
        } else {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(34, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                ChatCommand chatCMD = ChatCommand.fromBundle(bundle);
                switch (chatCMD.getSubCMD()) {
                    // Sub-command 12 closes the dialog and hides the footer. The list contents are
                    // left to the handlers that recordData registered.
                    case 12:
                        showLoading(false);
                        // loadingLayout is set only in onCreateView, so a reply that arrives
                        // before the view exists is allowed for.
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }
}
