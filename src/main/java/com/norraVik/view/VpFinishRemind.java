/*
 * Shows finished reminders in a pull-to-refresh list and opens a reminder's detail screen when a
 * row is tapped. attachActivity builds the finish-type adapter and binds it to the app's
 * RemindListFG. onCreateView later hooks that same adapter to the list, so attachActivity has to
 * run first. Tapping a row whose holder is waiting shows a toast instead of navigating.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.remind.RemindMainActivity;
import com.norraVik.adapter.remind.CCRemindListAdapter;
import com.norraVik.objmgr.foreground.RemindListFG;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class VpFinishRemind extends BaseView {

    private static final int RES_ID = R.layout.vp_finished;

    private RemindMainActivity m_mainAct = null;

    private ListView m_listView = null;
    private PullToRefreshListView m_pullListView = null;
    private CCRemindListAdapter m_adapter = null;

    public VpFinishRemind() {
        super();
        this.setResID(VpFinishRemind.RES_ID);
    }

    public static VpFinishRemind newVpFinishRemind(BaseActivity _act) {
        VpFinishRemind _ret = new VpFinishRemind();
        _ret.attachActivity(_act);
        return _ret;
    }

    @Override
    public void attachActivity(BaseActivity _activity) {
        // The guard stops a second attach with the same activity from building a new adapter and
        // binding it again. The cast needs a RemindMainActivity.
        if (this.m_mainAct != _activity) {
            super.attachActivity(_activity);
            this.m_mainAct = (RemindMainActivity) _activity;

            RemindListFG _remindListFG = this.m_mainAct.getMainApp().getRemindListFG();
            this.m_adapter = new CCRemindListAdapter(this.m_mainAct, RemindListFG.TYPE_REMIND_FINISH);

            // RemindListFG holds this adapter, so its updates reach whichever list later uses the
            // adapter in onCreateView.
            _remindListFG.bindFinishAdapter(this.m_adapter);

            this.initView();
        }
    }

    /**
     * Nothing is requested here, because the rows arrive through the adapter bound in
     * attachActivity.
     */
    @Override
    public void onShow() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.m_pullListView = (PullToRefreshListView) this.m_view.findViewById(R.id.finished_pull_list);
        this.m_pullListView.setShowIndicator(false);
        // BOTH allows pulling from the top and from the bottom, and either pull only ends the
        // refresh in the listener below.
        this.m_pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.m_pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is kept current by RemindListFG, so a pull only has to end the refresh.
                refreshView.onRefreshComplete();
            }
        });
        this.m_listView = this.m_pullListView.getRefreshableView();

        this.m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Every row view must carry a RemindViewHolder as its tag for this cast. The list
                // has no header rows, so each clicked row is an adapter row.
                CCRemindListAdapter.RemindViewHolder _holder = (CCRemindListAdapter.RemindViewHolder) arg1.getTag();
                //数据正在修改，只提示，不跳转详情
                if (_holder.isWait()) {
                    VpFinishRemind.this.m_mainAct
                            .showToast(VpFinishRemind.this.m_mainAct.getString(R.string.remind_modifying_done));
                    return;
                }

                // The ID stored in the holder, not the clicked position, picks the detail record,
                // so a reordered list still opens the right reminder.
                int _id = _holder.getID();

                ActivitySwitcher.switchToRemindDetailActivity(VpFinishRemind.this.m_mainAct,
                        1, _id);
            }
        });

        this.m_listView.setAdapter(this.m_adapter);
        return this.m_view;
    }

    /**
     * No handlers are registered, so this view reacts to no messages of its own.
     */
    @Override
    protected void registerMessageHandler() {

    }
}
