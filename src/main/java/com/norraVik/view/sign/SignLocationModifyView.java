/*
 * Lets the user pick a sign-in location: it gets a device fix from AMap, searches points of
 * interest within searchRadius of that fix, and shows them in a list and as a single map marker.
 * One PoiSearchState object is shared by the list adapter, the search adapter and this view, and
 * its page value is the index of the selected POI. The user can choose by tapping a list row, or
 * by typing a keyword in the search toolbar and tapping a result, which commits the pending
 * results. Confirming stores the selected POI in the member manager and leaves the screen. create
 * attaches the activity and builds the adapters. setSearchParams must run before onCreateView,
 * because the hint text and the zoom level read searchRadius there.
 */
package com.norraVik.view.sign;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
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
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.activity.sign.SignLocationModifyActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.sign.SignLocationSearchAdapter;
import com.norraVik.adapter.sign.SignLocationModifyAdapter;
import com.norraVik.exceptiondata.LocationExceptionData;
import com.norraVik.misc.PoiSearchQueries;
import com.norraVik.misc.Logger2;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.PoiSearchState;

import java.util.List;

/**
 * The view is its own LocationSource, so the map starts and stops location through activate and
 * deactivate. It is also its own camera callback and marker click listener.
 */
public class SignLocationModifyView extends BaseView implements AMap.CancelableCallback, AMap.OnMarkerClickListener, LocationSource {
	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private PoiSearch poiSearch;
	private SignLocationModifyActivity modifyActivity;
	/**
	 * The same instance is given to both adapters, so a page change made here is seen by both
	 * lists.
	 */
	private PoiSearchState locationData;
	/**
	 * Starts at -1. It is matched in onKeyEvent and sent with every location error report.
	 */
	private int enterpriseId;
	/**
	 * Sets the radius of both POI searches, the number shown in the hint header and the initial
	 * zoom.
	 */
	private int searchRadius;
	private ListView listView;
	private RelativeLayout loadingLayout;
	private SignLocationModifyAdapter poiAdapter;
	/**
	 * Holds the latest search text, so a keyword search result whose query no longer matches is
	 * ignored.
	 */
	private String searchKeyword;
	private SignLocationSearchAdapter selectionAdapter;
	/**
	 * Created on the first error and reused for later reports.
	 */
	private LocationExceptionData exceptionData;

	public SignLocationModifyView() {
		this.modifyActivity = null;
		this.locationData = null;
		this.enterpriseId = -1;
		this.searchRadius = 0;
		this.listView = null;
		this.loadingLayout = null;
		this.poiAdapter = null;
		this.searchKeyword = null;
		this.selectionAdapter = null;
		this.exceptionData = null;
		// The layout id is set here, before the base class inflates the root view in onCreateView.
		setLayoutResId(R.layout.sign_location_modify_main);
	}

	public static SignLocationModifyView create(SignLocationModifyActivity activity) {
		SignLocationModifyView newView = new SignLocationModifyView();
		newView.attachActivity(activity);
		return newView;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// The cast means only a SignLocationModifyActivity can be attached; any other activity
		// throws ClassCastException.
		modifyActivity = (SignLocationModifyActivity) activity;
		locationData = new PoiSearchState();
		poiAdapter = new SignLocationModifyAdapter(modifyActivity, locationData);
		selectionAdapter = new SignLocationSearchAdapter(modifyActivity, locationData);
		modifyActivity.setSearchAdapter(selectionAdapter);
		// The base attach runs last, after the state and both adapters exist.
		super.attachActivity(activity);
	}

	public void setSearchParams(int enterpriseId, int searchRadius) {
		this.enterpriseId = enterpriseId;
		this.searchRadius = searchRadius;
	}

