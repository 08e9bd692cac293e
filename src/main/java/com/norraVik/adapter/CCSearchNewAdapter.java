package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.SearchNewListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;

/**
 * Expandable adapter for search results grouped by the entries getSpByPos returns. Every group is
 * kept expanded.
 */
public class CCSearchNewAdapter extends BaseExpandableListAdapter
{
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private SearchNewListFG m_listFG = null;
    private ExpandableListView m_listView = null;

    public CCSearchNewAdapter(BaseActivity _act, SearchNewListFG _listFG)
    {
        m_act = _act;
        m_inflater = m_act.getLayoutInflater();
        m_listFG = _listFG;
    }

    public void setListView(final ExpandableListView _listView)
    {
        m_listView = _listView;
    }

    /**
     * This does nothing until setListView is called. Otherwise it expands groups 0 to getSpSize()
     * - 1.
     */
    public void expandAllGroup()
    {
        if (m_listView != null)
        {
            for (int _i = 0; _i < m_listFG.getSpSize(); ++_i)
            {
                m_listView.expandGroup(_i);
            }
        }
    }

    /**
     * Every refresh expands all groups again, including groups added since the last one.
     * onHeadLoadFinish also goes through this override.
     */
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        expandAllGroup();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return m_listFG.getSpByPos(groupPosition).getViewDataByPos(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View _view;
        SearchViewHolder _holder;

        if (convertView == null)
        {
            _view = m_inflater.inflate(R.layout.search_new_item, null);
            _holder = new SearchViewHolder(_view);
            _view.setTag(_holder);
        }
        else
        {
            _view = convertView;
            _holder = (SearchViewHolder) _view.getTag();
        }

        CCViewData _data = m_listFG.getSpByPos(groupPosition).getViewDataByPos(childPosition);

        _holder.setSearchViewData(_data);
        return _view;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return m_listFG.getSpByPos(groupPosition).getViewDataSize();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return m_listFG.getSpByPos(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return m_listFG.getSpSize();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View _view;
        SearchSpViewHolder _holder;

        if (convertView == null)
        {
            _view = m_inflater.inflate(R.layout.search_new_sp_item, null);
            _holder = new SearchSpViewHolder(_view);
            _view.setTag(_holder);
        }
        else
        {
            _view = convertView;
            _holder = (SearchSpViewHolder) _view.getTag();
        }

        SearchNewListFG.SearchSpViewData _data = m_listFG.getSpByPos(groupPosition);
        _holder.setSearchSpViewData(_data);
        return _view;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are bare positions, so they cannot be stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    public class SearchViewHolder implements OnHeadLoadFinish
    {
        private ImageView m_head = null;
        private TextView m_name = null;

        public SearchViewHolder(View _view)
        {
            m_head = (ImageView) _view.findViewById(R.id.head);
            m_name = (TextView) _view.findViewById(R.id.name);
        }

        public void setSearchViewData(CCViewData _data)
        {
            // An entry with ID -100 shows the fixed search icon and never starts a head load. The
            // scale type is set in both branches because recycled rows keep the last one.
            if (_data.getID() == -100)
            {
                m_head.setImageResource(R.drawable.search_icon);
                m_head.setScaleType(ImageView.ScaleType.CENTER);
            }
            else
            {
                Drawable _dr = _data.postLoadHeadDrawable(m_act, this);
                m_head.setImageDrawable(_dr);
                m_head.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            String _name = _data.getName();
            m_name.setText(_name);

            // The flag is set before sending, so the data request goes out at most once per item.
            if (!_data.isInit() && !_data.isSendRequest())
            {
                _data.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _data.getHashKey()));
            }
        }

        @Override
        public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr)
        {
            // This calls the outer notifyDataSetChanged, so a head load also re-expands every
            // group.
            notifyDataSetChanged();
        }
    }


    public class SearchSpViewHolder
    {
        private RelativeLayout m_rlRoot = null;
        private TextView m_tvName = null;

        public SearchSpViewHolder(View _view)
        {
            m_rlRoot = (RelativeLayout) _view.findViewById(R.id.rl_root);
            m_tvName = (TextView) _view.findViewById(R.id.tv_name);
        }

        public void setSearchSpViewData(SearchNewListFG.SearchSpViewData _spData)
        {
            m_tvName.setText(_spData.getName());
            // A group whose raw size is 0 hides its header but still counts in getGroupCount. Its
            // child count comes from getViewDataSize, not from the raw size.
            m_rlRoot.setVisibility(_spData.getViewDataRawSize() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
