/*
 * Lists the POIs held by a PoiSearchState in a ListView so the user can pick a sign-in location.
 * Each row shows the POI's text and a formatted address, and a check icon marks the row whose
 * position equals the state's getPage() value. Rows are recycled through a LocationViewHolder kept
 * in the view tag. After release drops the inflater and the state, getCount reports zero.
 */
package com.norraVik.adapter.sign;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.PoiSearchState;

public class SignLocationModifyAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private PoiSearchState locations = null;

	public SignLocationModifyAdapter(BaseActivity activity, PoiSearchState locations) {
		this.inflater = activity.getLayoutInflater();
		this.locations = locations;
	}

	public void release() {
		this.inflater = null;
		this.locations = null;
	}

	@Override
	public int getCount() {
		return (this.locations == null) ? 0 : this.locations.getPoiCount();
	}

	@Override
	public Object getItem(int position) {
		// Requires the state to be set; valid positions run from 0 to getPoiCount() - 1.
		return this.locations.getPoi(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationViewHolder locationViewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_item_sign_location_modify, null);
			locationViewHolder = new LocationViewHolder(convertView);
			convertView.setTag(locationViewHolder);
		} else {
			locationViewHolder = (LocationViewHolder) convertView.getTag();
		}
		locationViewHolder.bind(this.locations.getPoi(position));
		// At most one row shows the check, the one whose index equals getPage(); every other row
		// hides the icon, which also resets recycled rows.
		locationViewHolder.setChecked(this.locations.getPage() == position);
		return convertView;
	}

	class LocationViewHolder {

		ImageView checkIcon = null;
		TextView addressText = null;
		TextView descText = null;

		LocationViewHolder(View view) {
			this.checkIcon = (ImageView) view.findViewById(R.id.iv_selected);
			this.addressText = (TextView) view.findViewById(R.id.txt_address);
			this.descText = (TextView) view.findViewById(R.id.txt_add_des);
		}

		void setChecked(boolean checked) {
			// GONE rather than INVISIBLE, so an unchecked row keeps no space for the icon.
			this.checkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
		}

		void bind(PoiItem item) {
			this.addressText.setText(item.toString());
			this.descText.setText(PoiSearchState.formatAddress(item));
		}
	}
}
