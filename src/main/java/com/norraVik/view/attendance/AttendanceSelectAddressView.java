/*
 * Lets the user pick an attendance address on a map and stores it in the attendance manager. The
 * choices are the saved address, the device's current position, or a place found nearby or by
 * keyword. The map's location layer calls activate, which takes one location fix and then moves
 * the marker and camera. Each camera stop the user causes sets the search center and runs a nearby
 * place search. When the current-location row is selected, it also runs a reverse geocode. The
 * PoiSearchState shared with both adapters holds the search center, the results, any pending
 * keyword results and the selected index from getPage: 0 is the saved address, 1 is the current
 * location, and n of 2 or more is place n-2.
 */
package com.norraVik.view.attendance;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.attendance.AttendanceSelectAddressActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.location.ShareLocationAdapter;
import com.norraVik.adapter.sign.SignLocationSearchAdapter;
import com.norraVik.misc.PoiSearchQueries;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.AddressData;
import com.norraVik.objects.attendance.AttendanceAddressData;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.PoiSearchState;

import java.util.List;
import java.util.Map;

/**
 * Controller for the address picker; attachActivity must run before onCreateView, since the
 * adapters, the shared state and the saved address are set up there.
 */
public class AttendanceSelectAddressView extends BaseView implements AMap.CancelableCallback, LocationSource {
	private AttendanceSelectAddressActivity attendanceSelectAddressActivity = null;
	// view
	private ListView listView = null;
	/**
	 * Tapping this area restarts location, but only when the activity's isBackSettingEnabled
	 * allows it.
	 */
	private RelativeLayout locationLayout;
	private RelativeLayout savedAddressLayout = null;
	/**
	 * The check mark on the saved-address header row; updateHeaderState shows it when index 0 is
	 * selected.
	 */
	private RelativeLayout savedAddressSelectedView = null;
	private RelativeLayout currentLocationLayout = null;
	/**
	 * Shows the waiting text, then the reverse-geocoded description of the current position.
	 */
	private TextView currentLocationText = null;
	private RelativeLayout currentLocationSelectedView = null;
	/**
	 * Loading overlay over the map, hidden once the first location fix arrives.
	 */
	private RelativeLayout mapLoadingLayout = null;
	// adapter
	private ShareLocationAdapter poiListAdapter = null;
	/**
	 * Adapter for keyword search results in the activity's search UI; onDestroyState releases it
	 * and sets it to null.
	 */
	private SignLocationSearchAdapter addressListAdapter = null;
	// data
	private LatLonPoint currentPoint = null;
	/**
	 * Last reverse-geocode address; confirming row 1 is refused while this is null.
	 */
	private RegeocodeAddress regeocodeAddress = null;
	/**
	 * Read once in attachActivity; when it is null, the saved-address row is hidden.
	 */
	private AddressData savedAddress;
	// map
	private AMap aMap;
	private MapView mapView;
	private AMapLocationClient locationClient;
	/**
	 * Built lazily by searchNearbyPois and reused for every nearby search; only the search bound
	 * changes between searches.
	 */
	private PoiSearch.Query poiQuery;
	/**
	 * Makes the info window of the location marker appear on the first fix only.
	 */
	private boolean isFirstLocate = true;
	/**
	 * Set by moveCameraTo so that the next camera stop is taken as a move made by code, not as a
	 * user pan, and starts no new search.
	 */
	private boolean isCameraMovingByCode = false;
	/**
	 * Camera stops before the first successful fix are ignored.
	 */
	private boolean isLocationReady = false;
	/**
	 * Map gestures stay off until the first handled camera stop after a fix.
	 */
	private boolean gesturesEnabled = false;
	private Marker pinMarker;
	/**
	 * Sits at z-index 1, under the pin marker at z-index 2 that tracks the camera center.
	 */
	private Marker locationMarker;
	// search
	private String searchKeyword = null;
	/**
	 * Created in attachActivity and handed to both adapters, so changes made here show in
	 * whichever list redraws next.
	 */
	private PoiSearchState addressViewData = null;
	/**
	 * Set from the location fix; the keyword search is limited to this city, and search cannot be
	 * opened while it is empty.
	 */
	private String cityName = null;
	/**
	 * True until the first handled camera stop, unless no address is saved; decides whether row 0
	 * or row 1 is selected after a fix.
	 */
	private boolean isShowingSavedAddress = true;
	/**
	 * Used to filter repeated camera-stop callbacks that arrive at an unchanged target.
	 */
	private LatLng lastCameraTarget = null;

