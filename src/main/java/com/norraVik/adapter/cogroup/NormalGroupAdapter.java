/*
 * Shows the entries of a NorGroupListFG in a flat ListView, one group_item row per entry with a
 * ViewHolder kept in the row's tag. notifyDataSetChangedForOneItem posts a key to a main-looper
 * handler. The handler maps the key to an index and, when it is in range, rebinds just that row if
 * it is visible. Binding sets head and name, asks for data of an entry that is not initialised,
 * and then picks the hint icon.
 */
package com.norraVik.adapter.cogroup;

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
import com.norraVik.objmgr.foreground.NorGroupListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CoGroupMsgHintFlag;
import com.norraVik.viewData.NormalGroupViewData;

public class NormalGroupAdapter extends BaseAdapter
{

	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private NorGroupListFG m_listFG = null;
	private ListView m_listView = null;
	/**
	 * Count of header views ahead of the data rows; updateView adds it to the offset when fetching
	 * a row's child view.
	 */
	private int m_listViewHeadCount = 0;
	private Handler m_handler = null;

	public NormalGroupAdapter(BaseActivity act, NorGroupListFG _listFG) {
		m_act = act;
		m_inflater = act.getLayoutInflater();
		m_listFG = _listFG;

		// 初始化消息处理句柄
		m_handler = new Handler(m_act.getMainLooper())
		{
			@Override
			public void handleMessage(Message _msg) {
				String _hk = (String) _msg.obj;

				if (_hk != null) {
					int _index = m_listFG.indexOfKey(_hk);

					// Keys whose index is negative or not below getCount are dropped without a
					// redraw.
					if (_index >= 0 && _index < NormalGroupAdapter.this.getCount()) {
						updateView(_index, _msg.what);
					}
				}
			}
		};
	}

	public void setListView(ListView _listview) {
		m_listView = _listview;
	}

	public void setListView(ListView _listview, int _headCount) {
		m_listView = _listview;
		m_listViewHeadCount = _headCount;
	}

	@Override
	public int getCount() {
		return m_listFG.getViewDataSize();
	}

	@Override
	public Object getItem(int position) {
		return m_listFG.getViewDataByPos(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notifyDataSetChangedForOneItem(String _key) {	// 刷新单个item
		final int WHAT = 0;
        final int ARG1 = 0;
        final int ARG2 = 0;
        // Only obj, the key, is read by the handler; the zero what value reaches updateView as
        // _type.
        Message _msg = Message.obtain(null, WHAT, ARG1, ARG2, _key);
        m_handler.sendMessage(_msg);
	}

	private void updateView(int _index, int _type)
	{
		if (m_listView != null) {
			int _visiblePos = m_listView.getFirstVisiblePosition();
			// Example: index 10 with first visible position 4 gives offset 6, so the view is read
			// at m_listViewHeadCount + 6. A negative offset means the row is above the screen and
			// is not touched.
			int _offset = _index - _visiblePos;

			if (_offset >= 0) {
				View _view = m_listView.getChildAt(m_listViewHeadCount + _offset);

				if (_view != null) {
					ViewHolder _holder = (ViewHolder)_view.getTag();
					// The view data is fetched again by index, so the row shows the list's current
					// entry at that position.
					NormalGroupViewData _data = m_listFG.getViewDataByPos(_index);

					if (_holder != null && _data != null) {
						_holder.setViewData(_data);
					}
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder _item = null;

		if (convertView == null)
		{
			convertView = m_inflater.inflate(R.layout.group_item, null);
			_item = new ViewHolder(convertView);
			convertView.setTag(_item);
		}
		else {
			_item = (ViewHolder)convertView.getTag();
		}

		_item.setViewData(m_listFG.getViewDataByPos(position));

		return convertView;
	}

	public class ViewHolder
	{
		ImageView m_head;
		TextView m_name;
		ImageView m_hint;		// 消息列表的消息提示

		public ViewHolder(View _view) {
			m_head = (ImageView)_view.findViewById(R.id.head);
			m_name = (TextView)_view.findViewById(R.id.name);
			m_hint = (ImageView)_view.findViewById(R.id.msg_hint_flag);
		}

		public void setViewData(NormalGroupViewData normalGroupViewData)
		{
            Drawable _dr = normalGroupViewData.getDefaultHeadDrawable(m_act);
            m_head.setImageDrawable(_dr);
			m_name.setText(normalGroupViewData.getName());

			// The flag is set before the type 5 and type 0 requests are sent, so a group is
			// requested once however often it is rebound.
			if (normalGroupViewData.isInit() == false && normalGroupViewData.isSendRequest() == false) {
                normalGroupViewData.setSendRequestTrue();
				m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_FORCE_GET, normalGroupViewData.getHashKey()));
				m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, normalGroupViewData.getHashKey()));
			}

			// 如果已经冻结，则显示冻结标志
			boolean _isFreeze = normalGroupViewData.isFreeze();
			// A frozen group always shows the error icon. Otherwise the hint comes from the
			// message hint flag, with the membership argument fixed to true.
			if (_isFreeze == true) {
				m_hint.setImageResource(R.drawable.error2);
			}
			else {
				int msgHintFlag = normalGroupViewData.getMsgHintFlag();
				m_hint.setImageResource(CoGroupMsgHintFlag.getMsgHintResourceId(true, msgHintFlag));
			}
		}
	}

}
