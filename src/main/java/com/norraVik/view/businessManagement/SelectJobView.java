/*
 * Lets the user pick a job from a list loaded through a JobSelectCache and shown in a
 * RecyclerView. In mode 1, loadCurrentJob reads the entry in the app's department selection holder
 * to get the starting job id and a position value stored in jobId. When the choice has changed,
 * the first menu item writes the new job back to that entry and sends a staff message with
 * sub-command 16. onShow shows a loading panel and sends sub-command 10 with jobId as the company
 * id; the listener 31 handler hides the panel when sub-command 10 returns. setMode must be called
 * before onCreateView for the mode to affect the initial load.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.SelectJobActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.cogroup.JobSelectAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objmgr.department.JobSelectCache;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.MultiValueViewData;
import com.norraVik.widget.list.JsEventListener;

public class SelectJobView extends BaseView {
    private SelectJobActivity activity = null;

    private JobSelectAdapter jobAdapter = null;
    private JobSelectCache jobData = null;
    private RecyclerView recyclerView = null;
    private RelativeLayout loadingLayout = null;

    /**
     * Only mode 1 loads from and saves to the selection holder. Any other value shows the list
     * without a starting job and saves nothing.
     */
    private int mode = 0;
    /**
     * originalJobId and selectedJobId start out equal. The first menu item is enabled only while
     * they differ.
     */
    private int originalJobId = 0;
    private int selectedJobId = 0;
    /**
     * Stays -1 unless mode 1 loads an entry. onKeyEvent matches key codes against it, and onShow
     * sends it as the company id.
     */
    private int jobId = -1;

    // ====================lifecycle====================
    public SelectJobView() {
        super();

        setLayoutResId(R.layout.act_select_job);
    }

    public static SelectJobView create(BaseActivity activity) {
        SelectJobView view = new SelectJobView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing, so the job list is requested and the
        // cache and adapter are built only once for each activity.
        if (this.activity != activity) {
            super.attachActivity(activity);

            this.activity = (SelectJobActivity) activity;

            this.jobData = new JobSelectCache();
            this.jobData.requestJobList(this.activity);
            // The adapter is given the cache's name list here; bindListeners later makes it redraw
            // when the cache fires a toggle for "1/".
            this.jobAdapter = new JobSelectAdapter(this.activity, this.jobData.getJobNames());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rv_job_list);
        this.loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_loading);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView.setAdapter(this.jobAdapter);
        bindListeners();

        // Runs after the adapter is set on the list, so setSelectedValue marks the starting job in
        // the list being displayed.
        loadCurrentJob();

        return this.rootView;
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        return this.jobId == keyCode;
    }

    private void bindListeners() {
        this.jobData.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean isOpen) {
                SelectJobView.this.jobAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int widgetType, int eventType, String param) {

            }
        });

        this.jobAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int jobId = SelectJobView.this.jobData.getJobIdAt(position);
                // Non-positive ids and clicks on the current job leave the selection alone, but
                // the menu state is still recomputed. Example: with original job 4, clicking job 7
                // enables the item and clicking job 4 again disables it.
                if (jobId > 0 && jobId != SelectJobView.this.selectedJobId) {
                    SelectJobView.this.selectedJobId = jobId;
                    SelectJobView.this.jobAdapter.setSelectedValue(SelectJobView.this.selectedJobId);
                    SelectJobView.this.jobAdapter.notifyDataSetChanged();
                }
                SelectJobView.this.activity.getHeadMenu().setItemEnabled(0, SelectJobView.this.originalJobId != SelectJobView.this.selectedJobId);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void loadCurrentJob() {
        switch (this.mode) {
            case 1:
                MultiValueViewData cachedData = this.activity.getMainApp().getDepartmentSelectionHolder().getSelectedItem();
                if (cachedData != null) {
                    this.selectedJobId = cachedData.getRank();
                    this.jobId = cachedData.getPosition();
                    this.originalJobId = this.selectedJobId;

                    this.jobAdapter.setSelectedValue(this.selectedJobId);
                }
                break;
        }
    }

    // ====================operation listener====================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;

            case R.id.item_first:
                // Network state 0 is treated as unreachable. The toast is shown and the screen
                // stays open.
                boolean isServerAlive = this.activity.getMainApp().getNetworkState().getState() != 0;
                if (!isServerAlive) {
                    activity.showToast(activity.getStringRes(R.string.net_error_please_check));
                    break;
                }

                // If the selection is unchanged, no message is sent and the screen simply closes.
                if (this.selectedJobId != this.originalJobId) {
                    switch (this.mode) {
                    case 1:
                        MultiValueViewData cachedData = this.activity.getMainApp().getDepartmentSelectionHolder().getSelectedItem();
                        if (cachedData != null) {
                            cachedData.setRank(selectedJobId);
                            // The job name is stored on the entry first, and then read back from
                            // it for the message.
                            cachedData.setExtra(this.jobData.getJobName(this.selectedJobId));

                            // Each setter receives the index 0 as its second argument. The message
                            // carries the entry's uid, position value, the new job id and the new
                            // job name.
                            StaffListMessage message = StaffListMessage.createWithSubCmd(16);
                            message.setStaffUid(cachedData.getIndex(), 0);
                            message.setCompanyId(cachedData.getPosition(), 0);
                            message.setStaffJobId(this.selectedJobId, 0);
                            message.setStaffJobName(cachedData.getExtra(), 0);
                            this.activity.sendMessage(message);
                        }
                    break;
                }
                }
                // The screen closes whether or not an update was sent, but not after the offline
                // toast.
                this.activity.backAndRelease();
                break;
        }
        return true;
    }

    // ====================BaseView override====================
    @Override
    public void onShow() {
        super.onShow();

        if (isVisibleState()) {
            // The loading panel stays visible until the sub-command 10 reply reaches the listener
            // 31 handler.
            this.loadingLayout.setVisibility(View.VISIBLE);
            StaffListMessage message = StaffListMessage.createWithSubCmd(10);
            message.setCompanyId(this.jobId, 0);
            this.activity.sendMessage(message);
        }
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        this.activity = null;
        if (this.jobData != null) {
            this.jobData.reset();
            this.jobData = null;
        }
        if (this.jobAdapter != null) {
            this.jobAdapter.clear();
            this.jobAdapter = null;
        }
        this.recyclerView = null;
        this.loadingLayout = null;

        // The mode is reset, so a reused instance does not keep mode 1 unless setMode is called
        // again.
        this.mode = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // ====================other inner class ====================
    @Override
    protected void registerMessageHandler() {
        registerListener(31, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                StaffListMessage message = StaffListMessage.fromBundle(msg.getData());
                switch (message.getSubCMD()) {
                    case 10:
                        // Only sub-command 10 hides the panel; other replies on this listener are
                        // ignored.
                        SelectJobView.this.loadingLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }
}
