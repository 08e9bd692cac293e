/*
 * Lists a customer's business opportunities in a RecyclerView wrapped by a LoadMoreAdapter footer.
 * create attaches the activity and builds a CustomBusinessCache registered with it before
 * createView, so onCreateView can hand that cache to the list adapter. The cache's paused flag
 * gates the page: clear sets it, the "1/" listener's onToggle switches the footer, and resume,
 * retry, load-more and taps act only while it is unset. A tap opens the business detail page for
 * the tapped item's id.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.BusinessListAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objmgr.crm.CustomBusinessCache;
import com.norraVik.widget.list.JsEventListener;

/**
 * 【客户--商机】页面
 */
public class CustomSubBusinessView extends CustomSubBaseView
{
	private RecyclerView recyclerView;
	private BusinessListAdapter adapter;
	private LoadMoreAdapter wrapAdapter;
	private CustomBusinessCache dataManager;
	
	/** 静态创建函数 */
	public static CustomSubBusinessView create(BaseActivity activity, CRMCustomViewData data)
	{
		CustomSubBusinessView view = new CustomSubBusinessView();
		view.attachActivity(activity);
		view.init(data);
		return view;
	}
	
	
	public CustomSubBusinessView()
	{
		setLayoutResId(R.layout.sub_act_custom_business_list);
	}
	
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		
	}
	
	
	private void init(CRMCustomViewData data)
	{
		// The cache must exist before createView, because onCreateView passes it to the list
		// adapter.
		dataManager = new CustomBusinessCache(data);
		dataManager.registerListener(this.activity);
		createView();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);		
		
		this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rvBusinessList);		
		this.adapter = new BusinessListAdapter(this.dataManager);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
		
		// The RecyclerView shows this wrapper, which adds the load-more footer around the business
		// adapter.
		this.wrapAdapter = new LoadMoreAdapter(this.activity, this.adapter);
		this.recyclerView.setAdapter(wrapAdapter);
		
		bindEvents();
		return this.rootView;
	}

	
	@Override
	public void clear()
	{
		// Pausing stops resume, retry, load-more and taps from acting, and the footer is returned
		// to its loading state.
		dataManager.setPaused(true);
		wrapAdapter.showLoadingMore();
	}


	@Override
	public void onDataChanged()
	{
		// Passes the change to the cache's reset and returns the footer to its loading state.
		dataManager.resetBusinessList(this.activity);
		wrapAdapter.showLoadingMore();
	}


	private void bindEvents()
	{
		// Under key "1/", pause toggles switch the footer: paused shows no-more, unpaused shows
		// loading.
		dataManager.putItem("1/", new JsEventListener()
		{

			@Override
			public void onToggle(boolean paused)
			{
				if (paused)
				{
					wrapAdapter.showNoMoreLoading();
				}
				else
				{
					wrapAdapter.showLoadingMore();
				}
			}
			
			@Override
			public void onEvent(int resID, int start, String error) {}
			
		});
		
		this.adapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener()
		{
			
			@Override
			public void onItemLongClick(View view, int position) {}
			
			
			@Override
			public void onItemClick(View view, int position)
			{
				CRMBusinessItemData viewData = CustomSubBusinessView.this.dataManager.getBusinessItem(position);
				// Taps do nothing while paused or when no item comes back for the position. The
				// detail page gets a new item holding only the business id, and 0 as its last
				// argument.
				if (!dataManager.isPaused() && viewData != null)				
				{					
					CRMBusinessItemData data = new CRMBusinessItemData(viewData.getBusinessID());
					ActivitySwitcher.openCRMBusinessDetail(CustomSubBusinessView.this.activity, data, 0);
				}
			}
		});
		
		this.wrapAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
		{	
			@Override
			public void onRetry()
			{
				if (!dataManager.isPaused())
				{
					CustomSubBusinessView.this.dataManager.requestBusinessList(CustomSubBusinessView.this.activity);
				}
			}
			
			
			@Override
			public void onLoadMore()
			{
				if (!dataManager.isPaused())
				{
					// When isHasMore returns true, the footer switches to no-more; otherwise
					// another page request is sent.
					if (dataManager.isHasMore())
					{							
						CustomSubBusinessView.this.wrapAdapter.showNoMoreLoading();
					}
					else
					{
						CustomSubBusinessView.this.dataManager.requestBusinessList(CustomSubBusinessView.this.activity);
					}
				}
			}
		});
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		Logger2.wtf("crm~", "CustomSubBusinessView,onResume, ");
		// Every resume requests the list again unless the cache is paused.
		if (!dataManager.isPaused())
		{
			dataManager.requestBusinessList(this.activity);
		}
	}
}
