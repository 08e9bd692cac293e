/*
 * Shows a map and a list of points of interest near a chosen point so the user can pick a location
 * to share. The map calls activate once my-location is on. The first successful fix stores the
 * point and city in the shared PoiSearchState, marks the location ready and moves the camera
 * there. Each camera move that ends on a new target stores the centre as the search point and runs
 * searchPois, unless moveCameraTo made it. searchPois fills the list from a nearby search and the
 * header from a reverse geocode. The list's selected page decides what confirmSelection hands to
 * the callback: 0 for the geocoded point, i + 1 for the POI at index i.
 */
package com.norraVik.view.location;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.norraVik.activity.location.ShareLocationActivity;
import com.norraVik.adapter.location.ShareLocationAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.PoiSearchQueries;
import com.norraVik.objects.AddressData;
import com.norraVik.serialization.location.SelectLocationItemBase;
import com.norraVik.viewData.PoiSearchState;

import java.util.List;

class ShareLocationMainView implements AMap.CancelableCallback, LocationSource {
	// property
	private View rootView = null;
	private ShareLocationActivity activity = null;
	private MapView mapView = null;
	private ListView listView = null;
	private RelativeLayout detailLayout = null;
	private TextView detailText = null;
	private RelativeLayout loadingLayout = null;
	private ShareLocationAdapter adapter = null;
	private AMap aMap = null;
	private SelectLocationItemBase locationCallback = null;
	/**
	 * Last reverse-geocoded address for the search point; packRegeocodeLocation returns null while
	 * it is null.
	 */
	private RegeocodeAddress regeocodeAddress = null;
	/**
	 * Only the first fix opens the location marker's info window.
	 */
	private boolean isFirstLocate = true;
	/**
	 * Set by moveCameraTo so the camera move it causes neither resets the selection nor starts a
	 * search; the next onCameraChangeFinish clears it.
	 */
	private boolean skipNextCameraChange = false;
	private OnLocationChangedListener locationChangedListener = null;
	private AMapLocationClient locationClient = null;
	private Marker myLocationMarker = null;
	private Marker pinMarker = null;
	private PoiSearch.Query poiQuery = null;
	/**
	 * Becomes true on the first successful fix; until then finished camera moves start no search.
	 */
	private boolean locationReady = false;
	/**
	 * Gestures stay off until the first search-starting camera move after the fix, so the map
	 * cannot be panned before a location is known.
	 */
	private boolean allGesturesEnabled = false;
	private PoiSearchState locationData = null;
	/**
	 * Target of the last finished camera move; a finish at the same target is treated as no move.
	 */
	private LatLng lastCameraTarget = null;

	// method
	public ShareLocationMainView(SelectLocationItemBase locationCallback, PoiSearchState locationData) {

		this.locationCallback = locationCallback;
		this.locationData = locationData;
		this.adapter = new ShareLocationAdapter(this.locationData);

	}

	/**
	 * Must run before createView, which inflates with the activity; the cast throws
	 * ClassCastException for any other BaseActivity.
	 */
	public void attachActivity(BaseActivity activity) {
		this.activity = (ShareLocationActivity) activity;
		this.adapter.setActivity(this.activity);
	}

	/**
	 * Row 0 of the list is the header holding the address detail, so POI rows start at row 1; the
	 * MapView must get onCreate with the saved state before it is used.
	 */
	public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
		this.rootView = View.inflate(this.activity, R.layout.act_share_location_main, null);
		View headerView = inflater.inflate(R.layout.location_header_for_pre_select, null);

