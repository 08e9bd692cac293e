package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.SearchListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.CoGroupMsgHintFlag;
import com.norraVik.viewData.SearchViewData;

/**
 * Flat list adapter for search results. Any finished head load refreshes the whole list.
 */
public class CCSearchAdapter extends BaseAdapter
{
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private SearchListFG m_list = null;

    public CCSearchAdapter(BaseActivity _act, SearchListFG _list)
    {
        m_act = _act;
        m_list = _list;
        m_inflater = _act.getLayoutInflater();
    }

    /**
     * Swapping the backing list redraws every visible row at once.
     */
    public void setHashList(SearchListFG _list)
    {
        m_list = _list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return m_list.getSize();
    }

    @Override
    public Object getItem(int position)
    {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View _view;
        SearchViewHolder _item;

        if (convertView == null)
        {
            _view = m_inflater.inflate(R.layout.search_item, null);

            _item = new SearchViewHolder(_view);
            _view.setTag(_item);
        }
        else
        {
            _view = convertView;
            _item = (SearchViewHolder) _view.getTag();
        }

        // Every item in the list must be a SearchViewData, or this cast throws.
        SearchViewData _data = (SearchViewData) m_list.get(position);
        _item.setSearchViewData(_data);

        return _view;
    }


    public class SearchViewHolder implements OnHeadLoadFinish
    {
        public ImageView m_head = null;
        public TextView m_name = null;
        public ImageView m_msgHintFlag = null;

        public SearchViewHolder(View _view)
        {
            m_head = (ImageView) _view.findViewById(R.id.head);
            m_name = (TextView) _view.findViewById(R.id.name);
            m_msgHintFlag = (ImageView) _view.findViewById(R.id.msg_hint_flag);
        }

        /**
         * This binds one result and asks for its data once when it is not yet loaded.
         */
        public void setSearchViewData(SearchViewData _data)
        {
            Drawable _dr = _data.postLoadHeadDrawable(m_act, this);
            m_head.setImageDrawable(_dr);

            String _name = _data.getName();
            m_name.setText(_name);

            final boolean isUserInMemberList = _data.isUserInMemberList();
            final int msgHintFlag = _data.getMsgHintFlag();
            m_msgHintFlag.setImageResource(CoGroupMsgHintFlag.getMsgHintResourceId(isUserInMemberList, msgHintFlag));

            // The send-request flag is set before sending, so recycled rows rebinding the same
            // item do not repeat the request.
            if (!_data.isInit() && !_data.isSendRequest())
            {
                _data.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _data.getHashKey()));
            }
        }

        /**
         * There is no scroll-state check here, unlike the recent list, so each finished load
         * rebinds all visible rows.
         */
        @Override
        public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr)
        {
            notifyDataSetChanged();
        }
    }
}
