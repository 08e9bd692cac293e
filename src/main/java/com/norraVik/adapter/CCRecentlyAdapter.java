package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.RecentlyListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.CoGroupMsgHintFlag;
import com.norraVik.viewData.RecentlyViewData;

/**
 * List adapter for recent conversations. A row is redrawn on its own through the handler when its
 * head image finishes loading, instead of rebinding the whole list.
 */
public class CCRecentlyAdapter extends BaseAdapter
{
    private BaseActivity m_act = null;
    private ListView m_listView = null;
    private int m_listViewHeadCount = 0;
    private LayoutInflater m_inflater = null;
    private RecentlyListFG m_list = null;
    private Handler m_handler = null;

    public CCRecentlyAdapter(BaseActivity _act, RecentlyListFG _list)
    {
        m_act = _act;
        m_inflater = _act.getLayoutInflater();
        m_list = _list;

        // This handler runs on the main looper, so updateView touches views on the UI thread
        // whichever thread posts the message. The message carries the hash key, not an index, and
        // the key is resolved to a position only when the message is handled. A row that moved
        // since posting is then found at its current position.
        m_handler = new Handler(m_act.getMainLooper())
        {
            @Override
            public void handleMessage(Message _msg)
            {
                String _hk = (String) _msg.obj;
                if (_hk != null)
                {
                    int _index = m_list.indexOfKey(_hk);
                    // Any index outside the current list drops the message, so a key whose row has
                    // since gone redraws nothing.
                    if (_index >= 0 && _index < m_list.getSize() ) {
                        updateView(_index, _msg.what);
                    }
                }
            }
        };
    }

    public void setListView(ListView _listview)
    {
        m_listView = _listview;
    }

    /**
     * _headCount must match the header views on the ListView, because updateView adds it to the
     * child index.
     */
    public void setListView(ListView _listview, int _headCount)
    {
        m_listView = _listview;
        m_listViewHeadCount = _headCount;
    }

    public void setHashList(RecentlyListFG _list)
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

    /**
     * 当listview滑动到停止后刷新一个item的数据
     **/
    public void notifyDataSetChangedForOneItem(String _key)
    {
        // what is always 0 here. updateView receives it as _type and does not read it.
        Message _msg = Message.obtain(null, 0, 0, 0, _key);
        m_handler.sendMessage(_msg);
    }