	public AttendanceSelectAddressView() {
		setLayoutResId(R.layout.act_attendance_select_address);
	}

	/**
	 * Attaches the activity at once, so the adapters exist before onCreateView uses them.
	 */
	public static AttendanceSelectAddressView create(AttendanceSelectAddressActivity act) {
		AttendanceSelectAddressView view = new AttendanceSelectAddressView();
		view.attachActivity(act);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		super.attachActivity(act);
		// The cast requires the activity to be an AttendanceSelectAddressActivity; any other
		// BaseActivity throws ClassCastException.
		this.attendanceSelectAddressActivity = (AttendanceSelectAddressActivity) act;
		this.addressViewData = new PoiSearchState(2);
		this.poiListAdapter = new ShareLocationAdapter(this.addressViewData);
		this.poiListAdapter.setActivity(this.attendanceSelectAddressActivity);
		this.addressListAdapter = new SignLocationSearchAdapter(this.attendanceSelectAddressActivity, this.addressViewData);
		this.attendanceSelectAddressActivity.setSearchAdapter(this.addressListAdapter);
		savedAddress = this.attendanceSelectAddressActivity.getMainApp().getAttendanceMgr().getAddressData().getAddressData();
		if (savedAddress == null) {
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) {
		super.onCreateView(i, g, b);

		this.listView = (ListView) this.rootView.findViewById(R.id.lv_location_selection);
		this.mapLoadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_map_loading);
		this.locationLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_location);
		// Both header rows are inflated from the same layout with no parent, which is why the lint
		// warning is suppressed.
		View currentLocationHeaderView = i.inflate(R.layout.location_header_for_pre_select, null);
		this.currentLocationLayout = (RelativeLayout) currentLocationHeaderView.findViewById(R.id.rl_location_detail);
		this.currentLocationText = (TextView) currentLocationHeaderView.findViewById(R.id.tv_location_detail);
		this.currentLocationSelectedView = (RelativeLayout) currentLocationHeaderView.findViewById(R.id.rl_selected);
		// Hidden until the first camera stop that selects row 1 makes it visible.
		this.currentLocationLayout.setVisibility(View.GONE);

		View savedAddressHeaderView = i.inflate(R.layout.location_header_for_pre_select, null);
		this.savedAddressLayout = (RelativeLayout) savedAddressHeaderView.findViewById(R.id.rl_location_detail);
		TextView savedAddressTextView = (TextView) savedAddressHeaderView.findViewById(R.id.tv_location_detail);
		this.savedAddressSelectedView = (RelativeLayout) savedAddressHeaderView.findViewById(R.id.rl_selected);

		// This order puts the saved address at list position 0 and the current location at
		// position 1, matching selection indices 0 and 1.
		listView.addHeaderView(savedAddressHeaderView);
		listView.addHeaderView(currentLocationHeaderView);

		Logger2.info("attendance~", "AttendanceSelectAddressView(onCreateView) : " + (savedAddress == null));

		if (savedAddress == null) {
			isShowingSavedAddress = false;
			this.savedAddressLayout.setVisibility(View.GONE);
		} else {
			savedAddressTextView.setText(savedAddress.getDetailAddress());
		}

		// The headers are added before setAdapter, which older ListView versions require.
		this.listView.setAdapter(poiListAdapter);
		this.mapView = (MapView) rootView.findViewById(R.id.map_view);
		// The saved state must reach the MapView before getMap is called in initMap.
		this.mapView.onCreate(b);

		bindListeners();
		initMap();

