/*
 * Searches POIs by a typed keyword, lists the results page by page and hands the chosen one back
 * to the parent view. Each text change drops the current query and search and clears the pending
 * results. For a non-empty keyword it then starts a new search from page 0 with no city.
 * onPoiSearched ignores answers to any other query, retries an empty first page in the city stored
 * in the shared PoiSearchState, and appends results as pending POIs. Scrolling to the loading
 * footer asks for the next page, and a row click commits the pending POIs and closes the search
 * through setSharing(false).
 */
package com.norraVik.view.location;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zallarix.iminc.R;
import com.norraVik.activity.location.ShareLocationActivity;
import com.norraVik.adapter.location.PoiAdapter;
import com.norraVik.misc.LocationUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilters;
import com.norraVik.viewData.PoiSearchState;

import java.util.List;

class ShareLocationSearchView implements PoiSearch.OnPoiSearchListener {
	// property
	private View rootView = null;
	private ShareLocationActivity activity = null;
	private ShareLocationView parentView = null;
	private ImageView backButton = null;
	private EditText searchEdit = null;
	private ImageButton deleteButton = null;
	private ListView resultList = null;
	private RelativeLayout loadingLayout = null;
	private RelativeLayout noResultLayout = null;
	private PoiAdapter adapter = null;
	private PoiSearch.Query poiQuery = null;
	private com.amap.api.services.poisearch.PoiSearch poiSearch = null;
	private PoiResult lastResult = null;
	private PoiSearchState locationData = null;
	private String keyword = null;

	// method
	public ShareLocationSearchView(ShareLocationView parentView, PoiSearchState locationData) {
		this.parentView = parentView;
		this.locationData = locationData;
	}

	/**
	 * The adapter is made here, so this must run before createView, which sets it on the list.
	 */
	public void attachActivity(ShareLocationActivity activity) {
		this.activity = activity;
		this.adapter = new PoiAdapter(this.activity, this.locationData);
	}

	@SuppressLint("InflateParams")
	public View createView(LayoutInflater inflater) {
		this.rootView = View.inflate(this.activity, R.layout.sign_location_search, null);
		// The loading footer is the list's last row; while it is visible, a page request is still
		// waiting for its answer.
		View footerView = inflater.inflate(R.layout.item_loading_more, null);

		this.backButton = (ImageView) this.rootView.findViewById(R.id.iv_back);
		this.searchEdit = (EditText) this.rootView.findViewById(R.id.search_edit);
		this.deleteButton = (ImageButton) this.rootView.findViewById(R.id.search_delete);
		this.resultList = (ListView) this.rootView.findViewById(R.id.lv_result);
		TextView noResultCaption = (TextView) this.rootView.findViewById(R.id.tv_no_result);
		this.noResultLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_no_result);
		this.loadingLayout = (RelativeLayout) footerView.findViewById(R.id.rl_loading);

		this.resultList.addFooterView(footerView);
		this.resultList.setAdapter(this.adapter);

		noResultCaption.setText(this.activity.getStringRes(R.string.no_find_your_search_location));

