/*
 * A two-level list of contacts for picking name cards. `create` stores the `CrmContactManager` and
 * builds a `NameCardExpandableAdapter` over it, and `setActivity` gives both the adapter and this
 * view the activity. `createView`, which needs that activity for inflation, sets up a
 * pull-to-refresh expandable list with pulling and indicators turned off. A child click resolves
 * the `UserItem` from the manager's `getSpMap` and toggles it on the activity. `refreshData`
 * requests the list through the manager, and `getAdapter` lets other code redraw the same adapter.
 */
package com.norraVik.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.GetNameCardActivity;
import com.norraVik.adapter.NameCardExpandableAdapter;
import com.norraVik.objmgr.list.CrmContactManager;
import com.norraVik.viewData.UserItem;
import com.norraVik.viewData.UserSection;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class NameCardSelectTreeView extends BaseView {

	/**
	 * Shared by the constructor and `createView` so both use the same layout.
	 */
	private static int layoutId = R.layout.get_name_card_select_treeview;

	private GetNameCardActivity activity = null;

	private View contentView = null;

	private PullToRefreshExpandableListView pullToRefreshList = null;
	private ExpandableListView expandableListView = null;

	private NameCardExpandableAdapter adapter = null;

	private CrmContactManager objMgr = null;

	public NameCardSelectTreeView() {
		setLayoutResId(layoutId);
	}

	/**
	 * create view
	 */
	public static NameCardSelectTreeView create(CrmContactManager objMgr) {
		NameCardSelectTreeView nameCardSelectTreeView = new NameCardSelectTreeView();
		nameCardSelectTreeView.init(objMgr);
		return nameCardSelectTreeView;
	}

	public void setActivity(GetNameCardActivity activity) {
		this.activity = activity;
		// `adapter` is created in `init`, so this works only on instances made by `create`.
		this.adapter.setActivity(this.activity);

		registerMessageHandler();
	}

	private void init(CrmContactManager objMgr) {
		this.objMgr = objMgr;
		this.adapter = new NameCardExpandableAdapter(objMgr);
	}

	public View createView(LayoutInflater inflater) {
		this.contentView = View.inflate(this.activity, layoutId, null);
		this.pullToRefreshList = (PullToRefreshExpandableListView) this.contentView.findViewById(R.id.treeview);

		// 去除箭头
		this.pullToRefreshList.setPullToRefreshOverScrollEnabled(false);
		this.pullToRefreshList.setShowIndicator(false);
		// `Mode.DISABLED` turns off pull-to-refresh, so the wrapper acts as a plain expandable
		// list.
		this.pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);

		this.expandableListView = this.pullToRefreshList.getRefreshableView();

		// 去除组item的指示符
		this.expandableListView.setGroupIndicator(null);

		this.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// `groupPosition` indexes a section of `getSpMap` and `childPosition` a user
				// inside it, so the adapter must show sections and users in the same order.
				UserItem selectNameCard = NameCardSelectTreeView.this.objMgr.getSpMap().getAt(groupPosition).getItemAt(childPosition);

				activity.toggleItem(selectNameCard);
				// Returning true marks the click as handled.
				return true;
			}
		});
		this.expandableListView.setAdapter(this.adapter);

		return this.contentView;

	}

	@Override
	protected void registerMessageHandler() {
	}

	@Override
	public void refreshData() {
		// Sends the request through the manager with the activity, then redraws from the adapter's
		// current data.
		this.objMgr.requestSpList(activity);
		if (null != this.adapter) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View getView() {
		return this.contentView;
	}

	public NameCardExpandableAdapter getAdapter() {
		return this.adapter;
	}

}
