/*
 * Shows a plain list of discussion groups for member picking through a SelectMemberListAdapter
 * that reads the shared SelectMemberFG. Key 6 is used throughout: as the adapter's type, the
 * data-request type, the listener key and the click group id. newInstance attaches the activity,
 * stores the SelectMemberFG and builds the view. onShow requests data only when needsRefresh says
 * so, then redraws. Listener events toggle a redraw or scroll the list to a named member.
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
import com.norraVik.adapter.memberlist.SelectMemberListAdapter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsEventListener;

public class SelectMemberFromDisGroupView extends BaseView
{
	private SelectMemberActivity activity;
	private SelectMemberFG selectMemberFG;
	private ListView listView = null;
	private SelectMemberListAdapter adapter;

	public SelectMemberFromDisGroupView()
	{
		this.setLayoutResId(R.layout.act_select_member_from_discuss_group);
	}

	public static SelectMemberFromDisGroupView newInstance(BaseActivity parent, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromDisGroupView view = new SelectMemberFromDisGroupView();

		view.attachActivity(parent);
		// onCreateView passes selectMemberFG to the adapter, so it is set before the view is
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

		this.listView = (ListView) this.rootView.findViewById(R.id.selectDisGroupLv);
		this.adapter = new SelectMemberListAdapter(this.activity, 6, this.selectMemberFG);
		this.listView.setAdapter(this.adapter);
		this.setupListeners();

		return this.rootView;
	}

	@Override
	public void onShow()
	{
		if (needsRefresh())
		{
			this.selectMemberFG.sendDataRequest((BaseActivity) this.activity, 6);
		}

		this.adapter.notifyDataSetChanged();
	}

	private void setupListeners()
	{
		// A toggle under key 6 redraws the list, and an event locates the member named by
		// groupName.
		selectMemberFG.putItem(String.valueOf(6), new JsEventListener()
		{
			@Override
			public void onToggle(boolean enable)
			{
				SelectMemberFromDisGroupView.this.adapter.notifyDataSetChanged();
			}

			@Override
			public void onEvent(int index, int position, String groupName)
			{
				SelectMemberFromDisGroupView.this.adapter.locateMember(groupName);
			}
		});
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list position goes straight to clickItemInGroup, with no raw-position
				// mapping, unlike the corporate group list.
				SelectMemberFromDisGroupView.this.selectMemberFG.clickItemInGroup(SelectMemberFromDisGroupView.this.activity, 6, position);
			}
		});
	}


	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		// The adapter exists only after onCreateView, so it is released only when set.
		if (this.adapter != null)
		{
			this.adapter.release();
			this.adapter = null;
		}

		this.selectMemberFG = null;
		this.activity = null;
	}
}
