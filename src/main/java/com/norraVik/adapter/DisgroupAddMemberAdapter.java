/*
 * Shows member head pictures from a DisGroupAddMemberListFG, one
 * disgroup_add_memeber_selected_item row each. setActivity must run before the list is drawn,
 * because getView inflates through the inflater it sets, and the holders use the activity for head
 * loading and data requests. Each bound row shows the head drawable at once. The holder is the
 * head-load listener and refreshes the whole adapter when a head finishes.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.DisGroupAddMemberListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.DisgroupMemberViewData;

public class DisgroupAddMemberAdapter extends BaseAdapter{
	
	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private DisGroupAddMemberListFG m_listFG = null;
	
	public DisgroupAddMemberAdapter(DisGroupAddMemberListFG _list) {
		m_listFG = _list;
	}
	
	public void setActivity(BaseActivity _act){
		m_act = _act;
		m_inflater = _act.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return m_listFG.getSize();
	}

	@Override
	public Object getItem(int position) {
		return m_listFG.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisgroupFriendInOneSpViewHolder _item = null;
		if(convertView == null){
			convertView = m_inflater.inflate(R.layout.disgroup_add_memeber_selected_item, null);
			_item = new DisgroupFriendInOneSpViewHolder(convertView);
			convertView.setTag(_item);
		}else {
			_item = (DisgroupFriendInOneSpViewHolder) convertView.getTag();
		}
		
		// Every item is cast to DisgroupMemberViewData, so the list must hold only that type.
		_item.setDisgroupFriendInOneSpViewData((DisgroupMemberViewData)m_listFG.get(position));
		
		return convertView;
	}
	
	public class DisgroupFriendInOneSpViewHolder implements OnHeadLoadFinish{
		private ImageView m_headiv = null;
		
		public DisgroupFriendInOneSpViewHolder(View _view) {
			m_headiv = (ImageView)_view.findViewById(R.id.add_member_head);
		}
		
		public void setDisgroupFriendInOneSpViewData(DisgroupMemberViewData _data){
			Drawable _dr = _data.postLoadHeadDrawable(m_act, this);
			m_headiv.setImageDrawable(_dr);
			
			// Only an item that is not yet initialised and has no request out sends a message. The
			// flag is set before sending, so later rebinds of the same item, such as those after a
			// head load, do not send it again.
			if (!_data.isInit() && !_data.isSendRequest()) {
				_data.setSendRequestTrue();
				m_act.sendMessage(ObjectDataPM
						.genProcessMsg(0,
								_data.getHashKey()));
			}
		}

		@Override
		public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
			DisgroupAddMemberAdapter.this.notifyDataSetChanged();
		}
		

	}
	
	
}