		this.listView = (ListView) this.rootView.findViewById(R.id.lv_location_selection);
		this.detailLayout = (RelativeLayout) headerView.findViewById(R.id.rl_location_detail);
		this.detailText = (TextView) headerView.findViewById(R.id.tv_location_detail);
		this.loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_map_loading);

		this.listView.addHeaderView(headerView);
		this.listView.setAdapter(this.adapter);

		this.mapView = (MapView) this.rootView.findViewById(R.id.map_view);
		this.mapView.onCreate(savedInstanceState);

		this.setupListClick();
		this.initMap();

		return this.rootView;
	}

	public View getView() {
		return this.rootView;
	}

	/**
	 * The map is fetched once, so a second call does not register the style and listeners again.
	 */
	private void initMap() {
		if (this.aMap == null) {
			this.aMap = this.mapView.getMap();
			this.setupMap();
		}
	}

	private void setupMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(1.0f);
		this.aMap.setMyLocationStyle(myLocationStyle);
		this.aMap.setLocationSource(this);
		this.aMap.getUiSettings().setMyLocationButtonEnabled(true);
		this.aMap.setMyLocationEnabled(true);
		// Zooms to level 14, both animated and at once; the animation reports to this object's
		// onCancel and onFinish.
		CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(14f);
		this.aMap.getUiSettings().setAllGesturesEnabled(this.allGesturesEnabled);
		this.aMap.animateCamera(mCameraUpdate, 1000, this);
		this.aMap.moveCamera(mCameraUpdate);

		AddressData addressData = this.locationCallback.getAddressData();
		if (addressData != null) {
		}

		// The pin follows the camera centre while it moves; only a finished move can start a
		// search.
		this.aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				showPinMarker(cameraPosition.target);
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				if (lastCameraTarget == null || cameraPosition.target.latitude != lastCameraTarget.latitude || cameraPosition.target.longitude != lastCameraTarget.longitude) {
					lastCameraTarget = cameraPosition.target;
					if (skipNextCameraChange) {
						skipNextCameraChange = false;
					} else if (locationReady) {
						if (allGesturesEnabled == false) {
							allGesturesEnabled = true;
							aMap.getUiSettings().setAllGesturesEnabled(allGesturesEnabled);
						}
						// The new centre becomes the search point; action bar item 1 stays
						// disabled and the header shows a waiting text until the reverse geocode
						// in searchPois succeeds.
						locationData.setLocation(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
						activity.getActionBarHelper().setItemEnabled(1, false);
						detailLayout.setVisibility(View.VISIBLE);
						detailText.setText(activity.getStringRes(R.string.wait_for_location));
						// Called before searchPois, whose reverse geocode runs only while the page
						// is 0.
						locationData.resetToPage(0);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						searchPois();
					}
				} else {
					// A move made in code onto the current target settles here, so its flag is
					// cleared as well.
					skipNextCameraChange = false;
				}
			}

		});
	}

	private void setupListClick() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the header, so rows 1 to getPoiCount() are POIs and the page stores the
				// row itself, e.g. row 3 selects the POI at index 2. moveCameraTo keeps the
				// resulting camera move from starting a new search.
				if (position >= 1 && position <= locationData.getPoiCount()) {
					locationData.setPage(position);
					detailLayout.setVisibility(View.GONE);
					activity.getActionBarHelper().setItemEnabled(1, true);
					adapter.notifyDataSetChanged();
					moveCameraTo(locationData.getPoi(position - 1).getLatLonPoint());
				}
			}
		});
	}

	/**
	 * Page 0 sends the reverse-geocoded point, any other page the POI at page - 1, e.g. page 4
	 * sends getPoi(3). A null address, such as before any geocode has succeeded, shows a toast
	 * instead of calling clickDone.
	 */
	public void confirmSelection() {
		int page = this.locationData.getPage();
		AddressData addressData = null;
		if (page == 0) {
			addressData = this.packRegeocodeLocation();
		} else {
			page--;
			addressData = this.packLocationItem(this.locationData.getPoi(page));
		}

		if (addressData == null) {
			this.activity.showToast(this.activity.getString(R.string.not_have_location_data));
		} else if (this.locationCallback != null) {
			this.locationCallback.clickDone(this.activity, addressData);
		}
	}

	/**
	 * Redraws the list for the current page and centres the map on the POI at page - 1 without
	 * starting a search; the camera moves only when getPoi returns a POI.
	 */
	public void selectLastPoi() {
		this.refreshList();
		PoiItem select = this.locationData.getPoi(this.locationData.getPage() - 1);
		if (select != null) {
			this.moveCameraTo(select.getLatLonPoint());
		}
	}

	public void onResume() {
		this.mapView.onResume();
	}

	/**
	 * Stops the location client as well; a later activate call creates a new one.
	 */
	public void onPause() {
		this.mapView.onPause();
		this.deactivate();
	}

	public void onDestroy() {
		this.mapView.onDestroy();
	}

	public void saveState(Bundle outState) {
		this.mapView.onSaveInstanceState(outState);
	}

	/**
	 * Map callback once my-location is enabled in setupMap. A client is made only when none
	 * exists; it runs in high-accuracy mode, and deactivate tears it down after the first
	 * successful fix.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		this.locationChangedListener = listener;
		if (this.locationClient == null) {
			this.locationClient = new AMapLocationClient(this.activity.getApplicationContext());
			this.locationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation loc) {
					if (locationChangedListener != null && loc != null) {
						// Error code 0 is success. The city is stored as the keyword, which the
						// search view uses as a fallback city for an empty search.
						if (loc != null && loc.getErrorCode() == 0) {
							locationData.setKeyword(loc.getCity());
							Logger2.wtf("shareLocation~", "ShareLocationMainView(onLocationChanged) : " + loc.getCity());
							locationData.setLocation(new LatLonPoint(loc.getLatitude(), loc.getLongitude()));
							activity.getActionBarHelper().setItemEnabled(1, false);
							detailLayout.setVisibility(View.VISIBLE);
							detailText.setText(activity.getStringRes(R.string.wait_for_location));
							locationData.resetToPage(0);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Setting locationReady before showMyLocationMarker lets the camera
							// move made there reach the search branch of onCameraChangeFinish.
							// That move does not set skipNextCameraChange, and the branch runs
							// when the target changes.
							locationReady = true;
							showMyLocationMarker();
							deactivate();
						} else {
							// Failures are only logged; the client is not stopped here.
							String errText = activity.getString(R.string.location_fail) + loc.getErrorCode() + ": " + loc.getErrorInfo();
							Logger2.wtf("shareLocation~", "ShareLocationMainView(onLocationChanged) : location failed:" + errText);
						}
					}
				}
			});

			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			this.locationClient.setLocationOption(option);
			this.locationClient.startLocation();
		}
	}

	/**
	 * Runs two asynchronous lookups for locationData's point: a POI search within 500 metres that
	 * fills the list and, while the page is 0, a reverse geocode within 200 metres that fills the
	 * header and decides whether action item 1 is enabled. The query is built once and reused,
	 * always for page 0 with 20 results.
	 */
	private void searchPois() {
		// search at nearby
		if (this.poiQuery == null) {
			this.poiQuery = PoiSearchQueries.createQuery("");
		}

		this.poiQuery.setPageSize(20);
		this.poiQuery.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this.activity.getApplicationContext(), this.poiQuery);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// 1000 is the success code; a failed or empty answer goes back to page 0 and
				// redraws.
				if (rCode == 1000 && result != null && result.getQuery() != null) {
					List<PoiItem> poiList = result.getPois();
					if (poiList != null && poiList.size() > 0) {
						Logger2.wtf("shareLocation~", "ShareLocationMainView(onPoiSearched) : update result: " + locationData.getLocation().getLatitude() + "," + locationData.getLocation().getLongitude());
						locationData.setPoiList(poiList);
						refreshList();
					} else {
						locationData.resetToPage(0);
						refreshList();
					}
				} else {
					locationData.resetToPage(0);
					refreshList();
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem item, int rCode) {
			}
		});

		Logger2.wtf("shareLocation~", "ShareLocationMainView(search) : latlonPoint: " + locationData.getLocation().getLatitude() + " , " + locationData.getLocation().getLongitude());
		poiSearch.setBound(new PoiSearch.SearchBound(locationData.getLocation(), 500, true));
		poiSearch.searchPOIAsyn();

		if (this.locationData.getPage() == 0) {
			Logger2.wtf("shareLocation~", "ShareLocationMainView(search) : select is 0");
			// Captured so the listener can tell whether its answer still belongs to the current
			// point.
			final LatLonPoint queryPoint = this.locationData.getLocation();
			GeocodeSearch geocoderSearch = new GeocodeSearch(this.activity);
			geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
					// A late answer is dropped if the user has picked a POI or moved the map in
					// the meantime.
					if (locationData.getPage() == 0 && queryPoint.equals(locationData.getLocation())) {
						detailLayout.setVisibility(View.VISIBLE);
						if (rCode == 1000) {
							if (result != null) {
								regeocodeAddress = result.getRegeocodeAddress();
								if (regeocodeAddress != null) {
									// Only a found address enables confirming; every other outcome
									// falls through to the disable at the end.
									activity.getActionBarHelper().setItemEnabled(1, true);
									if (!TextUtils.isEmpty(regeocodeAddress.getProvince())) {
										// The header reads district, street and number, then the
										// first nearby POI with the nearby suffix; without a
										// province only a generic location label is shown.
										String place = regeocodeAddress.getDistrict();
										StreetNumber sn = regeocodeAddress.getStreetNumber();
										if (sn != null) {
											place = place + sn.getStreet() + sn.getNumber();
										}

										List<PoiItem> poiList = regeocodeAddress.getPois();
										if (poiList != null && poiList.size() > 0) {
											PoiItem item = poiList.get(0);
											if (item != null) {
												place = place + item.toString() + activity.getString(R.string.nearby);
											}
										}

										detailText.setText(place);
									} else {
										detailText.setText(activity.getString(R.string.location));
									}
									// Returning skips the disable at the end of the listener.
									return;
								} else {
									detailText.setText(activity.getString(R.string.not_searched_data));
								}
							} else {
								detailText.setText(activity.getString(R.string.not_searched_data));
							}
						} else {
							detailText.setText(activity.getString(R.string.not_searched_data));
							// Code 27 gets a network toast, 32 a verification toast, any other a
							// toast with the code.
							if (rCode == 27) {
								activity.showToast(activity.getString(R.string.net_error_please_check));
							} else if (rCode == 32) {
								activity.showToast(activity.getString(R.string.invalid_verfication));
							} else {
								activity.showFormattedToast(R.string.unknown_mistake_code, new Object[] { rCode });
							}
						}
						activity.getActionBarHelper().setItemEnabled(1, false);
					}
				}

				@Override
				public void onGeocodeSearched(GeocodeResult result, int rCode) {
				}
			});

			// Looks up the address within 200 metres, with autonavi as the coordinate system.
			RegeocodeQuery query = new RegeocodeQuery(this.locationData.getLocation(), 200, "autonavi");
			geocoderSearch.getFromLocationAsyn(query);
		} else {
			this.detailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the list and shows the header detail only for page 0. The page equals the selected
	 * row's position, so that row is scrolled to the top. Pages 0 and 1 scroll to row 0 so the
	 * header stays in view: page 1 shows the header and the first POI, while page 5 puts the fifth
	 * POI at the top.
	 */
	@SuppressLint("NewApi")
	private void refreshList() {
		this.adapter.notifyDataSetChanged();
		int page = this.locationData.getPage();
		this.detailLayout.setVisibility((page > 0) ? View.GONE : View.VISIBLE);
		Logger2.wtf("shareLocation~", "ShareLocationMainView(searchLocationResult) : select:" + page + " , " + this.locationData.getPoiCount());
		if (page < 2) {
			page = 0;
		}
		this.listView.smoothScrollToPositionFromTop(page, 0);
	}

	/**
	 * Returns null for a null item. A POI without a province carries only its coordinates and a
	 * generic label; otherwise the ad name is used as district, the snippet as street and toString
	 * as place name.
	 */
	private AddressData packLocationItem(PoiItem locationItem) {
		AddressData addressData = null;
		if (locationItem != null) {
			addressData = new AddressData();

			LatLonPoint latLonPoint = locationItem.getLatLonPoint();
			addressData.setLongitude(latLonPoint.getLongitude());
			addressData.setLatitude(latLonPoint.getLatitude());
			Logger2.wtf("shareLocation~", "ShareLocationMainView(packLocationItem) : sendLocation, longitude:" + latLonPoint.getLongitude() + ",latitude:" + latLonPoint.getLatitude());
			String province = locationItem.getProvinceName();
			if (TextUtils.isEmpty(province)) {
				addressData.setPlaceName(this.activity.getString(R.string.location));
			} else {
				addressData.setProvince(province);
				addressData.setCity(locationItem.getCityName());
				addressData.setDistrict(locationItem.getAdName());
				addressData.setStreet(locationItem.getSnippet());
				addressData.setPlaceName(locationItem.toString());
			}
		}
		return addressData;
	}

	/**
	 * Builds the page 0 address from the stored point and the last reverse-geocode answer, or null
	 * if either is missing. Without a province only the coordinates and a generic label are set.
	 * Otherwise the street is street plus number, and the place name is the first nearby POI with
	 * the nearby suffix; each is empty when its source is missing.
	 */
	private AddressData packRegeocodeLocation() {
		AddressData addressData = null;
		LatLonPoint latLonPoint = this.locationData.getLocation();
		if (latLonPoint == null || this.regeocodeAddress == null) {
			return null;
		}

		addressData = new AddressData();
		addressData.setLatitude(latLonPoint.getLatitude());
		addressData.setLongitude(latLonPoint.getLongitude());
		String province = regeocodeAddress.getProvince();
		if (TextUtils.isEmpty(province)) {
			addressData.setPlaceName(this.activity.getString(R.string.location));
		} else {
			StreetNumber streetNumber = this.regeocodeAddress.getStreetNumber();
			String street = "";
			if (streetNumber != null) {
				street += streetNumber.getStreet() + streetNumber.getNumber();
			}

			List<PoiItem> poiList = this.regeocodeAddress.getPois();
			String placeName = "";
			if (poiList != null && poiList.size() > 0) {
				PoiItem item = poiList.get(0);
				if (item != null) {
					placeName = item.toString() + this.activity.getString(R.string.nearby);
				}
			}

			addressData.setProvince(province);
			addressData.setCity(regeocodeAddress.getCity());
			addressData.setDistrict(regeocodeAddress.getDistrict());
			addressData.setStreet(street);
			addressData.setPlaceName(placeName);
		}

		return addressData;
	}

	/**
	 * The flag is set before the move so the onCameraChangeFinish it causes does not search again;
	 * a move onto the current target clears it through the unchanged-target branch.
	 */
	private void moveCameraTo(LatLonPoint latLonPoint) {
		this.skipNextCameraChange = true;
		CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
		this.aMap.moveCamera(cameraUpdate);
	}

	/**
	 * Places or moves the location marker at the search point, centres the camera on it and hides
	 * the loading overlay. Only the first call opens the info window, which is closed 3000 ms
	 * later if the marker still exists.
	 */
	private void showMyLocationMarker() {
		LatLng currentLatLng = new LatLng(this.locationData.getLocation().getLatitude(), this.locationData.getLocation().getLongitude());

		if (this.myLocationMarker == null) {
			this.myLocationMarker = this.aMap.addMarker(new MarkerOptions().position(currentLatLng).title(this.activity.getStringRes(R.string.current_position)).icon(BitmapDescriptorFactory.fromResource(
					R.drawable.my_location)).draggable(true));
		} else {
			this.myLocationMarker.setPosition(currentLatLng);
		}

		// Z-index 1 keeps it under the pin at 2.
		this.myLocationMarker.setZIndex(1);
		CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(currentLatLng);
		this.aMap.moveCamera(cameraUpdate);
		this.loadingLayout.setVisibility(View.GONE);

		if (this.isFirstLocate) {
			this.isFirstLocate = false;
			this.myLocationMarker.showInfoWindow();

			this.activity.postDelayedOnView(new Runnable() {
				@Override
				public void run() {
					if (myLocationMarker != null) {
						myLocationMarker.hideInfoWindow();
					}
				}
			}, 3000);
		}
	}

	/**
	 * The pin marks the camera centre, the point a finished move will search; it is created on
	 * first use and drawn above the location marker.
	 */
	private void showPinMarker(LatLng center) {
		if (this.pinMarker == null) {
			this.pinMarker = this.aMap.addMarker(new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
		} else {
			this.pinMarker.setPosition(center);
		}

		this.pinMarker.setZIndex(2);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFinish() {
	}

	/**
	 * Runs from onPause and after the first fix as well. Nulling the client lets the next activate
	 * create a fresh one.
	 */
	@Override
	public void deactivate() {
		this.locationChangedListener = null;

		if (this.locationClient != null) {
			this.locationClient.stopLocation();
			this.locationClient.onDestroy();
		}
		this.locationClient = null;
	}
}
