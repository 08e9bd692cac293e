/*
 * Shows department groups from a CoGroupListFG in an ExpandableListView. Each header is a
 * CoGroupSpViewData section, and each child row is a CoGroupViewData found through the section's
 * getRealPosition mapping. A full refresh through notifyDataSetChanged rebinds everything and
 * expands every section. notifyDataSetChangedForOneItem posts a key to a main-looper Handler, so
 * updateView rebinds only that row if it is on screen. The partial refresh and the section refresh
 * do nothing until setListView supplies the list. Binding an uninitialised row sends one data
 * request through the activity, and tapping a row's expand control flips and reports its state.
 */
package com.norraVik.adapter.cogroup;

import android.os.Handler;
import android.os.Message;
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
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCScreenInfo;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.foreground.CoGroupListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CoGroupMsgHintFlag;
import com.norraVik.viewData.CoGroupSpViewData;
import com.norraVik.viewData.CoGroupViewData;

public class DepartmentGroupAdapter extends BaseExpandableListAdapter
{
	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private CoGroupListFG m_coGroupFG = null;	// 用于处理显示的数据
	private ExpandableListView m_listView = null;
	/**
	 * Number of header views placed ahead of the data rows; it is added to a row's offset from the
	 * first visible position to find its child view.
	 */
	private int m_listViewHeadCount = 0;
	private Handler m_handler = null;   // 用来将其他线程的UI相关操作放到主线程的looper来执行
	
	public DepartmentGroupAdapter(BaseActivity _act, CoGroupListFG _coGroupFG) {
		m_act = _act;
		m_inflater = _act.getLayoutInflater();
		m_coGroupFG = _coGroupFG;

		// 初始化消息处理句柄
		m_handler = new Handler(m_act.getMainLooper())
		{
			@Override
			public void handleMessage(Message _msg) {
				String _hk = (String) _msg.obj;

				if (_hk != null) {
					// indexOfKey returns null when the key is not shown, and then nothing is
					// redrawn.
					int[] _data = m_coGroupFG.indexOfKey(_hk);

					if (_data != null) {
						// Element 1 of the array is passed on as the child position and element 2
						// as the flat list index used to find the on-screen view.
						updateView(_hk, _data[1], _data[2]);
					}
				}
			}
		};
	}
	
	// 这个函数是必须要的，不然界面无法刷新listview
	public void setListView(ExpandableListView _listview) {
		m_listView = _listview;
	}
	
	/**
	 * Use this overload when the list has header views, so updateView skips them when it counts
	 * child views.
	 */
	public void setListView(ExpandableListView _listview, int _headCount) {
		m_listView = _listview;
		m_listViewHeadCount = _headCount;
	}
	
	public void notifyDataSetChangedForOneItem(String _key) {
        // what, arg1 and arg2 are all 0; the handler reads only obj, the key. Because the handler
        // runs on the main looper, this can be called from any thread.
        Message _msg = Message.obtain(null, 0, 0, 0, _key);
        m_handler.sendMessage(_msg);
	}
	
