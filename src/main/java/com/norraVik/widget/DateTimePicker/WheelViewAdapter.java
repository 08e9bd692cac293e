package com.norraVik.widget.DateTimePicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {

	/**
	 * 注册视图观察者
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 注销视图观察者
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * 返回指定位置下面的View视图。
	 * Get a View that displays the data at the specified position in the data set. 
	 * @param index the item index
	 * @param convertView the old view to reuse if possible, or null
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	View getItemView(int index, View convertView, ViewGroup parent);

	/**
	 * 返回数据集中数据的数量
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Returns the view for slots outside the item range on a non-cyclic wheel. WheelViewRecycler
	 * caches these separately from item views, and oldView is a recycled empty view or null.
	 */
	View getEmptyItem(View oldView, ViewGroup parent);
}
