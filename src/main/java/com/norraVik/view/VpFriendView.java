/*
 * Shows the friend list as expandable groups under a search header. Tapping a friend opens a chat,
 * and a long press opens a menu for that friend. attachActivity binds a CCFriendAdapter to the
 * app's FriendListFG. onCreateView gives FriendListFG the list view and installs the adapter
 * wrapped for floating group headers. onShow requests a full refresh while FriendListFG reports a
 * size of zero.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.adapter.CCFriendAdapter;
import com.norraVik.objmgr.foreground.FriendListFG;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.viewData.FriendViewData;
import com.norraVik.widget.SearchHead;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.norraVik.widget.menu.FriendMenu;

@SuppressLint("ValidFragment")
public class VpFriendView extends BaseView {

	private static final int RES_ID = R.layout.vp_friend;

	private static final int SEARCH_POS = -1;

	private MainActivity m_mainAct = null;
	private FloatingGroupExpandableListView m_exListView = null;
	private CCFriendAdapter m_adapter = null;
	private FriendListFG m_friend = null;
	private SearchHead m_searchHead = null;

	public VpFriendView() {
		super();
		this.setResID(VpFriendView.RES_ID);
		this.initParamMembers();
	}

	public static VpFriendView newVpFriendView(BaseActivity _act) {
		VpFriendView _ret = new VpFriendView();
		_ret.attachActivity(_act);
		return _ret;
	}

	private void initParamMembers() {
	}

	@Override
	public void attachActivity(BaseActivity _activity) {
		// The same-activity guard prevents a second adapter from being bound. The cast requires a
		// MainActivity.
		if (this.m_mainAct != _activity) {
			super.attachActivity(_activity);
			this.m_mainAct = (MainActivity) _activity;
			this.m_friend = _activity.getMainApp().getFriendListFG();
			this.m_adapter = new CCFriendAdapter(this.m_mainAct, this.m_friend);
			this.m_friend.bindAdapter(this.m_adapter);
			this.initView();
		}

	}

	@Override
	public void onShow() {
		this.m_mainAct.getSlidingMenu().enableLeft2RightDrag(false);
		this.m_mainAct.getSlidingMenu().enableRight2LeftDrag(false);
		// Only an empty FriendListFG triggers SUB_REFRESH_ALL, so coming back to a loaded page
		// sends no request.
		if (this.m_friend.getViewSpSize() == 0) {
			this.m_mainAct.sendMessage(FriendSpPM.genProcessMsg(FriendSpPM.SUB_REFRESH_ALL));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.m_exListView = (FloatingGroupExpandableListView) this.m_view.findViewById(R.id.friend_pull_rec);
		// A null indicator removes the default expand arrow from the group rows.
		this.m_exListView.setGroupIndicator(null);
		// FriendListFG receives the newly created list view each time onCreateView runs.
		this.m_friend.setExpandableListView(this.m_exListView);

		// 处理头部视图
		this.m_searchHead = new SearchHead(inflater);
		this.m_searchHead.setHint(this.m_mainAct.getStringRes(R.string.search_workmate_or_group));
		this.m_searchHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitySwitcher.switchToSearchNewActivity(VpFriendView.this.m_mainAct);
			}
		});
		// The header is added before setAdapter below, which ListView requires on older Android
		// versions.
		this.m_exListView.addHeaderView(this.m_searchHead.getView());
		this.m_exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int _groupPosition, int _childPosition, long id) {
				// Group and child positions index FriendListFG directly, and the item found is
				// cast to FriendViewData. Returning true marks the click as handled.
				FriendViewData _data = (FriendViewData) VpFriendView.this.m_friend.getSpViewDataByPos(_groupPosition)
						.getViewDataByPos(_childPosition);
				ActivitySwitcher.preSwitchToChatActivity(VpFriendView.this.m_mainAct, _data);
				return true;
			}
		});

		this.m_exListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The code reads id as a packed position, and only child rows open the menu. Long
				// presses on group or header rows still return true, so they are consumed too.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int _groupPosition = ExpandableListView.getPackedPositionGroup(id);
					int _childPosition = ExpandableListView.getPackedPositionChild(id);
					// This guards against a child index of -1 before the lookup.
					if (_childPosition != -1) {
						FriendMenu.showPhysicalMenu(VpFriendView.this.m_mainAct, (FriendViewData) VpFriendView.this.m_friend
								.getSpViewDataByPos(_groupPosition).getViewDataByPos(_childPosition));
					}
				}

				return true;
			}
		});

		this.m_adapter.setListView(this.m_exListView, 1);
		// The floating-group list takes this wrapper as its adapter. The plain adapter was handed
		// the list just before.
		WrapperExpandableListAdapter _wrapper = new WrapperExpandableListAdapter(this.m_adapter);
		this.m_exListView.setAdapter(_wrapper);
		return this.m_view;
	}

}
