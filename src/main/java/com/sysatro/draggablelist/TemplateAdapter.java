package com.sysatro.draggablelist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

/** A list adapter used to display data from DataSource implementation on in a 
 * list view. Requires list view item layout name and list of list view from 
 * layout elements id's which should be to fill with data.
 */
public class TemplateAdapter extends BaseAdapter {
	
	/** Context */
	protected Context context;
	
	/** Data source implementation to get data from */
	protected DataSource2 dataSource;
	
	/** Inflater to create new list views */
	private final LayoutInflater inflater;
	
	
	/** Id of the list view item layout */
	private int layoutId;
	
	/** Array of data source field keys which data is added to list view */
	private String[] fromKeys;
	
	/** Array of list view item layout ids for elements to put data on.
	 *  Must have same length as fromKeys
	 */
	private int[] toIds;
	
	/**
	 * When null, every view in toIds must be a TextView or getView throws.
	 */
	private ViewBinder binder;
	
	/** Sets the binder used to put data on list item views
	 * @param aBinder - view binder, or null to bind TextViews only
	 */
	public void setViewBinder(ViewBinder aBinder) {
		binder = aBinder;
	}
	
	/** Constructor
	 * @param anApplicationContext - context
	 * @param aDataSource - data source implementation to get data from
	 * @param aLayoutId - list view item layout id
	 * @param aFromKey - array of data source items keys to add to list view
	 * @param aToId - array of list item layout component ids that will display items data
	 */
	public TemplateAdapter(Context anApplicationContext, 
			DataSource2 aDataSource, 
			int aLayoutId,
			String[] aFromKey,
			int[] aToId) {
		
		context = anApplicationContext;
		dataSource = aDataSource;
		layoutId = aLayoutId;
		fromKeys = aFromKey;
		toIds = aToId;
		inflater = LayoutInflater.from(context);		
	}
	

	

	@Override
	public int getCount() {
		// A null data source shows as an empty list.
		return dataSource == null ? 0 : dataSource.getCount(); 
	}
	
	public HashMap<String, String>  getRow(int position){
		return dataSource.getRow(position);
	}

	@Override
	public Object getItem(int position) { return getRow(position); }

	@Override
	public long getItemId(int position) { return dataSource.getItemId(position); }

	
	/**
	 * Get a View that displays the data at the specified position in the data set. You can either create a View manually or inflate it from an XML layout file. 
	 * When the View is inflated, the parent View (GridView, ListView...) will apply layout parameters using getLayoutParams() 
	 * You should normally call LayoutInflate.inflate(), supplying your own resource identifier representing the list item view 
	 * 
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Tells onBindView whether convertView was recycled (true) or just inflated (false).
		boolean existed = true;
		if (v == null) {
			Log.v("talkinginterval", "create view " + position);
			v = inflater.inflate(layoutId, parent, false);
			existed = false;
		} 
		// Subclass setup runs before the fields are bound. Its return value is ignored and v is
		// still used.
		onBindView(position, v, existed);
		
		// fromKeys and toIds are paired by index. A fromKeys shorter than toIds throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < toIds.length; i++) {
			View toviews = v.findViewById(toIds[i]);
			
			String fromKey = fromKeys[i]; 
	        // A key missing from the row gives null data.
	        String data = dataSource.getRow(position).get(fromKeys[i]);
	        boolean bound = false;
	        if(binder != null){
	        	// The binder is tried first. Returning false falls back to TextView binding.
	        	bound = binder.setViewValue(v, toviews, data, fromKey);
	        }
	        
	        if(!bound){
	        	if(toviews instanceof TextView) {
					((TextView) toviews).setText(data);
				} else {
					// One unsupported view in toIds fails the whole row.
					throw new IllegalStateException(toviews.getClass().getName() + " is not" +
						" a  view that can be bounds by this Adapter");
				}
	        }
		}
		return v;
	}
	
	protected View onBindView(int position, View convertView, boolean existed){
		return convertView;
	}
	
	/**
	 * Returns true when it has set the view's value itself.
	 */
	public interface ViewBinder {
        boolean setViewValue(View parent, View view, String data, String fromKey);
    }
}
