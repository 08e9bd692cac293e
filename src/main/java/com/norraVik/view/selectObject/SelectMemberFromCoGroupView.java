/*
 * Shows a selectable list of groups for picking members, backed by a CoGroupAdapter that reads its
 * data from the shared SelectMemberFG. newInstance attaches the activity, stores the
 * SelectMemberFG and builds the view. Key 7 serves as the data-request type, the listener key and
 * the click group id. onShow requests fresh data only when needsRefresh says so, but always
 * redraws. Events sent under key 7 reach the list through the listener registered in
 * setupListeners.
 */
package com.norraVik.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.adapter.memberlist.CoGroupAdapter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsEventListener;

public class SelectMemberFromCoGroupView extends BaseView
{
	private SelectMemberActivity activity;
	private SelectMemberFG selectMemberFG;
	private ListView listView = null;
	private CoGroupAdapter adapter;

	public SelectMemberFromCoGroupView()
	{
		this.setLayoutResId(R.layout.act_select_member_from_corp_group);
	}

	public static SelectMemberFromCoGroupView newInstance(BaseActivity parent, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromCoGroupView view = new SelectMemberFromCoGroupView();

		view.attachActivity(parent);
		// onCreateView hands selectMemberFG to the adapter, so it has to be set before the view is
		// built.
		view.selectMemberFG = selectMemberFG;
		view.createView();

		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = (SelectMemberActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState)
	{
		super.onCreateView(inflater, container, saveInstanceState);

		this.listView = (ListView) this.rootView.findViewById(R.id.selectCoGroupLv);
		this.adapter = new CoGroupAdapter(this.activity, this.selectMemberFG);
		this.listView.setAdapter(this.adapter);
		this.setupListeners();

		return this.rootView;
	}

	@Override
	public void onShow()
	{
		if (this.needsRefresh())
		{
			this.selectMemberFG.sendDataRequest((BaseActivity) this.activity, 7);
		}
		this.adapter.notifyDataSetChanged();
	}


	private void setupListeners()
	{
		// Registered under key 7, matching the request type in onShow. A toggle first clears the
		// adapter's cached count, so the redraw that follows does not use a stale size.
		this.selectMemberFG.putItem(String.valueOf(7), new JsEventListener()
		{
			@Override
			public void onToggle(boolean enable)
			{
				SelectMemberFromCoGroupView.this.adapter.invalidateCount();
				SelectMemberFromCoGroupView.this.adapter.notifyDataSetChanged();
			}

			@Override
			public void onEvent(int index, int position, String groupName)
			{
				SelectMemberFromCoGroupView.this.adapter.scrollToName(groupName);
			}
		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list position is mapped back to the adapter's raw index before
				// SelectMemberFG sees it, because that is the index clickItemInGroup is given.
				position = SelectMemberFromCoGroupView.this.adapter.getRawPosition(position);
				SelectMemberFromCoGroupView.this.selectMemberFG.clickItemInGroup(SelectMemberFromCoGroupView.this.activity, 7, position);
			}
		});
	}


	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		// The adapter is null if the view was never created, so it is released only when present.
		if (this.adapter != null)
		{
			this.adapter.release();
			this.adapter = null;
		}

		this.selectMemberFG = null;
		this.activity = null;
	}
}
