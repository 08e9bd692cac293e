/*
 * Shows normal groups as an expandable member list in a RecyclerView, through a
 * TransponderMemberAdapter backed by the shared SelectMemberFG. newInstance attaches the activity,
 * stores the SelectMemberFG and builds the view. onShow requests data under key 5 only when
 * needsRefresh says so, and always refreshes the adapter. Key 5 events collapse and reload the
 * whole list, or refresh one child. Child taps are passed to SelectMemberFG only when the tapped
 * item's data is an ImageViewData.
 */
package com.norraVik.view.selectObject;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.adapter.base.BaseListAdapter;
import com.norraVik.adapter.memberlist.TransponderMemberAdapter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.list.JsEventListener;

public class SelectMemberFromNorGroupView extends BaseView
{
	private SelectMemberActivity activity;
	private SelectMemberFG selectMemberFG;

	private TransponderMemberAdapter adapter;

	public SelectMemberFromNorGroupView()
	{
		this.setLayoutResId(R.layout.act_select_member_from_normal_group);
	}

	public static SelectMemberFromNorGroupView newInstance(BaseActivity parent, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromNorGroupView view = new SelectMemberFromNorGroupView();

		view.attachActivity(parent);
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

		RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.selectNorGroupRv);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
		// With no item animator, RecyclerView applies changes from refreshChildAt or refreshData
		// directly instead of animating them.
		recyclerView.setItemAnimator(null);
		this.adapter = new TransponderMemberAdapter(this.activity, this.selectMemberFG);
		recyclerView.setAdapter(this.adapter);
		this.setupListeners();

		return this.rootView;
	}

	@Override
	public void onShow()
	{
		if (this.needsRefresh())
		{
			this.selectMemberFG.sendDataRequest((BaseActivity) this.activity, 5);
		}

		this.adapter.refreshData();
	}

	private void setupListeners()
	{
		this.selectMemberFG.putItem(String.valueOf(5), new JsEventListener()
		{
			@Override
			public void onToggle(boolean enable)
			{
				// A toggle collapses every group before reloading, so the list starts again from
				// its headers.
				SelectMemberFromNorGroupView.this.adapter.setAllExpanded(false);
				SelectMemberFromNorGroupView.this.adapter.refreshData();
			}

			@Override
			public void onEvent(int index, int position, String groupName)
			{
				// An event refreshes only the child at (index, position) instead of the whole
				// list.
				SelectMemberFromNorGroupView.this.adapter.refreshChildAt(index, position);
			}
		});
		this.adapter.setOnHeaderClickListener(null);
		this.adapter.setOnChildClickListener(new BaseListAdapter.OnChildClickListener()
		{
			@Override
			public void onChildClick(View view, int parentIndex, int index, Object viewData)
			{
				// Only items whose data is an ImageViewData are passed on, because clickViewData
				// takes that type. Other rows ignore taps.
				if (viewData instanceof ImageViewData)
				{
					SelectMemberFromNorGroupView.this.selectMemberFG.clickViewData(SelectMemberFromNorGroupView.this.activity, (ImageViewData) viewData);
				}
			}

			@Override
			public boolean onChildLongClick(View view, int parentIndex, int index, Object viewData)
			{
				// Returning false leaves long presses unhandled by this listener.
				return false;
			}
		});
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		// The adapter exists only once onCreateView has run, so it is released only when set.
		if (this.adapter != null)
		{
			this.adapter.release();
			this.adapter = null;
		}

		this.activity = null;
		this.selectMemberFG = null;
	}
}