	@Override
	public boolean onKeyEvent(int eventId) {
		// Returns true only for an event id equal to the enterprise id. With the default -1, that
		// is only an event id of -1.
		return enterpriseId == eventId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		listView = (ListView) rootView.findViewById(R.id.lv_location_selection);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_map_loading);
		// The hint row becomes header position 0, so every POI row sits one position after its
		// index in the state. For example, with a radius of 500 the hint text is formatted with
		// 500.
		View hintView = inflater.inflate(R.layout.sign_modify_list_hint, listView, false);
		((TextView) hintView.findViewById(R.id.tv_modify_list_hint)).setText(String.format(modifyActivity.getStringRes(R.string.could_select_n_valid_location), Integer.valueOf(
				searchRadius)));
		listView.addHeaderView(hintView);
		listView.setAdapter(poiAdapter);
		mapView = (MapView) rootView.findViewById(R.id.map_view);
		// The map view gets its own onCreate with the saved bundle before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		setupListeners();
		initMap();
		return rootView;
	}

	private void initMap() {
		// setupMap runs once per map instance. onDestroyState resets aMap to null.
		if (aMap == null) {
			aMap = mapView.getMap();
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
		// Registering this object as the location source and enabling my-location makes the map
		// call activate, which starts the location client.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setAllGesturesEnabled(true);
		// The zoom level is derived from the radius through PoiSearchState.pageSizeFor.
		CameraUpdate update = CameraUpdateFactory.zoomTo(PoiSearchState.pageSizeFor(searchRadius));
		// The animation reports to this object's onFinish and onCancel, which do nothing.
		// moveCamera then applies the same update at once.
		aMap.animateCamera(update, 1000L, this);
		aMap.moveCamera(update);
		aMap.setOnMarkerClickListener(this);
	}

	private void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the hint header
				if (position >= 1) {
					// Subtracts the header row to get the POI index; for example, tapping row 3
					// selects page 2.
					locationData.setPage(position - 1);
					refreshMarkers(true);
					poiAdapter.notifyDataSetChanged();
				}
			}
		});
		modifyActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
			@Override
			public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
				// The keyword is stored before the search starts, so its callback can compare
				// against it.
				searchKeyword = s.toString();
				// Empty text clears the pending results and redraws the search list instead of
				// searching.
				if (TextUtils.isEmpty(searchKeyword)) {
					locationData.resetPending();
					modifyActivity.showSearchResults();
					return;
				}
				searchPoi(searchKeyword);
			}

			@Override
			public void onSearchReset() {
				searchKeyword = null;
				locationData.resetPending();
				modifyActivity.showSearchResults();
			}
		});
		selectionAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The search adapter has no header, so the position is used as the index as it is.
				// The index is set before the pending POIs are committed, and the map and list are
				// redrawn only after the search UI closes.
				locationData.setPage(position);
				locationData.commitPendingPois();
				modifyActivity.exitSearch();
				refreshMarkers(true);
				scrollToSelected();
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				modifyActivity.backAndRelease();
				break;
			case R.id.item_first:
				// Searching needs a located position. Without one, only a toast is shown.
				if (locationData.getLocation() == null) {
					modifyActivity.showToast(modifyActivity.getStringRes(R.string.not_get_position));
					break;
				}
				modifyActivity.enterSearch();
				break;
			case R.id.item_second:
				confirmSelection();
				break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is replaced on each call, but a client is built only when none exists;
		// deactivate clears it.
		locationChangedListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(modifyActivity.getApplicationContext());
			AMapLocationClientOption locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation aLocation) {
					// A missing listener or a missing location is reported with error code -1.
					if (locationChangedListener == null || aLocation == null) {
						reportLocationError(-1, "SignLocationModifyMainView AMapLocation null");
					} else if (aLocation.getErrorCode() == 0) {
						locationChangedListener.onLocationChanged(aLocation);
						searchNearbyPoi();
					} else {
						reportLocationError(aLocation.getErrorCode(), aLocation.getErrorInfo());
						Logger2.error("location failed:" + (modifyActivity.getStringRes(R.string.location_fail) + aLocation.getErrorCode() + ": " + aLocation.getErrorInfo()));
					}
				}
			});
			// High-accuracy mode is set after the listener is registered and before the client
			// starts.
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	private void reportLocationError(int errorCode, String errorMsg) {
		if (exceptionData == null) {
			exceptionData = new LocationExceptionData();
		}
		exceptionData.setEnterpriseId(enterpriseId);
		// The report carries the current network name, the error code and message, and this
		// class's simple name.
		exceptionData.setNetName(NetWorkStateMgr.getApnName(activity.getMainApp()));
		exceptionData.setErrorCodeInfo(errorCode, errorMsg);
		exceptionData.setExceptionPosition(getClass().getSimpleName());
		exceptionData.sendBGExceptionData(activity);
	}

	private void searchNearbyPoi() {
		// The POI search runs only while a client exists, and it reads the client's last known
		// location rather than the fix passed to the listener.
		if (locationClient != null) {
			PoiSearch.Query currentQuery = PoiSearchQueries.createQuery("");
			currentQuery.setPageSize(20);
			currentQuery.setPageNum(0);
			AMapLocation aMapLocation = locationClient.getLastKnownLocation();
			// Storing the location here is what allows the search menu item to open.
			locationData.setLocation(new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
			PoiSearch poiSearch = new PoiSearch(modifyActivity.getApplicationContext(), currentQuery);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
				@Override
				public void onPoiSearched(PoiResult result, int code) {
					StringBuilder errorReport = new StringBuilder();
					// Only code 1000 counts as success. A null result, a null query or an empty
					// list falls through and is reported with code -1 and a text that names the
					// case.
					if (code == 1000) {
						if (result == null || result.getQuery() == null) {
							errorReport.append("SignLocationModifyMainView query result is null");
							Logger2.error("SignLocationModifyMainView, location failed: 2");
						} else {
							List<PoiItem> poiItems = result.getPois();
							if (poiItems == null || poiItems.size() <= 0) {
								errorReport.append("SignLocationModifyMainView search poiItem is null");
								Logger2.error("SignLocationModifyMainView, location failed: 1");
							} else {
								// The results replace the list and the first POI is selected. The
								// return skips the error report.
								locationData.setPoiList(poiItems);
								locationData.setPage(0);
								showLocationResults();
								return;
							}
						}
					} else {
						errorReport.append("SignLocationModifyMainView search result code: ").append(code);
						Logger2.error("SignLocationModifyMainView, location failed: 3");
					}
					reportLocationError(-1, errorReport.toString());
				}

				@Override
				public void onPoiItemSearched(PoiItem item, int code) {
				}
			});
			Logger2.warn("sign~", "SignLocationModifyMainView(search) : latLonPoint: " + locationData.getLocation().getLatitude() + " , " + locationData.getLocation().getLongitude());
			// The search is limited to searchRadius around the stored location.
			poiSearch.setBound(new PoiSearch.SearchBound(locationData.getLocation(), searchRadius, true));
			poiSearch.searchPOIAsyn();
		}
	}

	private void showLocationResults() {
		// 8 is View.GONE, so the loading overlay is hidden once results arrive.
		loadingLayout.setVisibility(8);
		refreshMarkers(true);
		scrollToSelected();
		// Location stops after the first successful search, so later fixes cannot rerun the search
		// and reset the selection to page 0.
		deactivate();
	}

	private void addCurrentPositionMarker() {
		LatLng latLng = new LatLng(locationData.getLocation().getLatitude(), locationData.getLocation().getLongitude());
		// This marker shows the device position when no POI is selected.
		aMap.addMarker(new MarkerOptions().position(latLng).title(modifyActivity.getStringRes(R.string.current_position)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
				.draggable(true));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
	}

	private void clearMarkers() {
		try {
			// Only markers the map reports on screen are removed. Any exception is ignored, so a
			// refresh still adds its new marker.
			List<Marker> markers = aMap.getMapScreenMarkers();
			if (markers != null && markers.size() > 0) {
				for (Marker marker : markers) {
					marker.remove();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the markers and adds one: the selected POI, or the current position when none is
	 * selected. With showInfo, the info window opens and the camera centers on the POI.
	 */
	private void refreshMarkers(boolean showInfo) {
		clearMarkers();
		PoiItem item = locationData.getCurrentPoi();
		if (item == null) {
			addCurrentPositionMarker();
			return;
		}
		LatLng point = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
		Marker marker = aMap.addMarker(new MarkerOptions().position(point).title(item.toString()).period(0).draggable(true));
		if (showInfo) {
			marker.showInfoWindow();
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
		}
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		// The field is cleared even when no client existed, so the next activate builds a fresh
		// client.
		locationClient = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// There is only one marker at a time, so a marker click reopens its info window and brings
		// the matching list row into view.
		marker.showInfoWindow();
		scrollToSelected();
		return false;
	}

	@SuppressLint({"NewApi"})
	private void scrollToSelected() {
		poiAdapter.notifyDataSetChanged();
		// Page 0 scrolls to row 0, the header, which keeps the first POI row just below it. Page n
		// above 0 goes to row n+1; for example, page 2 goes to row 3.
		int position = locationData.getPage();
		// shift past the hint header row
		if (position > 0) {
			position++;
		}
		listView.smoothScrollToPositionFromTop(position, 0);
	}

	private void searchPoi(String s) {
		// Each call builds its own query. The field is replaced, so teardown only reaches the
		// latest keyword search.
		final PoiSearch.Query query = PoiSearchQueries.createQuery(s);
		query.setPageSize(20);
		query.setPageNum(0);
		poiSearch = new PoiSearch(modifyActivity.getApplicationContext(), query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rcode) {
				String searchStr = query.getQueryString();
				// The callback reads the query this searchPoi call built, not the shared field.
				// Results are used only when that query still equals the current
				// keyword, so late or stale responses are dropped.
				if (!TextUtils.isEmpty(searchStr) && searchStr.equals(searchKeyword)) {
					// As in the nearby search, only code 1000 with a result and a query is used.
					if (rcode == 1000 && result != null && result.getQuery() != null) {
						List<PoiItem> poiItems = result.getPois();
						// No matches clears the pending list, so the search list shows nothing.
						if (poiItems == null || poiItems.size() < 1) {
							locationData.resetPending();
							modifyActivity.showSearchResults();
							return;
						}
						locationData.addPendingPois(poiItems);
						modifyActivity.showSearchResults();
						return;
					}
					Logger2.warn("sign~", "SignLocationModifySearchView(onPoiSearched) : search fail!");
				} else {
					Logger2.warn("sign~", "SignLocationModifySearchView(onPoiSearched) : searchStr is changed!");
					return;
				}
				// Reached on a failed search. The pending list is cleared and the search list
				// redrawn.
				locationData.resetPending();
				modifyActivity.showSearchResults();
			}

			@Override
			public void onPoiItemSearched(PoiItem item, int code) {
			}
		});
		// Uses the same bound as the nearby search, around the location stored after the first
		// fix.
		poiSearch.setBound(new PoiSearch.SearchBound(locationData.getLocation(), searchRadius, true));
		poiSearch.searchPOIAsyn();
	}

	private void confirmSelection() {
		// The page is passed to getItem as it is, without the header offset used by the list rows.
		// A null item shows a toast and stays on the screen.
		PoiItem poi = (PoiItem) poiAdapter.getItem(locationData.getPage());
		if (poi == null) {
			modifyActivity.showToast(modifyActivity.getStringRes(R.string.select_position));
			return;
		}
		// The chosen POI is stored in the member manager before the screen closes.
		modifyActivity.getMainApp().getMemberMgr().setLocationItem(poi);
		modifyActivity.backAndRelease();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map view needs the activity lifecycle forwarded to it.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates also stop when the screen pauses.
		deactivate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onDestroyState() {
		super.onDestroyState();
		// Besides destroying the map, this detaches the listener from the last keyword search, so
		// a late result cannot reach the fields cleared below.
		mapView.onDestroy();
		mapView = null;
		listView = null;
		loadingLayout = null;
		if (poiSearch != null) {
			poiSearch.setOnPoiSearchListener(null);
			poiSearch = null;
		}
		if (poiAdapter != null) {
			poiAdapter.release();
			poiAdapter = null;
		}
		if (selectionAdapter != null) {
			selectionAdapter.release();
			selectionAdapter = null;
		}
		modifyActivity = null;
		locationData = null;
		searchRadius = 0;
		aMap = null;
		locationChangedListener = null;
		locationClient = null;
		searchKeyword = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves its own state into the same bundle.
		mapView.onSaveInstanceState(outState);
	}
}
