/*
 * Shows appeals not yet processed as a clickable list backed by the shared appeals manager. The
 * adapter wraps the manager's list when the activity is attached, and loadList registers a
 * listener under "2/" that refreshes the list when the manager signals. onShow asks the manager to
 * load when its list is empty and shows a loading layout, which a matching subcommand 7 reply
 * hides. Tapping an item opens its appeal detail.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.attendance.AppealAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objmgr.attendance.AttendanceAppealsObjMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceData;
import com.norraVik.widget.list.JsEventListener;

/**
 * Lists appeals not yet processed, taken from appealsManager.getAppealsList(false).
 */
public class AttendanceAppealsNotProcessedView extends BaseView
{
	/**
	 * Order matters: the manager must be set before attachActivity, which builds the adapter from
	 * it. createView then builds the view at once.
	 */
	public static BaseView newInstance(BaseActivity activity, AttendanceAppealsObjMgr appealsObjMgr)
	{
		AttendanceAppealsNotProcessedView notProcessedView = new AttendanceAppealsNotProcessedView();
		notProcessedView.appealsManager = appealsObjMgr;
		notProcessedView.attachActivity(activity);
		notProcessedView.createView();
		return notProcessedView;
	}
	
	private AttendanceAppealsObjMgr appealsManager;
	private AppealAdapter listAdapter;
	private RelativeLayout loadingLayout = null;
	private RelativeLayout noDataLayout;
	
	public AttendanceAppealsNotProcessedView()
	{
		this.setLayoutResId(R.layout.act_attendance_appeals_not_processed);
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		// The adapter is given the manager's not-processed list for the manager's enterprise.
		this.listAdapter = new AppealAdapter(this.activity, this.appealsManager.getEnterpriseId(), this.appealsManager.getAppealsList(false));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		final RecyclerView listView = (RecyclerView)this.rootView.findViewById(R.id.not_processed_lv);
		this.loadingLayout = (RelativeLayout)this.rootView.findViewById(R.id.loading_rl);
		this.noDataLayout = (RelativeLayout)this.rootView.findViewById(R.id.appealsNoDataRl);
		listView.setLayoutManager(new LinearLayoutManager(this.activity));
		listView.setAdapter(this.listAdapter);
		this.loadList();
		
		return this.rootView;
	}
	
	private void loadList()
	{
		// The "2/" key ties this listener to this page in the manager. onToggle ignores its
		// argument, refreshes the list, and shows the no-data layout when the list is empty, e.g.
		// 0 items shows it.
		this.appealsManager.putItem("2/", new JsEventListener()
		{
			@Override
			public void onToggle(boolean enable)
			{
				if(AttendanceAppealsNotProcessedView.this.listAdapter != null)
				{
					AttendanceAppealsNotProcessedView.this.listAdapter.notifyDataSetChanged();
					AttendanceAppealsNotProcessedView.this.noDataLayout.setVisibility(AttendanceAppealsNotProcessedView.this.listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
				}
			}
			
			@Override
			public void onEvent(int eventAction, int itemId, String data)
			{ }
		});
		this.listAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener()
		{
			@Override
			public void onItemLongClick(View view, int position)
			{
			}
			
			@Override
			public void onItemClick(View view, int position)
			{
				// A null item at the tapped position opens nothing; otherwise the detail screen
				// gets the enterprise id, the item's parent name and its id.
				AttendanceData item = AttendanceAppealsNotProcessedView.this.listAdapter.getItem(position);
				if(item != null)
				{
					ActivitySwitcher.openAttendanceAppealsDetail(AttendanceAppealsNotProcessedView.this.activity
							, AttendanceAppealsNotProcessedView.this.appealsManager.getEnterpriseId()
							, item.getParentName()
							, item.getId());
				}
			}
		});
	}
	
	@Override
	public void onShow()
	{
		super.onShow();
		
		// When the manager reports that it started a load, the loading layout is shown and the
		// no-data layout hidden until the reply arrives.
		if(this.appealsManager.notifyProcessListIfEmpty(this.activity, false))
		{
			this.setLoadingVisible(true);
			this.noDataLayout.setVisibility(View.GONE);
		}
	}
	
	private void setLoadingVisible(boolean visible)
	{
		this.loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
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
					// Only replies for this page's enterprise count, and the loading layout is
					// hidden only when flag26 is false.
					if(AttendanceAppealsNotProcessedView.this.appealsManager.getEnterpriseId() == pm.getParam15())
					{
						if(pm.isFlag26() == false)
						{
							AttendanceAppealsNotProcessedView.this.setLoadingVisible(false);
						}
					}
					break;
				}
			}
		});
	}
}
