/*
 * Hosts two appeal list pages, not processed and processed, in a tabbed pager, and both pages
 * share the one appeals manager passed to newInstance. The pager adapter builds pages on demand
 * through createView, and onShow passes on only to the page currently selected. A command 44,
 * subcommand 7 reply is handed to the manager, and the count it returns becomes the not-read badge
 * on tab 0.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.attendance.AttendanceAppealsObjMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.TabViewPager;

import java.util.LinkedList;
import java.util.List;

public class AttendanceAppealsMgrView extends BaseView implements ViewPagerAdapter.ItemViewFactory
{
	/**
	 * The manager is set before attachActivity so pages created later receive it.
	 */
	public static AttendanceAppealsMgrView newInstance(BaseActivity activity, AttendanceAppealsObjMgr appealsObjMgr)
	{
		AttendanceAppealsMgrView appealsView = new AttendanceAppealsMgrView();
		appealsView.appealsManager = appealsObjMgr;
		appealsView.attachActivity(activity);
		return appealsView;
	}
	
	private AttendanceAppealsObjMgr appealsManager;
	private TabViewPager tabPager = null;
	private ViewPagerAdapter pagerAdapter = null;
	
	public AttendanceAppealsMgrView()
	{
		this.setLayoutResId(R.layout.act_attendance_appeals_mgr);
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.tabPager = (TabViewPager)this.rootView.findViewById(R.id.appeals_mgr_tab);
		{
			// Page keys from createTabKeys and the two titles are set in the same order as the
			// positions createView handles.
			this.pagerAdapter = new ViewPagerAdapter();
			this.pagerAdapter.setData(AttendanceAppealsMgrView.createTabKeys(), this);
			Logger2.wtf("debugTest", "AttendanceAppealsMgrView(onCreateView) : " + (this.tabPager == null));
			this.tabPager.setAdapter(this.pagerAdapter);
			this.tabPager.setTabTitles(CollectionUtil.toList(this.activity.getStringRes(R.string.not_processed)
					, this.activity.getStringRes(R.string.processed)));
		}
		this.setupViews();
		
		return this.rootView;
	}
	
	/**
	 * The order matters. "2/" and "1/" match pages 0 and 1 in createView and the tab title order,
	 * and the not-processed page registers under "2/".
	 */
	private static List<String> createTabKeys()
	{
		List<String> keys = new LinkedList<String>();
		keys.add("2/");
		keys.add("1/");
		return keys;
	}
	
	private void setupViews()
	{
	}
	
	@Override
	public void onShow()
	{
		// Nothing happens until onCreateView has built the pager and adapter.
		if(this.pagerAdapter == null || this.tabPager == null)
		{
			return;
		}
		
		int pos = this.tabPager.getCurrentItem();
		BaseView view = this.pagerAdapter.getViewAt(pos);
		if(view != null)
		{
			view.onShow();
		}
	}
	
	@Override
	public BaseView createView(int position, Object data)
	{
		BaseView view = null;
		switch(position)
		{
		case 0:
			view = AttendanceAppealsNotProcessedView.newInstance(this.activity, this.appealsManager);
			break;
		case 1:
			view = AttendanceAppealsProcessedView.create(this.activity, this.appealsManager);
			break;
		default:
			view = BaseView.create(this.activity, R.layout.act_transparent);
		}
		
		return view;
	}
	
	public boolean isProcessedTabSelected()
	{
		// True only when the pager exists and its second page, the processed list, is current.
		return this.tabPager != null && this.tabPager.getCurrentItem() == 1;
	}
	
	@Override
	protected void registerMessageHandler()
	{
		this.registerListener(44, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				AttendancePM pm = AttendancePM.fromBundle(msg.getData());
				switch(pm.getSubCMD())
				{
				case 7:
					int notReadNum = AttendanceAppealsMgrView.this.appealsManager.respondProcessAppealsList(pm);
					// A negative count leaves the tab 0 badge unchanged.
					if(notReadNum >= 0)
					{
						AttendanceAppealsMgrView.this.tabPager.setTabNotReadNum(0, notReadNum);
					}
					break;
				}
			}
		});
	}
}
