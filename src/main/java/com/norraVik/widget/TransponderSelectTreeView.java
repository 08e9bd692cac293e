/*
 * Grouped page of the transponder selection screen. It shows a shared HashList of group view data
 * in an expandable list, hosted inside a pull-to-refresh wrapper with pulling turned off. Tapping
 * a child finds the member by group and child position, flips its selected flag and reports it to
 * the main view. Calls must go in order: constructor, then setActivity, then onCreateView, which
 * inflates using the activity. onShow asks for a background refresh and redraws.
 */
package com.norraVik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.TransponderSelectActivity;
import com.norraVik.adapter.transponder.TransponderTreeAdapter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.view.transponder.TransponderSelectView;
import com.norraVik.viewData.TransponderMemberViewData;
import com.norraVik.viewData.TransponderSpViewData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class TransponderSelectTreeView
{
    public TransponderSelectTreeView(TransponderSelectView _view, HashList<String, TransponderSpViewData> _data)
    {
        this.m_mainView = _view;
        // The group list is held by reference and shared with the adapter built below.
        this.m_list = _data;

        this.m_adapter = new TransponderTreeAdapter(this.m_list);
    }

    public void setActivity(TransponderSelectActivity _act)
    {
        this.m_mainAct = _act;
        this.m_adapter.setActivity(this.m_mainAct);
        this.registerBackGroundMsgHandlers();
    }

    public void onCreateView(LayoutInflater _inflater)
    {
        this.m_view = View.inflate(m_mainAct, RES_ID, null);
        this.m_pullTreeView = (PullToRefreshExpandableListView)this.m_view.findViewById(R.id.treeview);
        // Overscroll, the indicator and pull mode are all switched off in the next lines, and no
        // refresh listener is set, so the wrapper only hosts the list.
        this.m_pullTreeView.setPullToRefreshOverScrollEnabled(false);
        this.m_pullTreeView.setShowIndicator(false);
        this.m_pullTreeView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The listener and adapter are attached to the inner ExpandableListView, not to the
        // wrapper.
        this.m_treeView = this.m_pullTreeView.getRefreshableView();
        // Passing null removes the default expand arrow from group rows.
        this.m_treeView.setGroupIndicator(null);

        this.m_treeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Two-level lookup: groupPosition 1 with childPosition 2 picks the third member of
                // the second group in m_list.
                TransponderMemberViewData _viewData = m_list.getAt(groupPosition).getViewDataByPos(childPosition);
                String _hashkey = _viewData.getHashKey();
                CCLog.d("转发测试 : tsTreeView, item Click - " + _hashkey + " " + _viewData.getName() + " " + !_viewData.isSelected());
                _viewData.setIsSelected(!_viewData.isSelected());

                m_mainView.updateSelectedItemState(_viewData);
                // Returning true marks the child click as handled.
                return true;
            }
        });

        this.m_treeView.setAdapter(this.m_adapter);
    }

    /**
     * 显示时执行
     */
    public void onShow()
    {
        // Asks the main view for a background refresh, then redraws the tree with the current
        // data.
        this.m_mainView.notifyBGRefreshAll();
        if (this.m_adapter != null)
        {
            this.m_adapter.notifyDataSetChanged();
        }
    }

    public View getView()
    {
        return this.m_view;
    }

    public TransponderTreeAdapter getAdapter()
    {
        return this.m_adapter;
    }

    public void registerBackGroundMsgHandlers()
    {
    }

    private static int RES_ID = R.layout.transponder_select_treeview;

    private TransponderSelectView m_mainView = null;
    private TransponderSelectActivity m_mainAct = null;

    private View m_view = null;

    private HashList<String, TransponderSpViewData> m_list = null;
    private PullToRefreshExpandableListView m_pullTreeView = null;
    private ExpandableListView m_treeView = null;
    private TransponderTreeAdapter m_adapter = null;

}
