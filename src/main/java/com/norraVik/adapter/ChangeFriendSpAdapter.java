package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.ChangeFriendSPListFG;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCFriendSpViewData;
import com.norraVik.viewData.CCViewData;

/**
 * List adapter for choosing a friend group. Each row shows the name, a chosen mark and a sending
 * spinner.
 */
public class ChangeFriendSpAdapter extends BaseAdapter
{
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private ChangeFriendSPListFG m_listFG = null;

    /**
     * The inflater is set only by setActivity, which must run before the list first calls getView,
     * or inflating a row fails.
     */
    public ChangeFriendSpAdapter(ChangeFriendSPListFG _list)
    {
        m_listFG = _list;
    }

    public void setHashList(ChangeFriendSPListFG _list)
    {
        m_listFG = _list;
        notifyDataSetChanged();
    }

    public void setActivity(BaseActivity _act)
    {
        m_act = _act;
        m_inflater = m_act.getLayoutInflater();
    }

    @Override
    public int getCount()
    {
        return m_listFG.getSize();
    }

    @Override
    public Object getItem(int position)
    {
        return m_listFG.get(position);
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
        ChangeFriendSpViewHolder _item;

        if (convertView == null)
        {
            _view = m_inflater.inflate(R.layout.change_friend_sp_item, null);
            _item = new ChangeFriendSpViewHolder(_view);
            _view.setTag(_item);
        }
        else
        {
            _view = convertView;
            _item = (ChangeFriendSpViewHolder) _view.getTag();
        }

        // Items in the list must be CCFriendSpViewData, or this cast throws.
        CCFriendSpViewData _data = (CCFriendSpViewData) m_listFG.get(position);

        _item.setChangeFriendSpViewData(_data);
        return _view;
    }

    public class ChangeFriendSpViewHolder implements OnHeadLoadFinish
    {
        public TextView m_name = null;
        public ImageView m_isChooseImage = null;
        public ProgressBar m_isSendingProcess = null;

        public ChangeFriendSpViewHolder(View _view)
        {
            m_name = (TextView) _view.findViewById(R.id.name);
            m_isChooseImage = (ImageView) _view.findViewById(R.id.checkbox_select_item);
            m_isSendingProcess = (ProgressBar) _view.findViewById(R.id.sending);
        }

        public void setChangeFriendSpViewData(CCFriendSpViewData _data)
        {
            String _name = _data.getName();
            m_name.setText(_name);

            // Both flags set visibility both ways because rows are recycled. With GONE, a hidden
            // mark or spinner takes no space.
            if (_data.getIsChoose())
            {
                m_isChooseImage.setVisibility(View.VISIBLE);
            }
            else
            {
                m_isChooseImage.setVisibility(View.GONE);
            }

            if (_data.getIsSending())
            {
                m_isSendingProcess.setVisibility(View.VISIBLE);
            }
            else
            {
                m_isSendingProcess.setVisibility(View.GONE);
            }
        }

        @Override
        public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr)
        {
            // A finished load rebinds every visible row, not only the row it belongs to.
            notifyDataSetChanged();
        }
    }
}