    private void updateView(int _index, int _type)
    {
        if (m_listView != null)
        {
            // Only on-screen rows have child views. For example, with first visible 5, index 7 and
            // one header, the child index is 1 + 7 - 5 = 3. Rows off screen make getChildAt return
            // null and are skipped; getView binds them when they scroll in.
            int visiblePos = m_listView.getFirstVisiblePosition();
            int offset = _index - visiblePos;
            View view = m_listView.getChildAt(m_listViewHeadCount + offset);
            if (view != null)
            {
                RecentlyViewData _data = (RecentlyViewData) m_list.get(_index);
                // The tag is set in getView, so any child built by this adapter carries a
                // RecentlyViewHolder.
                RecentlyViewHolder _holder = (RecentlyViewHolder) view.getTag();

                if ( _data != null && _holder != null)
                {
                    _holder.setRecentlyViewData(_data);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View _view;
        RecentlyViewHolder _item;

        // A recycled row reuses the holder from its tag, so every field below must be set on every
        // bind. Otherwise state from an earlier item would show.
        if (convertView == null)
        {
            _view = m_inflater.inflate(R.layout.recently_item, null);

            _item = new RecentlyViewHolder(_view);
            _view.setTag(_item);
        }
        else
        {
            _view = convertView;
            _item = (RecentlyViewHolder) _view.getTag();
        }

        RecentlyViewData _data = (RecentlyViewData) m_list.get(position);
        _item.setRecentlyViewData(_data);

        return _view;
    }

    public class RecentlyViewHolder implements OnHeadLoadFinish
    {
        public ImageView m_head = null;
        public TextView m_notRead = null;
        public ImageView m_msgHintFlag = null;
        public ImageView m_notSendFinish = null;
        public TextView m_name = null;
        public TextView m_isSelfAt = null;
        public TextView m_time = null;
        public TextView m_lastChat = null;


        public RecentlyViewHolder(View _view)
        {
            m_head = (ImageView) _view.findViewById(R.id.head);
            m_name = (TextView) _view.findViewById(R.id.name);
            m_isSelfAt = (TextView) _view.findViewById(R.id.self_at);
            m_notRead = (TextView) _view.findViewById(R.id.not_read_num);
            m_msgHintFlag = (ImageView) _view.findViewById(R.id.msg_hint_flag);
            m_notSendFinish = (ImageView) _view.findViewById(R.id.msg_not_send_finish);
            m_time = (TextView) _view.findViewById(R.id.last_time);
            m_lastChat = (TextView) _view.findViewById(R.id.last_chat);
        }

        /**
         * This binds one conversation into the recycled row and asks for the item's data once if
         * it is not loaded yet.
         */
        public void setRecentlyViewData(RecentlyViewData _viewData)
        {
            boolean _isSetHead = _viewData.getDisplayHeadType() != -1;
            boolean _isSetBaseHead = _viewData.getDisplayHeadType() == 3;
            _viewData.getDisplayHeadType();

            // Passing this holder registers onHeadLoadFinish as the callback for when the head
            // image is ready.
            Drawable _dr = _viewData.postLoadHeadDrawable(m_act, this);
            m_head.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (_isSetHead && !_isSetBaseHead && _viewData.getDisplayHeadType() == 3)
            {
            }
            else
            {
                m_head.setImageDrawable(_dr);
            }

            String _name = _viewData.getName();

            // getName must not return null. An empty name shows the loading text until the data
            // arrives.
            if (_name.length() == 0)
            {
                _name = m_act.getStringRes(R.string.loading);
            }

            m_name.setText(_name);

            int _notRead = _viewData.getNotReadNum();
            if (_notRead > 0)
            {
                m_notRead.setVisibility(View.VISIBLE);
                // Counts above 99 show as "99+". INVISIBLE keeps the badge's space in the layout,
                // so the row layout does not shift.
                if (_notRead > 99)
                {
                    m_notRead.setText("99+");
                }
                else
                {
                    m_notRead.setText(String.valueOf(_notRead));
                }
            }
            else
            {
                m_notRead.setVisibility(View.INVISIBLE);
            }

            // The not-sent marker needs last send state 1 and no draft, so a draft hides it.
            m_notSendFinish.setVisibility(_viewData.getLastMsgSendState() == 1 && !_viewData.isShowDraft() ?
                    View.VISIBLE : View.GONE);

            // A frozen conversation always shows the error icon, whatever its hint flag.
            final boolean _isFreeze = _viewData.isFreeze();
            if (_isFreeze){
                m_msgHintFlag.setImageResource(R.drawable.error2);
            }else {
                final boolean isUserInMemberList = _viewData.isUserInMemberList();
                final int msgHintFlag = _viewData.getMsgHintFlag();
                m_msgHintFlag.setImageResource(CoGroupMsgHintFlag.getMsgHintResourceId(isUserInMemberList, msgHintFlag));
            }

            boolean _isSelfAt = _viewData.isSelfAt();
            if (_isSelfAt)
            {
                m_isSelfAt.setVisibility(View.VISIBLE);
            }
            else
            {
                m_isSelfAt.setVisibility(View.INVISIBLE);
            }

            m_time.setText(_viewData.getLastTimeStr());

            if (_viewData.isShowDraft())
            {
                // 显示草稿信息
                m_lastChat.setText(m_act.getStringRes(R.string.chat_default_draft));
                m_lastChat.setTextColor(m_act.getColorRes(R.color.red));
            }
            else
            {
                m_lastChat.setText(_viewData.getLastChat());
                m_lastChat.setTextColor(m_act.getColorRes(R.color.gray));
            }

            // The flag is set before the request is sent, so rebinding the row while scrolling
            // does not send it again.
            if (!_viewData.isInit() && !_viewData.isSendRequest())
            {
                _viewData.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
            }


        }

        /**
         * A load that finishes while the list scrolls is not pushed to the row. The row only
         * changes on its next bind.
         */
        @Override
        public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr)
        {
            // 0: list is idle (not scrolling)
            if (m_list.getScrollState() == 0)
            {
                notifyDataSetChangedForOneItem(_viewData.getHashKey());
            }
        }
    }


}
