/*
 * Shows the chosen members as head images in a horizontal list backed by a keyed list shared with
 * the caller. setActivity must run before the first getView, because rows are inflated with the
 * activity's inflater and head loads and data requests go through that activity. Each bound row
 * may start a head image load that redraws the whole list when it finishes. It also asks the
 * process side once for member data that has not yet been filled in.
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
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;
import com.norraVik.widget.HorizontalListView;

//转发页中 选中列表的Adapter
public class TransponderSelectedAdapter extends BaseAdapter{
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private HashList<String, TransponderMemberViewData> m_list = null; // 被选中的人或群
    private HorizontalListView m_listView = null;

    public TransponderSelectedAdapter( HashList< String, TransponderMemberViewData > _list) {
        m_list = _list;
    }
    public void setActivity(BaseActivity _act){
        m_act = _act;
        m_inflater = m_act.getLayoutInflater();
    }
    
    public void setListView(HorizontalListView _listView) {
        m_listView = _listView;
    }
    
    /**
     * 跳转到列表总共显示的最后一项：总列表长度-1
     */
    public void jumpToDisplayLastItem() {
        if (m_listView != null) {
            if (getCount() != 0) {
                // The scroll offset treats each item as one list-view width wide and is capped at
                // childCount times that width. For example, 5 items in a 300 px wide view give 4 *
                // 300 = 1200; with 3 child views the cap is 900, so it scrolls to 900.
                int _pos = getCount() - 1;
                int _posX = _pos * m_listView.getWidth();
                int _maxWidth = m_listView.getChildCount() * m_listView.getWidth(); // 当前能容纳的总数
                if (_posX < 0) {
                    _posX = 0;
                }
                if (_posX > _maxWidth) {
                    _posX = _maxWidth;
                }
                
                m_listView.scrollTo( _posX);
            }
        }
    }

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransponderSelectedHolder _holder = null;
		if(convertView == null){
			convertView = m_inflater.inflate(R.layout.transponder_selected_item, null);
			_holder = new TransponderSelectedHolder(convertView);
			convertView.setTag(_holder);
		}else{
			_holder = (TransponderSelectedHolder)convertView.getTag();
		}
		_holder.setViewData(m_list.getAt(position));
		return convertView;
	}
	
	public class TransponderSelectedHolder{
		private ImageView m_header = null;
		
		public TransponderSelectedHolder(View _view){
			m_header = (ImageView)_view.findViewById(R.id.selected_item);
		}
		
		public void setViewData(TransponderMemberViewData _viewData){
			// The drawable returned here is shown at once. When the head finishes loading, the
			// callback calls notifyDataSetChanged, so getView runs again and picks up the loaded
			// image.
			Drawable _dr = _viewData.postLoadHeadDrawable(m_act, new OnHeadLoadFinish() {
				
				@Override
				public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
					TransponderSelectedAdapter.this.notifyDataSetChanged();
				}
			});
			
			m_header.setImageDrawable(_dr);
			
            // 转回进程
            if ((!_viewData.isInit()) && (!_viewData.isSendRequest())) {
                // The sent flag is set before the message goes out, so later rebinds of the same
                // item while the reply is pending do not send SUB_GET again.
                _viewData.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
            }
		}
	}
}
