/*
 * Flat-list page of the transponder selection screen. It shows a shared HashList of member view
 * data through a TransponderListAdapter; tapping a row flips that member's selected flag and
 * reports it to the owning TransponderSelectView. Calls must go in order: constructor, then
 * setActivity (which also hands the activity to the adapter), then onCreateView, which inflates
 * using that activity. onShow asks the main view for a background refresh and redraws the list.
 */
package com.norraVik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.TransponderSelectActivity;
import com.norraVik.adapter.transponder.TransponderListAdapter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.view.transponder.TransponderSelectView;
import com.norraVik.viewData.TransponderMemberViewData;

public class TransponderSelectListView
{
    public TransponderSelectListView(TransponderSelectView _view, HashList<String, TransponderMemberViewData> _data)
    {
        this.m_mainView = _view;
        // The list is held by reference, and the adapter below is built on the same object.
        // Changes made to it elsewhere therefore show up on the next notifyDataSetChanged.
        this.m_list = _data;

        this.m_adapter = new TransponderListAdapter(this.m_list);
    }

    public void setActivity(TransponderSelectActivity _act)
    {
        this.m_mainAct = _act;
        this.m_adapter.setActivity(this.m_mainAct);
        this.registerBackGroundMsgHandlers();
    }

    public void onCreateView(LayoutInflater _inflater)
    {
        // Inflates with m_mainAct as context rather than the passed inflater, so setActivity must
        // already have run.
        this.m_view = View.inflate(this.m_mainAct, RES_ID, null);
        this.m_listView = (ListView)this.m_view.findViewById(R.id.listview);

        this.m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The clicked position is used directly as an index into m_list, the list the
                // adapter was built on.
                TransponderMemberViewData _viewData = m_list.getAt(position);
                String _hashkey = _viewData.getHashKey();
                CCLog.d("转发测试 ： tsListView, item Click - " + _hashkey + " " + _viewData.getName() + " " + !_viewData.isSelected());
                // Flips the flag: a selected member becomes unselected and the reverse. The log
                // line above prints the new value.
                _viewData.setIsSelected(!_viewData.isSelected());

                // The main view is told of every toggle.
                m_mainView.updateSelectedItemState(_viewData);
            }
        });

        this.m_listView.setAdapter(this.m_adapter);
    }

    /**
     * 显示时调用
     */
    public void onShow()
    {
        // Asks the main view for a background refresh, then redraws this list with whatever the
        // data holds now.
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

    public TransponderListAdapter getAdapter()
    {
        return this.m_adapter;
    }

    public void registerBackGroundMsgHandlers()
    {
    }

    private static int RES_ID = R.layout.transponder_select_listview;

    private TransponderSelectView m_mainView = null;
    private TransponderSelectActivity m_mainAct = null;

    private View m_view = null;

    private HashList<String, TransponderMemberViewData> m_list = null;

    private ListView m_listView = null;
    private TransponderListAdapter m_adapter = null;

}
