/*
 * Lists a customer's dynamic entries in a RecyclerView wrapped by a LoadMoreAdapter footer. create
 * attaches the activity and builds a CustomDynamicCache registered with it before createView, so
 * onCreateView can give that cache to the list adapter. The cache's paused flag gates requests:
 * clear sets it, the "1/" listener's onToggle switches the footer, and resume, retry and load-more
 * request only while it is unset.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.crm.DynamicListAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objmgr.crm.CustomDynamicCache;
import com.norraVik.widget.list.JsEventListener;

/**
 * 【客户--动态】页面
 */
public class CustomSubDynamicView extends CustomSubBaseView
{
	private RecyclerView recyclerView;
	private DynamicListAdapter adapter;
	private LoadMoreAdapter wrapAdapter;
	private CustomDynamicCache dataManager;
	
	/** 静态创建函数 */
	public static CustomSubDynamicView create(BaseActivity activity, CRMCustomViewData data)
	{
		CustomSubDynamicView view = new CustomSubDynamicView();
		view.attachActivity(activity);
		view.init(data);
		return view;
	}
	
	
	public CustomSubDynamicView()
	{
		setLayoutResId(R.layout.sub_act_custom_dynamic_list);
	}
	
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);		
	}

	
	private void init(CRMCustomViewData data)
	{
		// The cache must exist before createView, because onCreateView passes it to the adapter.
		dataManager = new CustomDynamicCache(data);
		dataManager.registerListener(this.activity);
		createView();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);		
		
		this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.rvDynamicList);
		this.adapter = new DynamicListAdapter(dataManager);		
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
			
		this.wrapAdapter = new LoadMoreAdapter(this.activity, adapter);
		this.recyclerView.setAdapter(wrapAdapter);
		
		bindEvents();
		
		return this.rootView;
	}

	
	@Override
	public void clear()
	{
		// Pausing stops resume, retry and load-more from requesting, and the footer is set back to
		// loading.
		dataManager.setPaused(true);
		wrapAdapter.showLoadingMore();
	}


	@Override
	public void onDataChanged()
	{
		// Passes the change to the cache's reset and returns the footer to its loading state.
		dataManager.resetDynamicList(this.activity);
		wrapAdapter.showLoadingMore();
	}
	
	
	private void bindEvents()
	{
		// Under key "1/", pause toggles switch the footer: paused shows no-more, unpaused shows
		// loading.
		dataManager.putItem("1/", new JsEventListener()
		{
			
			@Override
			public void onEvent(int resID, int start, String error) {}

			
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
		});
		
		this.wrapAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener()
		{	
			@Override
			public void onRetry()
			{
				if (!dataManager.isPaused())
				{
					CustomSubDynamicView.this.dataManager.requestDynamicList(CustomSubDynamicView.this.activity);
				}
			}
			
			
			@Override
			public void onLoadMore()
			{
				if (!dataManager.isPaused())
				{
					// When isHasMore returns true, the footer switches to no-more; otherwise
					// another request is sent.
					if (dataManager.isHasMore())
					{							
						CustomSubDynamicView.this.wrapAdapter.showNoMoreLoading();
					}
					else
					{
						CustomSubDynamicView.this.dataManager.requestDynamicList(CustomSubDynamicView.this.activity);
					}
				}
			}
		});
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		Logger2.wtf("crm~", "CustomSubDynamicView,onResume, ");
		// Every resume requests the list again unless the cache is paused.
		if (!dataManager.isPaused())
		{
			dataManager.requestDynamicList(this.activity);
		}
	}
	
	
	/**
	 * Registers no message listeners of its own.
	 */
	@Override
	protected void registerMessageHandler()
	{

	}
}
