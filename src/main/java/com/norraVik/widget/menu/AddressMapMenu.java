/*
 * Shows a popup for one address with up to three stacked buttons: a greyed, disabled header, then
 * two map-app launch buttons whose visibility the caller chooses. A tap on a launch button
 * dismisses the menu. onItemClick then passes the address's coordinates and names to MapNavigator.
 * create builds and shows the menu in one call.
 */
package com.norraVik.widget.menu;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.MapNavigator;
import com.norraVik.objects.AddressData;

public class AddressMapMenu extends RoundCornerButtonsMenu {
	/**
	 * Action ids pair by position with labelIds, and onItemClick handles only ids 1 and 2.
	 */
	private static final int[] actionIds = new int[] { 0, 1, 2 };
	private static final int[] labelIds = new int[] { R.string.open_map_hint, R.string.open_baidu_map, R.string.open_gaode_map };

	private AddressData address = null;

	private AddressMapMenu(BaseActivity activity, AddressData data, boolean showBaiduMap, boolean showGaodeMap) {
		super(activity);

		address = data;

		setItems(actionIds, labelIds);

		// 设置"打开地图"
		getItem(actionIds[0]).contentText.setTextColor(this.activity.getColorRes(R.color.gray));
		// A disabled root layout does not deliver clicks, so action 0 never reaches onItemClick.
		getItem(actionIds[0]).rootLayout.setEnabled(false);

		// 设置"打开百度地图"
		getItem(actionIds[1]).rootLayout.setVisibility(showBaiduMap ? View.VISIBLE : View.GONE);

		// 设置"打开高德地图"
		getItem(actionIds[2]).rootLayout.setVisibility(showGaodeMap ? View.VISIBLE : View.GONE);
	}

	public static AddressMapMenu create(BaseActivity activity, AddressData data, boolean showBaiduMap, boolean showGaodeMap) {
		AddressMapMenu menu = new AddressMapMenu(activity, data, showBaiduMap, showGaodeMap);
		menu.show();

		return menu;
	}


	@Override
	protected void onItemClick(int action) {
		// Without an address a tap does nothing, though the base click handler has already
		// dismissed the menu.
		if (address != null) {
			LatLng loc = new LatLng(address.getLatitude(), address.getLongitude());

			switch (action) {
				case 1:
					MapNavigator.openBaiduMap(activity, loc, address.getPlaceName(), address.getAddress());
					break;
				case 2:
					MapNavigator.openGaodeMap(activity, loc, address.getPlaceName());
					break;
			}
		}
	}
}