		this.noResultLayout.setVisibility(View.GONE);
		this.bindListeners();
		return this.rootView;
	}

	public View getView() {
		return this.rootView;
	}

	/**
	 * Setting empty text also runs afterTextChanged, which drops the query; the lines after it
	 * repeat that clearing and open the keyboard.
	 */
	public void reset() {
		this.searchEdit.setText("");
		this.activity.showSoftInput(this.searchEdit);
		this.lastResult = null;
		this.locationData.resetPending();
		this.adapter.notifyDataSetChanged();
		this.loadingLayout.setVisibility(View.GONE);
		this.noResultLayout.setVisibility(View.GONE);
	}

	public void hideKeyboard() {
		this.activity.closeSoftInput(this.searchEdit);
	}

	private void bindListeners() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentView.setSharing(false);
			}
		});

		this.searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Dropping poiQuery and poiSearch makes onPoiSearched ignore answers to the
				// earlier keyword and makes loadMore do nothing until a new first page arrives.
				keyword = "";
				if (editable != null) {
					keyword = editable.toString();
				}
				lastResult = null;
				poiQuery = null;
				poiSearch = null;
				locationData.resetPending();
				adapter.notifyDataSetChanged();
				loadingLayout.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.GONE);

				if (!"".equals(keyword)) {
					deleteButton.setVisibility(View.VISIBLE);
					// The first search has no city; a city is tried only if this returns nothing.
					searchPoi(keyword, "");
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}
		});

		// Caps the keyword at 50 characters.
		InputFilter[] fArray = TextFilters.maxLengthFilter(50);
		this.searchEdit.setFilters(fArray);

		this.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchEdit.setText("");
				activity.showSoftInput(searchEdit);
			}
		});

		this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading footer is not a POI row.
				if (position >= adapter.getCount()) {
					return;
				}
				// Page is set to position + 1 to match the main list, where row 0 is the header
				// and the POI at index i is at row i + 1.
				locationData.setPage(position + 1);
				locationData.commitPendingPois();
				parentView.setSharing(false);
			}
		});

		this.resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the last row, the footer, in view, the next page is
				// requested.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void loadMore() {
		if (this.poiQuery != null && this.poiSearch != null && this.lastResult != null) {
			int havePageCount = this.lastResult.getPageCount();
			int nextPageCounter = this.locationData.getPageCounter();
			// pageCounter counts the pages received. With pageCount 3, the calls ask for pages 1
			// and 2, then stop.
			// A visible loading footer means a page request is still waiting for its answer.
			if (havePageCount > nextPageCounter && this.loadingLayout.getVisibility() != View.VISIBLE) {
				this.poiQuery.setPageNum(nextPageCounter);
				this.poiSearch.searchPOIAsyn();
				this.loadingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces query and search, so any answer to an earlier query fails the equals check in
	 * onPoiSearched. Each page holds 20 POIs.
	 */
	private void searchPoi(String keyword, String city) {
		Logger2.wtf("shareLocation~", "ShareLocationSearchView(search) : " + city);
		this.poiQuery = new PoiSearch.Query(keyword, "", city);
		this.poiQuery.setPageSize(20);
		this.poiQuery.setPageNum(0);
		this.poiSearch = new PoiSearch(this.activity.getApplicationContext(), this.poiQuery);
		this.poiSearch.setOnPoiSearchListener(this);
		this.poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// No active search, e.g. after the keyword was cleared, so the answer is dropped.
		if (this.poiSearch == null || this.poiQuery == null) {
			return;
		}
		if (result == null || result.getQuery() == null) {
			this.activity.showToastRes(R.string.search_fail_no_data);
			this.loadingLayout.setVisibility(View.GONE);
			this.noResultLayout.setVisibility(View.VISIBLE);
			return;
		} else if (this.poiQuery.equals(result.getQuery()) == false) {
			return;
		}

		this.loadingLayout.setVisibility(View.GONE);
		if (rCode == 1000) {
			List<PoiItem> poiList = result.getPois();
			// Only an empty first page (lastResult still null) of a city-less query is retried, in
			// the city from the location fix; the retry has a city, so it is not retried again.
			if (this.lastResult == null && (poiList == null || poiList.size() < 1)) {
				String city = this.locationData.getKeyword();
				if (this.poiQuery != null && TextUtils.isEmpty(this.poiQuery.getCity()) && !TextUtils.isEmpty(city)) {
					this.searchPoi(this.poiQuery.getQueryString(), city);
					Logger2.info("shareLocation~", "ShareLocationSearchView(onPoiSearched)search again in city : ");
					return;
				}
			}

			// A non-null lastResult lets loadMore run, and its page count limits how many pages
			// are asked for.
			this.lastResult = result;
			if (poiList != null && poiList.size() > 0) {
				this.locationData.addPendingPois(poiList);
				this.adapter.notifyDataSetChanged();
			}

			// Counts every successful answer, the first included, so the counter is the next page
			// number to ask for.
			this.locationData.nextPageCounter();
			this.noResultLayout.setVisibility(this.locationData.getPendingCount() > 0 ? View.GONE : View.VISIBLE);

		} else if (LocationUtils.isSpecialErrorCode(rCode)) {
			this.activity.showToastRes(R.string.search_fail_check_net_please);
		} else {
			Logger2.wtf("shareLocation~", "ShareLocationSearchView(onPoiSearched) : search fail!");
			this.activity.showToast(this.activity.getStringRes(R.string.unknown_mistake_check_later_please) + rCode);
		}
	}
}
