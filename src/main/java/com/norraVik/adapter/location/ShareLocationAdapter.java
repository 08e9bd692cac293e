/*
 * Lists the POIs of a PoiSearchState in a ListView and marks one row as selected with an icon.
 * setActivity must be called before any row is built, since getView inflates through the activity.
 */
package com.norraVik.adapter.location;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.PoiSearchState;

public class ShareLocationAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private PoiSearchState locationData = null;
	private OnChangedListener listener = null;
	
	interface OnChangedListener{
		void onChanged();
	}
	
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	public ShareLocationAdapter(PoiSearchState locationData) {
		this.locationData = locationData;
	}
	
	/**
	 * The listener runs first, and the base class then tells the list's observers that the data
	 * changed.
	 */
	@Override
	public void notifyDataSetChanged() {
		if(listener != null){
			listener.onChanged();
		}
		super.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return locationData.getPoiCount();
	}

	@Override
	public Object getItem(int i) {
		return locationData.getPoi(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ItemHolder holder = null;
		
		if(view == null){
			view = activity.getLayoutInflater().inflate(R.layout.list_item_share_location, null);
			holder = new ItemHolder(view);
			view.setTag(holder);
		}else{
			holder = (ItemHolder)view.getTag();
		}
		
		holder.bind(locationData.getPoi(i));
		// Row i is marked when getPage() equals getSearchType() + i; for example, with a search
		// type of 2 and a page of 5, only row 3 shows the icon. Visibility is set on every bind,
		// so a recycled row drops an old mark.
		holder.setSelected(locationData.getPage() == ((locationData.getSearchType()) + i));
		
		return view;
	}

	class ItemHolder {
		ImageView selectedIcon = null;
		TextView addressText = null;
		TextView addressDescText = null;
		
		ItemHolder(View view) {
			selectedIcon = (ImageView)view.findViewById(R.id.iv_selected);
			addressText = (TextView)view.findViewById(R.id.txt_address);
			addressDescText = (TextView)view.findViewById(R.id.txt_add_des);
		}

		void setSelected(boolean isSelected) {
			selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		}

		void bind(PoiItem poi) {
			addressText.setText(poi.toString());
			addressDescText.setText(PoiSearchState.formatAddress(poi));
		}
	}
}
