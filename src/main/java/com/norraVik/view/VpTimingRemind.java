/*
 * Shows the timed reminders inside the remind activity as a pull-to-refresh list. On attach, a
 * timing-type adapter is created and bound to the app's RemindListFG, which feeds it, so the view
 * itself only displays and reacts to taps. Pulling in either direction just ends the refresh.
 * Tapping a row opens its detail page by ID, or shows a toast while that row is waiting.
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
public class VpTimingRemind extends BaseView {

    /**
     * Set once per distinct activity; it also guards against building a second adapter for the
     * same activity.
     */
    private RemindMainActivity m_mainAct = null;

    private ListView m_listView = null;
    private PullToRefreshListView m_pullListView = null;

    /**
     * Created in attachActivity and handed to the list in onCreateView, so attach must come first
     * or the list gets a null adapter.
     */
    private CCRemindListAdapter m_adapter = null;

    public VpTimingRemind() {
        setResID(RES_ID);
    }

    public static VpTimingRemind newVpTimingRemind(BaseActivity _act) {
        VpTimingRemind _ret = new VpTimingRemind();
        _ret.attachActivity(_act);
        return _ret;
    }

    @Override
    public void attachActivity(BaseActivity _activity) {
        if (!(m_mainAct == _activity)) {
            super.attachActivity(_activity);
            m_mainAct = (RemindMainActivity) _activity;
            RemindListFG _remindListFG = m_mainAct.getMainApp().getRemindListFG();
            m_adapter = new CCRemindListAdapter(m_mainAct, RemindListFG.TYPE_REMIND_TIMING);
            // Binds this adapter into the shared RemindListFG so that it supplies the timing rows.
            _remindListFG.bindTimingAdapter(m_adapter);
            initView();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        m_pullListView = (PullToRefreshListView) m_view.findViewById(R.id.remind_pull_list);
        m_pullListView.setShowIndicator(false);
        // Enables pulls from both ends.
        m_pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        m_pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is kept current by RemindListFG, so a pull only has to end the refresh.
                refreshView.onRefreshComplete();
            }
        });
        m_listView = m_pullListView.getRefreshableView();
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row state from the view tag, which assumes the adapter stores a
                // RemindViewHolder there.
                CCRemindListAdapter.RemindViewHolder _holder = (CCRemindListAdapter.RemindViewHolder) view.getTag();
                // A row still waiting is not opened; the user gets a toast instead.
                if (_holder.isWait()) {
                    m_mainAct.showToast(m_mainAct.getString(R.string.remind_modifying_done));
                } else {
                    int _id = _holder.getID();
                    // Opens the detail page using the reminder ID taken from the holder.
                    ActivitySwitcher.switchToRemindDetailActivity(m_mainAct, 1, _id);
                }
            }
        });
        m_listView.setAdapter(m_adapter);


        return m_view;
    }

    @Override
    protected void registerMessageHandler() {
    }

    private static final int RES_ID = R.layout.vp_timing_remind;
}
