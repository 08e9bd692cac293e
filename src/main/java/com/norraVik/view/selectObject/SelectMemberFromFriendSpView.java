/*
 * Shows friends grouped in an expandable list with floating group headers, for member picking. The
 * adapter is built in attachActivity, before any view exists, and is wrapped in a
 * WrapperExpandableListAdapter once the list view is inflated. onShow redraws if SelectMemberFG
 * reports the group list as loaded, and otherwise requests it under key 2. A toggle event under
 * key 2 redraws the list. Child taps are passed to SelectMemberFG as group and child positions.
 */
package com.norraVik.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.adapter.memberlist.SelectMemberExpandableAdapter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.view.BaseView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.norraVik.widget.list.JsEventListener;

public class SelectMemberFromFriendSpView extends BaseView
{
	private SelectMemberActivity activity;
	private SelectMemberFG selectMemberFG = null;
	private FloatingGroupExpandableListView listView = null;
	private SelectMemberExpandableAdapter adapter;

	public SelectMemberFromFriendSpView()
	{
		this.setLayoutResId(R.layout.create_disgroup_from_friendsp);
	}

	public static SelectMemberFromFriendSpView newInstance(BaseActivity parent, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromFriendSpView view = new SelectMemberFromFriendSpView();

		// selectMemberFG must be assigned before attachActivity, because attachActivity builds the
		// adapter from it.
		view.selectMemberFG = selectMemberFG;
		view.attachActivity(parent);

		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = (SelectMemberActivity) activity;

		this.adapter = new SelectMemberExpandableAdapter(this.activity, this.selectMemberFG);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState)
	{
		super.onCreateView(inflater, container, saveInstanceState);

		this.listView = (FloatingGroupExpandableListView) this.rootView.findViewById(R.id.treeview);
		// A null group indicator removes the default expand arrow that ExpandableListView draws on
		// each group row.
		this.listView.setGroupIndicator(null);

		this.setupAdapter();
		this.setupListeners();

		return this.rootView;
	}


	@Override
	public void onShow()
	{
		if(this.selectMemberFG.isGroupListLoaded() == true)
		{
			this.adapter.notifyDataSetChanged();
		}
		else
		{
			this.selectMemberFG.sendDataRequest(this.activity, 2);
		}
	}

	private void setupAdapter()
	{
		// The floating-group list is given the wrapper adapter, which takes the expandable adapter
		// built in attachActivity.
		this.listView.setAdapter(new WrapperExpandableListAdapter(this.adapter));
	}

	@Override
	public boolean onKeyEvent(int itemID)
	{
		return this.selectMemberFG.isCompanyIdForSelect(itemID);
	}

	private void setupListeners()
	{

		this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				SelectMemberFromFriendSpView.this.selectMemberFG.clickGroupMember(SelectMemberFromFriendSpView.this.activity, groupPosition, childPosition);
				// The list is redrawn right after the click so the child's selection mark updates.
				// Returning true marks the click as handled, so the list does no default child
				// handling.
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		selectMemberFG.putItem(String.valueOf(2), new JsEventListener()
		{
			@Override
			public void onToggle(boolean enable)
			{
				SelectMemberFromFriendSpView.this.adapter.notifyDataSetChanged();
			}

			@Override
			public void onEvent(int index, int position, String groupName)
			{
			}
		});
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		if (this.selectMemberFG != null)
		{
			this.selectMemberFG.getItemByKey(String.valueOf(2));
			this.selectMemberFG = null;
		}

		if( this.adapter != null)
		{
			this.adapter.release();
			this.adapter = null;
		}

		this.listView = null;
		this.activity = null;
	}
}
