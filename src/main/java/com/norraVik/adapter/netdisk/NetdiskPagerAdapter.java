/*
 * Supplies the pages of a ViewPager from an array of page types. One list view is created for each
 * type on first request and kept for the adapter's life, since destroyItem removes nothing. Each
 * type maps to a list key, and type 6 maps to the current folder of the net-disk view.
 * finishUpdate tracks which type is on screen, pauses the view being left, and shows and resumes
 * the one being entered. release destroys every list view and must be the last call, as it nulls
 * the map the other methods use.
 */
package com.norraVik.adapter.netdisk;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.view.BaseView;
import com.norraVik.view.netdisk.NetdiskListView;
import com.norraVik.view.netdisk.NetdiskListViewTest;
import com.norraVik.view.netdisk.SubNetdiskView;

public class NetdiskPagerAdapter extends PagerAdapter {
	private NetdiskActivity activity = null;
	private SubNetdiskView subView = null;
	
	/**
	 * Holds the page type last seen on screen, not a pager index; it is -1 before the first
	 * update.
	 */
	private int currentPosition = -1;
	private int[] pageTypes = null;
	
	private HashList<Integer, NetdiskListView> listViews = null;
	
	public NetdiskPagerAdapter(NetdiskActivity activity, SubNetdiskView subView, int[] pageTypes) {
		this.activity = activity;
		this.subView = subView;
		this.pageTypes = pageTypes;
		this.listViews = new HashList<Integer, NetdiskListView>();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// 不支持销毁子页面
	}
	
	public void release() {
		this.activity = null;
		this.subView = null;
		
		for (int i = 0; i < this.listViews.size(); i++) {
			NetdiskListView listView = this.listViews.getAt(i);
			listView.onDestroyView();
		}
		
		this.listViews.clear();
		this.listViews = null;
	}
	
	@Override
	public void finishUpdate(View container) {
		ViewPager parent = (ViewPager)container;
		int currentItem = parent.getCurrentItem();
		
		int currentViewType = -1;
		// E.g. with pageTypes {0, 1, 6} and current item 2 the type is 6; an out-of-range item
		// gives -1, which matches no stored view.
		if (currentItem >= 0 && currentItem < this.pageTypes.length) {			// 防止越界
			currentViewType = this.pageTypes[currentItem];
		}
		
		if (this.currentPosition != currentViewType) {
			BaseView oldView = this.listViews.get( Integer.valueOf(this.currentPosition) );
			if (oldView != null) {
				oldView.onPause();
			}
			
			BaseView newView = this.listViews.get( Integer.valueOf(currentViewType) );
			if (newView != null) {
				newView.onShow();
				newView.onResume();
			}
			this.currentPosition = currentViewType; 
		}
	}
	
	@Override
	public int getCount() {
		return this.pageTypes.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final int viewType = this.pageTypes[position];
		
		// A view already made for this type is returned without being added again, since it stays
		// in the pager.
		NetdiskListView item = listViews.get(viewType);
		if (item == null) {
			String listViewKeyID = "-1";
			switch (viewType) {
				case 0:
					listViewKeyID = "-2&-200&0";
					break;
					
				case 1:
					listViewKeyID = "-2&-101&0";
					break;
					
				case 2:
					listViewKeyID = "-2&-102&0";
					break;
					
				case 3:
					listViewKeyID = "-2&-103&0";
					break;
					
				case 4:
					listViewKeyID = "-2&-104&0";
					break;

				case 5:
					listViewKeyID = "-2&-105&0";
					break;

				case 6:
					// Type 6 uses the key the sync manager has for the current folder ID, or
					// builds one from that ID when the lookup yields "-1"; unknown types keep
					// "-1".
					int netDiskID = this.subView.getNetdiskView().getCurrentFolderId();
					listViewKeyID = this.activity.getMainApp().getFileSyncMgr().getKeyIdByEid(netDiskID);
					
					if ("-1".equals(listViewKeyID)) {
						listViewKeyID = TransferTask.buildSizeKey(netDiskID);
					}
					
					break;

				default:
					break;
			}	
			
			item = NetdiskListViewTest.create(activity, this.subView, listViewKeyID);

			this.listViews.append(Integer.valueOf(viewType), item);
			ViewPager parent = (ViewPager)container;
			parent.addView(item.getView(), 0);
		}

		return item.getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}
	
	public NetdiskListView getListView(int position) {
		// The argument is a page type used as the map key, not a pager index.
		return this.listViews.get(Integer.valueOf(position));
	}
}