		return rootView;
	}

	private void initMap() {
		// Guarded so that setupMap, with its listener and location source, runs only once per map.
		if (this.aMap == null) {
			this.aMap = mapView.getMap();
			setupMap();
		}
	}

	private void setupMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this as the location source and then enabling my-location makes the map call
		// activate, which starts locating.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// The zoom of 14 is applied both animated and at once; onFinish and onCancel, the
		// animation callbacks, do nothing.
		CameraUpdate camera = CameraUpdateFactory.zoomTo(14);
		aMap.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
		aMap.animateCamera(camera, 1000, this);
		aMap.moveCamera(camera);

		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				Logger2.info("attendance~", "AttendanceSelectAddressView(onCameraChangeFinish) :" + isCameraMovingByCode + " , " + isLocationReady + " , " + gesturesEnabled + " , " + isShowingSavedAddress + " , " + cameraPosition.target.latitude + " , " + cameraPosition.target.longitude);

				// Exact double comparison; only a changed target is handled, and that target is
				// recorded before any early return.
				if (lastCameraTarget == null || cameraPosition.target.latitude != lastCameraTarget.latitude || cameraPosition.target.longitude != lastCameraTarget.longitude) {
					lastCameraTarget = cameraPosition.target;

					// A stop caused by moveCameraTo only clears the flag, so picking a row does
					// not replace the list with a new search.
					if (isCameraMovingByCode) {
						isCameraMovingByCode = false;
						return;
					}

					if (!isLocationReady) {
						return;
					}

					if (!gesturesEnabled) {
						gesturesEnabled = true;
						aMap.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
					}

					// The camera center becomes the center for the nearby search and the reverse
					// geocode.
					addressViewData.setLocation(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));

					// The first handled stop after a fix comes from the camera move in
					// showLocationMarker. If an address is saved, it keeps row 0 selected with
					// confirm enabled. Later pans select row 1, and confirm stays disabled until
					// the geocode succeeds.
					if (isShowingSavedAddress) {
						addressViewData.resetToPage(0);
						attendanceSelectAddressActivity.getOptionsMenuHelper().setItemEnabled(1, true);
					} else {
						addressViewData.resetToPage(1);
						currentLocationLayout.setVisibility(View.VISIBLE);
						currentLocationText.setText(attendanceSelectAddressActivity.getStringRes(R.string.wait_for_location));
						attendanceSelectAddressActivity.getOptionsMenuHelper().setItemEnabled(1, false);
					}

					// Cleared for good here, so every later pan goes to the current-location
					// branch.
					isShowingSavedAddress = false;

					updateHeaderState();

					searchNearbyPois();
				} else {
					// A programmatic move to the target already shown ends here, and its flag with it.
					isCameraMovingByCode = false;
				}
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				showPinMarker(cameraPosition.target);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.attendanceSelectAddressActivity.backAndRelease();
				break;

			case R.id.item_first:
				// Search needs both a search center and a city, because searchPoisByKeyword limits
				// its query to cityName.
				if (this.addressViewData.getLocation() == null || TextUtils.isEmpty(this.cityName)) {
					this.attendanceSelectAddressActivity.showToastRes(R.string.not_get_position);
					break;
				}
				this.attendanceSelectAddressActivity.enterSearch();
				break;

			case R.id.item_second:
				confirmSelectedAddress();
				break;

			default:
				break;
		}
		return true;
	}

	private void bindListeners() {
		this.locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Location is restarted only when the activity reports isBackSettingEnabled.
				if (activity.isBackSettingEnabled()) {
					startLocation();
				}
			}
		});

		this.savedAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selects index 0 and moves the camera to the saved coordinates. Because the move
				// is flagged as made by code, no new search follows.
				if (savedAddress != null) {
					addressViewData.setPage(0);
					attendanceSelectAddressActivity.getOptionsMenuHelper().setItemEnabled(1, true);
					updateHeaderState();
					moveCameraTo(new LatLonPoint(savedAddress.getLatitude(), savedAddress.getLongitude()));
				}
			}
		});

		this.currentLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentPoint stays null until the first reverse geocode has started, so until
				// then this tap does nothing.
				if (currentPoint != null) {
					addressViewData.setPage(1);
					attendanceSelectAddressActivity.getOptionsMenuHelper().setItemEnabled(1, true);
					updateHeaderState();
					moveCameraTo(currentPoint);
				}
			}
		});

		this.attendanceSelectAddressActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
			@Override
			public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
				searchKeyword = s.toString();
				// Clearing the text discards pending keyword results and redraws the search list
				// empty.
				if (TextUtils.isEmpty(searchKeyword)) {
					addressViewData.resetPending();
					attendanceSelectAddressActivity.showSearchResults();
				} else {
					searchPoisByKeyword(searchKeyword);
				}
			}

			@Override
			public void onSearchReset() {
				searchKeyword = null;
				addressViewData.resetPending();
				attendanceSelectAddressActivity.showSearchResults();
			}
		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger2.wtf("debugTest", "AttendanceSelectAddressView(onItemClick) : " + position);
				// The two header rows take positions 0 and 1, so places occupy positions 2 to
				// count+1. With 3 places, only positions 2, 3 and 4 pass.
				if (position < 2 || position >= addressViewData.getPoiCount() + 2) {
					return;
				}
				// A list position equals the selection index, so position 4 selects place 2.
				addressViewData.setPage(position);
				attendanceSelectAddressActivity.getOptionsMenuHelper().setItemEnabled(1, true);
				updateHeaderState();

				PoiItem poiItem = addressViewData.getPoi(position - 2);
				moveCameraTo(poiItem.getLatLonPoint());
			}
		});

		this.addressListAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Search row p becomes selection p+2, after the two header rows. The pending
				// results are committed first, so getPoi(position) reads the same index the search
				// list showed.
				addressViewData.setPage(position + 2);
				addressViewData.commitPendingPois();
				attendanceSelectAddressActivity.exitSearch();
				refreshListView();

				PoiItem poiItem = addressViewData.getPoi(position);
				if (poiItem != null) {
					moveCameraTo(poiItem.getLatLonPoint());
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});
	}

	/**
	 * Sets the check marks of both header rows from the selected index; any index of 2 or more
	 * clears both. It then redraws the list so the place rows can reflect the selection.
	 */
	private void updateHeaderState() {
		int select = addressViewData.getPage();
		Logger2.info("attendance~", "AttendanceSelectAddressView(onNotifyDataChangedCallback) : " + select);
		switch (select) {
			case 0:
				this.savedAddressSelectedView.setVisibility(View.VISIBLE);
				this.currentLocationSelectedView.setVisibility(View.INVISIBLE);
				break;
			case 1:
				this.savedAddressSelectedView.setVisibility(View.INVISIBLE);
				this.currentLocationSelectedView.setVisibility(View.VISIBLE);
				break;
			default:
				this.savedAddressSelectedView.setVisibility(View.INVISIBLE);
				this.currentLocationSelectedView.setVisibility(View.INVISIBLE);
				break;
		}

		if (poiListAdapter != null) {
			poiListAdapter.notifyDataSetChanged();
		}
	}

	private void confirmSelectedAddress() {
		int selectItem = this.addressViewData.getPage();
		AddressData addressData = new AddressData();
		boolean result = false;
		// Index 0 is the address already stored in the manager, so confirming just leaves the
		// screen.
		if (selectItem == 0) {
			this.attendanceSelectAddressActivity.backAndRelease();
			return;
		} else if (selectItem == 1) {
			if (this.regeocodeAddress == null) {
				this.attendanceSelectAddressActivity.showToastRes(R.string.not_have_location_data);
				return;
			}
			result = this.packCurrentLocationData(addressData);
		} else {
			PoiItem poiItem = this.addressViewData.getPoi(selectItem - 2);
			if (poiItem == null) {
				this.attendanceSelectAddressActivity.showToastRes(R.string.not_have_location_data);
				return;
			}
			// packPoiItemData always returns true, so a false result here can only come from
			// packCurrentLocationData.
			result = this.packPoiItemData(poiItem, addressData);
		}

		if (result) {
			// Rejects an address that isSameAddressData matches against any address of the current
			// rule, and stays on the screen.
			for (Map.Entry<Integer, AttendanceAddressData> entry : this.attendanceSelectAddressActivity.getMainApp().getAttendanceMgr().getCurrentRuleData().getAddressDataMap().entrySet()) {
				AddressData temAddressData = entry.getValue().getAddressData();
				if (addressData.isSameAddressData(temAddressData)) {
					this.attendanceSelectAddressActivity.showToastRes(R.string.this_address_is_exist_no_need_add);
					return;
				}
			}

			// Stores the choice in the attendance manager, the same place attachActivity read
			// savedAddress from.
			this.attendanceSelectAddressActivity.getMainApp().getAttendanceMgr().getAddressData().setAddressData(addressData);
			this.attendanceSelectAddressActivity.backAndRelease();
		} else {
			this.attendanceSelectAddressActivity.showToastRes(R.string.not_have_location_data);
		}
	}

	@Override
	public void onShow() {
		// Restores the scroll position. The camera moves only when getPoi yields a place for the
		// selected index.
		refreshListView();
		PoiItem poiItem = addressViewData.getPoi(addressViewData.getPage() - 2);
		if (poiItem != null){
			moveCameraTo(poiItem.getLatLonPoint());
		}
	}

	@Override
	public void onResume() {
		this.mapView.onResume();
	}

	@Override
	public void onPause() {
		this.mapView.onPause();
		// Stops and destroys the location client; startLocation builds a new one when it is needed
		// again.
		deactivate();
	}

	@Override
	public void onDestroyState() {
		super.onDestroyState();
		// The search adapter is released and set to null after the map is destroyed.
		this.mapView.onDestroy();
		if (this.addressListAdapter != null) {
			this.addressListAdapter.release();
			this.addressListAdapter = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle o) {
		this.mapView.onSaveInstanceState(o);
	}

	/**
	 * 定位回调
	 *
	 * @param onLocationChangedListener 位置改变监听
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The listener argument is not kept; fixes go to showLocationMarker, not to the map's own
		// location layer.
		startLocation();
	}

	private void startLocation() {
		// The client is built lazily and reused. It is started only if it is not already running,
		// so repeated taps do not restart it.
		if (this.locationClient == null) {
			this.locationClient = new AMapLocationClient(this.activity);
			this.locationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation location) {
					if (location != null) {
						if (location.getErrorCode() == 0) {

							cityName = location.getCity();
							Logger2.info("attendance~", "AttendanceSelectAddressView(onLocationChanged) : " + location.getCity());
							// Confirm is disabled while the header text shows the waiting message.
							attendanceSelectAddressActivity.getOptionsMenuHelper().setItemEnabled(1, false);

							currentLocationText.setText(attendanceSelectAddressActivity.getStringRes(R.string.wait_for_location));

							// Re-selects row 0 or row 1 according to whether the saved address is
							// still shown.
							addressViewData.resetToPage(isShowingSavedAddress ? 0 : 1);
							updateHeaderState();
							// From here on, camera stops are handled by the camera listener.
							isLocationReady = true;

							showLocationMarker(new LatLng(location.getLatitude(), location.getLongitude()));
							// Only one fix is taken: deactivate stops the client and destroys it
							// right after the first success.
							deactivate();
						} else {
							// A failed fix is only logged; the loading overlay stays and the
							// camera listener keeps ignoring stops.
							String errorDesc = attendanceSelectAddressActivity.getString(R.string.location_fail) + location.getErrorCode() + ": " + location.getErrorInfo();
							Logger2.error("attendance~", "AttendanceSelectAddressView(onLocationChanged) : location failed:" + errorDesc);
						}
					}
				}
			});

			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			this.locationClient.setLocationOption(option);
		}
		if (!this.locationClient.isStarted()) {
			this.locationClient.startLocation();
		}
	}

	private void searchNearbyPois() {
		if (this.poiQuery == null) {
			// An empty-keyword query from PoiSearchQueries, 20 results per page, first page only.
			this.poiQuery = PoiSearchQueries.createQuery("");
			this.poiQuery.setPageSize(20);
			this.poiQuery.setPageNum(0);
		}
		PoiSearch poiSearch = new PoiSearch(this.activity, this.poiQuery);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				Logger2.wtf("attendance~", "AttendanceSelectAddressView(search around) : " + rCode + " , " + (result == null));
				// Only the branch with rCode 1000 and a non-empty place list replaces the list;
				// every other outcome falls through to the reset below.
				if (rCode == 1000) {
					if (result != null && result.getQuery() != null) {
						List<PoiItem> poiItemList = result.getPois();
						Logger2.wtf("attendance~", "AttendanceSelectAddressView(search around) : " + (poiItemList == null));
						if (poiItemList != null && poiItemList.size() > 0) {
							Logger2.wtf("attendance~", "AttendanceSelectAddressView(search around) : update result: " + addressViewData.getLocation().getLatitude() + "," + addressViewData.getLocation().getLongitude() + " , " + poiItemList.size());
							addressViewData.setPoiList(poiItemList);
							refreshListView();
							return;
						}
					}
				}
				// By now isShowingSavedAddress has been cleared, so a failed or empty search
				// re-selects the current-location row.
				addressViewData.resetToPage(isShowingSavedAddress ? 0 : 1);
				refreshListView();
			}

			@Override
			public void onPoiItemSearched(PoiItem arg0, int rCode) {

			}
		});
		Logger2.wtf("attendance~", "AttendanceSelectAddressView(search) : latLonPoint: " + addressViewData.getLocation().getLatitude() + " , " + addressViewData.getLocation().getLongitude());
		// Searches within 500 m of the shared search center.
		poiSearch.setBound(new PoiSearch.SearchBound(addressViewData.getLocation(), 500, true));
		poiSearch.searchPOIAsyn();

		// The reverse geocode runs only when the current-location row is selected; a search around
		// the saved address skips it.
		if (addressViewData.getPage() == 1) {
			Logger2.wtf("shareLocation~", "ShareLocationMainView(search) : select is 0");
			GeocodeSearch geocodeSearch = new GeocodeSearch(this.attendanceSelectAddressActivity);
			geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
					// A late result is ignored if the user has since selected another row.
					if (addressViewData.getPage() == 1) {
						if (rCode == 1000) {
							if (result != null) {
								regeocodeAddress = result.getRegeocodeAddress();
								if (regeocodeAddress != null) {
									attendanceSelectAddressActivity.getOptionsMenuHelper().setItemEnabled(1, true);
									// With a province, the text joins the district, the street and
									// number, and the first nearby place plus the "nearby" text.
									// For example, district D, street S, number 12 and place P
									// give "DS12P" followed by that text.
									if (!TextUtils.isEmpty(regeocodeAddress.getProvince())) {
										String addressName = regeocodeAddress.getDistrict();
										StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
										if (streetNumber != null) {
											addressName += streetNumber.getStreet() + streetNumber.getNumber();
										}
										List<PoiItem> poiItemList = regeocodeAddress.getPois();
										if (poiItemList != null && poiItemList.size() > 0) {
											PoiItem poiItem = poiItemList.get(0);
											if (poiItem != null) {
												addressName += poiItem.toString() + attendanceSelectAddressActivity.getString(R.string.nearby);
											}
										}
										currentLocationText.setText(addressName);
										return;
									} else {
										currentLocationText.setText(attendanceSelectAddressActivity.getString(R.string.location));
										return;
									}
								} else {
									currentLocationText.setText(attendanceSelectAddressActivity.getString(R.string.not_searched_data));
								}
							} else {
								currentLocationText.setText(attendanceSelectAddressActivity.getString(R.string.not_searched_data));
							}
						} else {
							currentLocationText.setText(attendanceSelectAddressActivity.getString(R.string.not_searched_data));
							// Codes 27 and 32 each get their own toast; any other code is shown in
							// a formatted message.
							if (rCode == 27) {
								attendanceSelectAddressActivity.showToastRes(R.string.net_error_please_check);
							} else if (rCode == 32) {
								attendanceSelectAddressActivity.showToastRes(R.string.invalid_verfication);
							} else {
								attendanceSelectAddressActivity.showFormattedToast(R.string.unknown_mistake_code, rCode);
							}
						}
						// Reached on every path that did not return above, so confirm stays
						// disabled whenever no usable address was found.
						attendanceSelectAddressActivity.getOptionsMenuHelper().setItemEnabled(1, false);
					}
				}

				@Override
				public void onGeocodeSearched(GeocodeResult result, int rCode) {

				}
			});
			// Recorded before the query, so the current-location row can move the camera back here
			// even before the result arrives.
			currentPoint = addressViewData.getLocation();
			// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(currentPoint, 200, GeocodeSearch.AMAP));
		}
	}

	/**
	 * 关键字搜索
	 */
	private void searchPoisByKeyword(final String searchStr) {
		PoiSearch.Query query = new PoiSearch.Query(searchStr, "", cityName);
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this.activity, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (result == null) {
					addressViewData.resetPending();
					attendanceSelectAddressActivity.showSearchResults();
					return;
				}
				// Results for text other than the latest searchKeyword are dropped, so a slower
				// earlier query cannot overwrite newer results.
				String curSearchStr = result.getQuery().getQueryString();
				Logger2.wtf("attendance~", "AttendanceSelectAddressView(search key) : " + curSearchStr);
				if (TextUtils.isEmpty(curSearchStr) || !curSearchStr.equals(searchKeyword)) {
					Logger2.wtf("attendance~", "AttendanceSelectAddressView(search key) : searchStr is changed!");
					addressViewData.resetPending();
					attendanceSelectAddressActivity.showSearchResults();
					return;
				}

				if (rCode == 1000 && result.getQuery() != null) {
					List<PoiItem> poiItemList = result.getPois();
					if (poiItemList != null && poiItemList.size() >= 1) {
						// Results are held as pending until a search row is tapped, which commits
						// them.
						addressViewData.addPendingPois(poiItemList);
						attendanceSelectAddressActivity.showSearchResults();
						return;
					} else {
						addressViewData.resetPending();
						attendanceSelectAddressActivity.showSearchResults();
						return;
					}
				} else {
					Logger2.wtf("attendance~", "AttendanceSelectAddressView(search key) : search fail!");
				}

				addressViewData.resetPending();
				attendanceSelectAddressActivity.showSearchResults();
			}

			@Override
			public void onPoiItemSearched(PoiItem arg0, int rCode) {
			}
		});
		poiSearch.searchPOIAsyn();
	}

	@SuppressLint("NewApi")
	private void refreshListView() {
		this.updateHeaderState();
		// Scrolls the selected row to the top; indices up to 2 scroll to the top of the list. For
		// example, index 5, which is place 3, is brought to the top.
		int firstVisibleItemPosition = this.addressViewData.getPage();
		if (firstVisibleItemPosition <= 2) {
			firstVisibleItemPosition = 0;
		}
		listView.smoothScrollToPositionFromTop(firstVisibleItemPosition, 0);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onFinish() {
	}

	private void moveCameraTo(LatLonPoint latLonPoint) {
		// The flag must be set before the move so that the camera listener skips the stop that
		// follows. If the target does not change, the listener's else branch clears the flag.
		isCameraMovingByCode = true;
		addressViewData.setLocation(latLonPoint);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));
	}

	private void showLocationMarker(LatLng latLng) {
		if (locationMarker == null) {
			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.title(this.attendanceSelectAddressActivity.getStringRes(R.string.current_position))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location))
					.draggable(true);
			locationMarker = aMap.addMarker(markerOptions);
		} else {
			locationMarker.setPosition(latLng);
		}
		// Kept under the pin marker, which uses z-index 2.
		locationMarker.setZIndex(1);
		// While the saved address is still shown, the camera goes to it rather than to the fix.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(isShowingSavedAddress && savedAddress != null ? savedAddress.getLatLng() : latLng));
		mapLoadingLayout.setVisibility(View.GONE);

		// On the first fix, the marker title appears for 3000 ms; the null check covers a marker
		// gone by then.
		if (isFirstLocate) {
			isFirstLocate = false;
			locationMarker.showInfoWindow();
			attendanceSelectAddressActivity.postDelayedOnView(new Runnable() {
				@Override
				public void run() {
					if (locationMarker != null) {
						locationMarker.hideInfoWindow();
					}
				}
			}, 3000);
		}
	}

	/**
	 * Called on every camera change, so the pin tracks the map center during a drag.
	 */
	private void showPinMarker(LatLng latLng) {
		if (pinMarker == null) {
			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
			pinMarker = aMap.addMarker(markerOptions);
		} else {
			pinMarker.setPosition(latLng);
		}
		pinMarker.setZIndex(2);
	}

	@Override
	public void deactivate() {
		if (this.locationClient != null) {
			this.locationClient.stopLocation();
			this.locationClient.onDestroy();
		}
		this.locationClient = null;
	}

	/**
	 * Always returns true. Without a province, only the coordinates and a generic location label
	 * are stored, with every other field empty.
	 */
	private boolean packPoiItemData(@NonNull PoiItem poiItem, @NonNull AddressData addressData) {
		LatLonPoint latLonPoint = poiItem.getLatLonPoint();
		Logger2.wtf("shareLocation~", "ShareLocationMainView(packLocationItem) : sendLocation, longitude:" + latLonPoint.getLongitude() + ",latitude:" + latLonPoint.getLatitude());
		String provinceName = poiItem.getProvinceName();
		if (TextUtils.isEmpty(provinceName)) {
			addressData.setLocationData(latLonPoint.getLatitude(), latLonPoint.getLongitude(), "", "", "", "", "", this.attendanceSelectAddressActivity.getString(R.string.location));
		} else {
			addressData.setLocationData(latLonPoint.getLatitude(),
					latLonPoint.getLongitude(),
					this.attendanceSelectAddressActivity.getString(R.string.china),
					provinceName, poiItem.getCityName(),
					poiItem.getAdName(),
					poiItem.getSnippet(),
					poiItem.toString());
		}
		return true;
	}

	/**
	 * Fails only when no geocode center or no result is present. Without a province, it falls back
	 * to the coordinates and a generic label.
	 */
	private boolean packCurrentLocationData(@NonNull AddressData addressData) {
		if (this.currentPoint == null || this.regeocodeAddress == null) {
			return false;
		}

		String provinceName = this.regeocodeAddress.getProvince();
		if (TextUtils.isEmpty(provinceName)) {
			addressData.setLocationData(this.currentPoint.getLatitude(), this.currentPoint.getLongitude(), "", "", "", "", "", this.attendanceSelectAddressActivity.getString(R.string.location));
			return true;
		}

		// The street field joins the street name and house number; the last field is the first
		// nearby place followed by the "nearby" text.
		String streetNumber = "", street = "";
		StreetNumber streetNumberObj = this.regeocodeAddress.getStreetNumber();
		if (streetNumberObj != null) {
			streetNumber = streetNumberObj.getStreet() + streetNumberObj.getNumber();
		}
		List<PoiItem> poiItemList = this.regeocodeAddress.getPois();
		if (poiItemList != null && poiItemList.size() > 0) {
			PoiItem poiItem = poiItemList.get(0);
			if (poiItem != null) {
				street = poiItem.toString() + this.attendanceSelectAddressActivity.getString(R.string.nearby);
			}
		}

		addressData.setLocationData(this.currentPoint.getLatitude(), this.currentPoint.getLongitude(),
				this.regeocodeAddress.getCountry(), provinceName, this.regeocodeAddress.getCity(),
				this.regeocodeAddress.getDistrict(), streetNumber, street);

		return true;
	}
}
