/*
 * Shows the user's enterprises as a list, or a panel with create and search buttons when there are
 * none. attachActivity builds a StaffListMgr over the enterprise data's day item map, registers
 * its message handlers and wraps it in a ManageGroupAdapter, and create then builds the view at
 * once. The manager reports back through two named listeners: one redraws the adapter and the
 * other reruns updateVisibility. Tapping a row opens its detail screen, and onDestroyState resets
 * and drops the manager.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.MainEnterpriseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.cogroup.ManageGroupAdapter;
import com.norraVik.adapter.cogroup.OnOperateListener;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.department.StaffListMgr;
import com.norraVik.view.BaseView;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.list.JsEventListener;

/**
 * 企业管理  有企业和无企业
 */
public class EnterpriseStatusView extends BaseView {
    private MainEnterpriseActivity mainActivity = null;
    private RecyclerView recyclerView = null;
    private ManageGroupAdapter adapter = null;
    private StaffListMgr staffMgr = null;
    private LinearLayout addLayout = null;
    private Button createButton = null;
    private Button searchButton = null;
    private WaitDialog waitDialog = null;

    public static EnterpriseStatusView create(BaseActivity activity) {
        EnterpriseStatusView view = new EnterpriseStatusView();
        view.attachActivity(activity);
        view.createView();

        return view;
    }

    public EnterpriseStatusView() {
        this.setLayoutResId(R.layout.act_enterprise_status);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        mainActivity = (MainEnterpriseActivity) activity;
        // The enterprise data must exist when the activity is attached, because the manager reads
        // its day item map as the list source.
        staffMgr = new StaffListMgr(mainActivity.getMainApp().getEnterpriseData().getDayItemMap());
        staffMgr.registerMsgHandlers(mainActivity);
        adapter = new ManageGroupAdapter(mainActivity, staffMgr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_enterprise);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rl_enterprise);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        createButton = (Button) rootView.findViewById(R.id.btn_create_business);
        searchButton = (Button) rootView.findViewById(R.id.btn_search_business);
        updateVisibility();

        setListeners();

        return rootView;
    }

    private void updateVisibility() {
        // Example: two enterprises with network state 2 show the list; the same two with state 1,
        // or an empty map, show the create and search panel instead.
        boolean hasGroup = staffMgr.getStaffMap().size() > 0;
        boolean statusAllowsList = mainActivity.getMainApp().getNetworkState().getState() != 1;
        boolean hasEnterprise = hasGroup && statusAllowsList;
        recyclerView.setVisibility(hasEnterprise ? View.VISIBLE : View.GONE);
        addLayout.setVisibility(hasEnterprise ? View.GONE : View.VISIBLE);
    }

    private void setListeners() {
        adapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                StatisticsHelper.recordEvent(10024, 0);
                // Passes type 2, so the detail screen takes its non-application path and requests
                // fresh details with sub-command 7.
                ActivitySwitcher.openEnterpriseDetail(mainActivity, staffMgr.getStaffMap().getAt(position).getDayIndex(), 2);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        adapter.setOperateListener(new OnOperateListener() {
            @Override
            public void onOperate(int id) {
                // Business management opens only when the feature is not already enabled for that
                // id.
                if(!mainActivity.isFeatureEnabled(id)) {
                    ActivitySwitcher.openBusinessManagement(mainActivity, id);
                }
            }
        });

        // The manager calls this when the list contents change; loadMore is ignored and the whole
        // adapter is redrawn.
        staffMgr.putItem("notify_list_change", new JsEventListener() {
            @Override
            public void onToggle(boolean loadMore) {
                Logger2.wtf("debugTest", "DEV EnterpriseStatusView(notifyDataSetChanged) : ");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int code, int subCode, String e) {

            }
        });

        // Called when the manager's status changes, to switch between the list and the panel.
        staffMgr.putItem("notify_status", new JsEventListener() {
            @Override
            public void onToggle(boolean loadMore) {
                updateVisibility();
            }

            @Override
            public void onEvent(int code, int subCode, String e) {

            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openCreateCompany(activity);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openSearchEnterprise(activity, 1);
            }
        });
    }

    @Override
    public void onShow() {
        Logger2.wtf("debugTest", "DEV EnterpriseStatusView(onShow) : ");
        // Visibility and rows are refreshed on every show, because the detail screens can change
        // the enterprise list before returning here.
        updateVisibility();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        recyclerView = null;
        addLayout = null;
        createButton = null;
        searchButton = null;
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        // The manager is reset and dropped last; after this the view cannot refresh until
        // attachActivity builds a new manager.
        staffMgr.reset();
        staffMgr = null;
    }
}
