/*
 * Hosts tabbed pages for choosing members by group type. Which tabs appear depends on three
 * SelectMemberFG capability checks. Tab keys 0, 1 and 2 are passed to the ViewPagerAdapter, which
 * calls back into createView to build each page. Every page gets the same activity and
 * SelectMemberFG, so a selection made on one tab is seen by the others.
 */
package com.norraVik.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.view.BaseView;
import com.norraVik.widget.TabViewPager;

public class SelectMemberFromGroupView extends BaseView implements ViewPagerAdapter.ItemViewFactory
{
	private ViewPagerAdapter pagerAdapter = null;

	private SelectMemberActivity activity;
	private SelectMemberFG selectMemberFG;

	public SelectMemberFromGroupView()
	{
		this.setLayoutResId(R.layout.act_select_member_from_group);
	}

	public static SelectMemberFromGroupView newInstance(BaseActivity parent, SelectMemberFG selectMemberFG)
	{
		SelectMemberFromGroupView view = new SelectMemberFromGroupView();

		view.attachActivity(parent);
		view.selectMemberFG = selectMemberFG;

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

		TabViewPager viewPager = (TabViewPager) this.rootView.findViewById(R.id.tabViewPager);

		HashList<Integer, String> tabs = this.buildTabs();

		this.pagerAdapter = new ViewPagerAdapter();
		// Only the tab keys go to the pager adapter, with this view as the page factory. The
		// titles go to the tab strip in the same order, so each title lines up with its page.
		this.pagerAdapter.setData(tabs.keys(), this);
		viewPager.setAdapter(this.pagerAdapter);
		viewPager.setTabTitles(tabs.values());

		// With a single tab, or none, the tab strip is hidden because there is nothing to switch
		// between.
		if (tabs.size() <= 1)
		{
			viewPager.hideTabs();
		}

		return this.rootView;
	}

	private HashList<Integer, String> buildTabs()
	{
		HashList<Integer, String> tabs = new HashList<>();

		// Tabs are added in a fixed order of normal, discussion, then department, each only when
		// allowed. For example, if only the last two are allowed, the keys are [1, 2] and page 0
		// shows the discussion groups.
		if (this.selectMemberFG.canSelectNorGroup() == true)
		{
			tabs.append(0, this.activity.getStringRes(R.string.normal_group));
		}
		if (this.selectMemberFG.canSelectDisGroup() == true)
		{
			tabs.append(1, this.activity.getStringRes(R.string.discuss_group));
		}
		if (this.selectMemberFG.canSelectGroup() == true)
		{
			tabs.append(2, this.activity.getStringRes(R.string.department_group));

		}

		return tabs;
	}

	@Override
	public BaseView createView(int position, Object id)
	{
		BaseView view = null;
		// id is the tab key, not the page position, so the page type stays correct when some tabs
		// are missing. Any other key gets a transparent placeholder page.
		switch ((Integer) id) {
			case 0:
				view = SelectMemberFromNorGroupView.newInstance(this.activity, this.selectMemberFG);
				break;
			case 1:
				view = SelectMemberFromDisGroupView.newInstance(this.activity, this.selectMemberFG);
				break;
			case 2:
				view = SelectMemberFromCoGroupView.newInstance(this.activity, this.selectMemberFG);
				break;
			default:
				view = BaseView.create(activity, R.layout.act_transparent);
		}

		return view;
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		if (this.pagerAdapter != null)
		{
			// releaseAll is asked to free the pages the adapter built.
			this.pagerAdapter.releaseAll();
			this.pagerAdapter = null;
		}

		this.selectMemberFG = null;
		this.activity = null;
	}
}