	public void updateView(String _key, int _childPos, int _index)
	{
		if (m_listView != null) {
			int _visiblePos = m_listView.getFirstVisiblePosition();
			// Example: first visible position 12 and _index 15 give _offset 3, so the view is read
			// at m_listViewHeadCount + 3. A negative offset means the row is above the screen, and
			// nothing is done.
			int _offset = _index - _visiblePos;
			
			if (_offset >= 0) {
				View _view = m_listView.getChildAt(m_listViewHeadCount + _offset);
				
				if (_view != null) {
					//若在显示范围之外，则不处理
					try {
						// The section comes from getSpViewData(1), not from the key. The key goes
						// through CCobject.parseHashKeyID before the row data is looked up.
						CoGroupSpViewData _sp =(CoGroupSpViewData)(m_coGroupFG.getSpViewData(1));
						CoGroupViewData _data = m_coGroupFG.getCoGroupViewDataByKey(CCobject.parseHashKeyID(_key));
						CoGroupViewHolder _holder = (CoGroupViewHolder)(_view.getTag());

						if (_sp != null && _data != null && _holder != null) {
							_holder.setCoGroupViewHolder(_sp, _childPos, _data);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Reapplies each section's stored expanded flag to the list, then posts a scroll to the top 10
	 * ms later instead of scrolling at once.
	 */
	public void  refreshCoGroupSpOpenState() {
		if (m_listView == null || m_coGroupFG == null) {
			return;
		}
		
		// getGroupCount is read again on each pass. A position whose section is null keeps its
		// current expand state.
		for (int _i = 0; _i < getGroupCount(); _i++) {
			CoGroupSpViewData _sp = (CoGroupSpViewData)(m_coGroupFG.getSpViewDataByPos(_i));

			CCLog.d("CCCoGroupAdapter refreshCoGroupSpOpenState" + " currType=" + m_coGroupFG.getCurrentGroupType()
					+ " num=" + getGroupCount() + " i=" + _i + " sp=" + (_sp == null ? "null" : _sp.getName()));

			if (_sp != null) {
				if (_sp.isExpanded() == true) {
					m_listView.expandGroup(_i);
				}
				else {
					 m_listView.collapseGroup(_i);
				}
			}
		}
		
		m_act.postDelay(new Runnable()
		{
			@Override
			public void run()
			{
				 m_listView.setSelection(0);
			}
		}, 10);
		
		// 默认展示已开通部门群组列表
		if (m_coGroupFG.getCurrentGroupType() == 0 
				&& m_act.getMainApp().isCoGroupSpOpen() == true) {
			// This runs after the loop, so for group type 0 with co-group sections open it leaves
			// position 1 expanded whatever its stored flag says.
			m_listView.expandGroup(1);
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		CoGroupSpViewData _sp =(CoGroupSpViewData)(m_coGroupFG.getSpViewDataByPos(groupPosition));
		// The visible child position is mapped through getRealPosition, so the index counts only
		// visible rows while the lookup uses the section's full list.
		return _sp.getViewDataByPos(_sp.getRealPosition(childPosition));
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, and hasStableIds returns false, so they carry no identity
		// across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		CoGroupViewHolder _item = null;
		
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.cogroup_item, null);
			_item = new CoGroupViewHolder(convertView);
			convertView.setTag(_item);
		}
		else {
			_item = (CoGroupViewHolder)convertView.getTag();
		}

		CoGroupSpViewData _sp =(CoGroupSpViewData)(m_coGroupFG.getSpViewDataByPos(groupPosition));
		int realPosition = _sp.getRealPosition(childPosition);
		CoGroupViewData _child = _sp.getViewDataByPos(realPosition);

		// Placeholder rows with EMPTY_COGROUP_ID get the compact grey layout. Other rows are bound
		// with the real position, which onExpand later passes back to setIsExpanded.
		if (_child.getID() == CoGroupViewData.EMPTY_COGROUP_ID) {
			_item.setEmptyCoGroupViewHolder(_child);
		} else {
			_item.setCoGroupViewHolder(_sp, realPosition, _child);
		}

		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		CoGroupSpViewData _sp = (CoGroupSpViewData)(m_coGroupFG.getSpViewDataByPos(groupPosition));

		// A null section counts as having no children, so a missing section draws only its header.
		return _sp == null ? 0 : _sp.getVisibleViewCount();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return m_coGroupFG.getSpViewDataByPos(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return m_coGroupFG.getViewSpSize();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupSpViewHolder _item = null;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.sp, null);
			_item = new GroupSpViewHolder(convertView);
		}
		else {
			_item = (GroupSpViewHolder)convertView.getTag();
		}

		// The tag is set on both paths; for a reused view it is the same holder again.
		convertView.setTag(_item);
		_item.setCoGroupSpViewData(isExpanded, (CoGroupSpViewData)(m_coGroupFG.getSpViewDataByPos(groupPosition)));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		CoGroupSpViewData _spView = (CoGroupSpViewData)(m_coGroupFG.getSpViewDataByPos(groupPosition));
		final int realPosition = _spView.getRealPosition(childPosition);
		CoGroupViewData _data = _spView.getViewDataByPos(realPosition);
		// Placeholder rows cannot be selected. A null entry still counts as selectable.
		if (_data != null && _data.getID() == CoGroupViewData.EMPTY_COGROUP_ID) {
			return false;
		}
		return true;
	}
	
	@Override
    public void notifyDataSetChanged() {
		// After the base refresh, every section is expanded again, so a section collapsed in the
		// list reopens on each full refresh.
		super.notifyDataSetChanged();

		// 展开全部
		int _groupNum = getGroupCount();

		for (int i=0; i<_groupNum; ++i) {
			m_listView.expandGroup(i);
		}
    }
	
	/**
	 * Header holder. Each bind hides both the sp_div and sp_show containers. Only sections whose
	 * ID is not 1 get an arrow and a name, with the online count made invisible but still taking
	 * space.
	 */
	public class GroupSpViewHolder
	{
		public RelativeLayout m_rlSpDiv = null;
		public RelativeLayout m_rlSpShow = null;
		public ImageView m_arrow = null;
		public TextView m_name = null;
		public TextView m_onlineNum = null;
		
		public GroupSpViewHolder(View v) {
			m_rlSpDiv = (RelativeLayout)v.findViewById(R.id.sp_div);
			m_rlSpShow = (RelativeLayout)v.findViewById(R.id.sp_show);
			m_arrow = (ImageView)v.findViewById(R.id.arrow);  // 展开和收起的图标
			m_name = (TextView)v.findViewById(R.id.name);
			m_onlineNum = (TextView)v.findViewById(R.id.online_num);
		}
		
		public void setCoGroupSpViewData(boolean _isExpanded, CoGroupSpViewData _data) {
			m_rlSpDiv.setVisibility(View.GONE);
			m_rlSpShow.setVisibility(View.GONE);
			
			if (_data.getID() != 1) {
				// The down arrow shows an expanded section and the right arrow a collapsed one.
				m_arrow.setImageResource(_isExpanded ? R.drawable.login_input_arrow_down : R.drawable.login_input_arrow_right);
				m_name.setText(_data.getName());
				m_onlineNum.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Row holder that keeps the last bound row data, section and real position so the expand click
	 * can act on them. Until the first full bind, m_viewData is null and clicks do nothing.
	 */
	public class CoGroupViewHolder
	{
		public RelativeLayout m_rlExpand = null;
		public RelativeLayout m_rlHeadContainer = null;

		public RelativeLayout m_rlGroupShow = null;
		public ImageView m_expand = null;	// 展开和收起的图标
		public ImageView m_head = null;
		public TextView m_name = null;
		public ImageView m_msgHintFlag = null;

		private CoGroupViewData m_viewData = null;
		private CoGroupSpViewData m_spViewData = null;
		private int m_pos = 0;
		
		private static final int TREE_FIRST_MARGIN_DIP = 15;		//第一级群组元素距离左边的缩进
		private static final int TREE_MARGIN_DIP_PER_LEVEL = 10;	//每一级群组元素距离左边的缩进
		
		public CoGroupViewHolder(View v) {
			m_rlExpand = (RelativeLayout)v.findViewById(R.id.relativeLayout_expand);
			m_rlHeadContainer = (RelativeLayout)v.findViewById(R.id.head_container);

			m_rlGroupShow = (RelativeLayout)v.findViewById(R.id.group_show);
			m_expand = (ImageView)v.findViewById(R.id.expand);
			m_head = (ImageView)v.findViewById(R.id.head);
			m_name = (TextView)v.findViewById(R.id.name);
			m_msgHintFlag = (ImageView)v.findViewById(R.id.msg_hint_flag);

			View.OnClickListener _expandListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					onExpand();
				}
			};
			
			m_rlExpand.setOnClickListener(_expandListener);
			m_expand.setOnClickListener(_expandListener);
		}

		/**
		 * Marks section 1's visible count for recomputation. It then flips this row's expanded
		 * state and sends the new state as 1 or 0 in a SUB_CHANGE_EXPAND message keyed by the
		 * row's hash key. Last, it calls the outer notifyDataSetChanged so the list redraws.
		 */
		public void onExpand() {

			if (m_viewData != null) {
				// 设置全部可折叠
				CoGroupSpViewData _sp = (CoGroupSpViewData)(m_coGroupFG.getSpViewData(1));
				_sp.setNeedUpdateVisibleViewCount();
				// 设置当前是否折叠
				boolean _isExpanded = m_viewData.isExpanded();
				m_viewData.setIsExpanded(_isExpanded == false, m_spViewData, m_pos);
                // 通知更新服务器折叠状态
				ObjectDataPM _pm = ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_CHANGE_EXPAND, m_viewData.getHashKey());
				_pm.setIsExpand(m_viewData.isExpanded() == true ? 1 : 0);
				m_act.sendMessage(_pm);
				notifyDataSetChanged();
			}
		}

		public void setCoGroupViewHolder(CoGroupSpViewData _sp, int _childPos, CoGroupViewData _cogroupViewData) {
			// Undoes the placeholder layout first, since a recycled view may last have shown a
			// placeholder row.
			setParamsToEmptyCoGroup(false);

			m_pos = _childPos;
			m_viewData = _cogroupViewData;
			m_spViewData = _sp;

			// Only the section with ID 1 shows the tree expand control. It is hidden when that
			// section holds a single entry. Otherwise it is indented by level and made INVISIBLE,
			// keeping its space, for leaf groups.
			if (_sp.getID() == 1) {
				if(_sp.getViewDataSize() == 1) {
					// 只显示父群组选择
					m_rlExpand.setVisibility(View.GONE);
				}
				else {
					m_rlExpand.setVisibility(View.VISIBLE);
					
					// Example: level 1 gives 15 dip, and level 3 gives 15 + 10 * 2 = 35 dip. The
					// value is converted to pixels with the activity before it is set as the left
					// margin.
					final int _marginDip = TREE_FIRST_MARGIN_DIP + TREE_MARGIN_DIP_PER_LEVEL * (_cogroupViewData.getLevel() - 1);
					RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams) m_expand.getLayoutParams();
					_lp.setMargins(CCScreenInfo.dipToPixel(_marginDip, m_act), 0, 0, 0);
					m_expand.setLayoutParams(_lp);
					
					m_expand.setVisibility(_cogroupViewData.isLeafGroup() ? View.INVISIBLE : View.VISIBLE);
				}
			}
			else {
				m_rlExpand.setVisibility(View.GONE);
			}
			
			// Minus marks an expanded row and add a collapsed one. The icon is set even when its
			// container is hidden.
			m_expand.setImageResource(_cogroupViewData.isExpanded() ? R.drawable.minus : R.drawable.add);
			m_head.setImageDrawable(_cogroupViewData.getDefaultHeadDrawable(m_act));
			
			// 如果初始化还未完成，则群组名还是空字符串
			String _name = _cogroupViewData.getName();
			if (_name.length() == 0) {
				_name = m_act.getStringRes(R.string.loading);
				// Clearing the init flag here makes the check below send a SUB_GET request for the
				// row unless one is already pending.
				_cogroupViewData.setIsInit(false);
			}
			
			m_name.setText(_name);

			// 如果已经冻结，则显示冻结标志
			boolean _isFreeze = _cogroupViewData.isFreeze();
			// A frozen group always shows the error icon. Otherwise the hint icon depends on
			// membership and the message hint flag.
			if (_isFreeze == true) {
				m_msgHintFlag.setImageResource(R.drawable.error2);
			}
			else {
				boolean isUserInMemberList = _cogroupViewData.isUserInMemberList();
				int msgHintFlag = _cogroupViewData.getMsgHintFlag();
				m_msgHintFlag.setImageResource(CoGroupMsgHintFlag.getMsgHintResourceId(isUserInMemberList, msgHintFlag));
			}

				// The sent flag is set before the request, so rebinding the same object does not
				// send again while the flag stays set.
				if (_cogroupViewData.isInit() == false && _cogroupViewData.isSendRequest() == false) {
					// 未同步过的才进行初始化数据
					_cogroupViewData.setSendRequestTrue();
					m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _cogroupViewData.getHashKey()));
				}
		}
		
		public void setEmptyCoGroupViewHolder(CoGroupViewData _coGroupViewData) {
			setParamsToEmptyCoGroup(true);
			m_name.setText(_coGroupViewData.getName());
		}
		
		/**
		 * true gives the placeholder look: expand and head containers gone, row height 50 px, name
		 * indented 10 px at 12 sp in grey. false restores wrap-content height, no indent, 16 sp in
		 * black. The layout params are changed in place.
		 */
		public void setParamsToEmptyCoGroup(boolean _flag) {
			// 隐藏不需要显示的控件
			m_rlExpand.setVisibility(_flag ? View.GONE : View.VISIBLE);
			m_rlHeadContainer.setVisibility(_flag ? View.GONE : View.VISIBLE);

			// 调整布局高度（以适应特殊图标显示）
			RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams)m_rlGroupShow.getLayoutParams();
			_lp.height = _flag ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;

			RelativeLayout.LayoutParams _lp1 = (RelativeLayout.LayoutParams)m_name.getLayoutParams();
			_lp1.leftMargin = _flag ? 10 : 0;
			m_name.setTextSize(_flag ? 12 : 16);
			m_name.setTextColor(m_act.getColorRes(_flag ? R.color.gray : R.color.black));
		}
	}

}
