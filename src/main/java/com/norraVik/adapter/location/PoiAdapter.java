/*
 * Lists the pending POI results of a PoiSearchState in a ListView, one row per pending item. Rows
 * are reused through a holder kept in each view's tag.
 */
package com.norraVik.adapter.location;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.PoiSearchState;

public class PoiAdapter extends BaseAdapter{
	private BaseActivity activity = null;
	private PoiSearchState locationData = null;
	
	public PoiAdapter(BaseActivity activity, PoiSearchState locationData){
		this.activity = activity;
		this.locationData = locationData;
	}

	@Override  
    public int getCount() {  
        // The count and the items are read from the shared PoiSearchState on each call, so the
        // list shows changes to it only after notifyDataSetChanged.
        return locationData.getPendingCount();  
    }

	@Override
	public Object getItem(int i) {
		return locationData.getPendingPoi(i);
	}
  
    @Override  
    public long getItemId(int i) {  
        // The id is just the position, so ids do not stay with an item when the data changes.
        return i;  
    }

	@SuppressLint("InflateParams")
    @Override  
    public View getView(int i, View view, ViewGroup viewGroup) {  
		PoiViewHolder holder = null;
		
		// A row is inflated only when the list offers no recycled view; a recycled view already
		// carries its holder in its tag.
		if(view == null){
			view = activity.getLayoutInflater().inflate(R.layout.list_item_sign_location_search, null);
			holder = new PoiViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (PoiViewHolder)view.getTag();
		}
		
		holder.bind(locationData.getPendingPoi(i));
		
		return view;  
    }
    
    class PoiViewHolder{
    	TextView addressText = null;
    	TextView addressDescText = null;
    	
    	PoiViewHolder(View view){
    		addressText = (TextView)view.findViewById(R.id.txt_address);
    		addressDescText = (TextView)view.findViewById(R.id.txt_add_des);
    	}
    	
    	void bind(PoiItem poi){
    		addressText.setText(poi.toString());
    		addressDescText.setText(PoiSearchState.formatAddress(poi));
    	}
    }
}
