/*
 * Nearby place search for the sign feature. Each edit that leaves non-blank text starts an
 * asynchronous AMap POI search, bounded to 500 around the point given to setLocation, and matching
 * results fill a list through PoiResultAdapter. Emptying the field shows an empty list. The delete
 * button clears the field, and touching the list hides the soft keyboard. centerPoint stays null
 * until setLocation is called, and the search bound takes whatever value it holds at the time.
 */
package com.norraVik.view.sign;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.sign.SignLocationSearchActivity;
import com.norraVik.adapter.sign.PoiResultAdapter;
import com.norraVik.misc.InputFilterUtil;
import com.norraVik.misc.MapUtil;
import com.norraVik.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class SignLocationSearchView extends BaseView {
	SignLocationSearchActivity activity;

	private ImageView backView = null;
	EditText searchEdit = null;
	ImageButton deleteButton = null;
	ListView resultList = null;

	private PoiResultAdapter resultAdapter = null;

	private LatLonPoint centerPoint = null;
	private PoiSearch poiSearch;
	private PoiSearch.Query poiQuery;

	public SignLocationSearchView() {
		super();
		this.setLayoutResId(R.layout.sign_location_search);
	}

	public static SignLocationSearchView create(SignLocationSearchActivity activity) {
		SignLocationSearchView view = new SignLocationSearchView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {

		// The adapter is created here, before onCreateView hands it to the result list, so attach
		// must come before inflation.
		this.activity = (SignLocationSearchActivity) activity;
		this.resultAdapter = new PoiResultAdapter(this.activity);
		super.attachActivity(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.backView = (ImageView) rootView.findViewById(R.id.iv_back);
		this.searchEdit = (EditText) this.rootView.findViewById(R.id.search_edit);
		this.deleteButton = (ImageButton) this.rootView.findViewById(R.id.search_delete);
		this.resultList = (ListView) this.rootView.findViewById(R.id.lv_result);

		this.resultList.setAdapter(resultAdapter);

		this.initListeners();

		return rootView;
	}

	private void initListeners() {
		this.backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.clickBack(true);
			}
		});

		this.searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button follows the total length, so it stays visible while any text remains.
				if (s.length() > 0) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field clears the list and skips the search. Text that is only spaces,
				// e.g. "   ", is not empty here, yet it trims to nothing below, so no search runs
				// and the old results stay.
				if (s.length() == 0) {
					showResults(new ArrayList<PoiItem>());
					return;
				}

				// search
				String key = searchEdit.getText().toString().trim();

				if (key.length() > 0) {
					searchPois(key);
				}
			}
		});

		// The 50 goes to InputFilterUtil. setFilters replaces any filters the field had before.
		InputFilter[] filter = InputFilterUtil.getLengthFilters(50);
		this.searchEdit.setFilters(filter);

		this.deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which hides this button and shows an
				// empty list.
				searchEdit.setText("");
			}
		});

		this.resultList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still receive the touch for scrolling and item
				// clicks after the keyboard is hidden.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	protected void searchPois(String key) {
		// Each search replaces poiQuery, so a callback for an older query fails the equals check
		// below and is ignored.
		this.poiQuery = MapUtil.createPoiQuery(key);
		// Asks for one page of at most 20 items, starting at page 0.
		this.poiQuery.setPageSize(20);
		this.poiQuery.setPageNum(0);

		// A new PoiSearch replaces the field on every search, so only the latest search object is
		// kept here.
		this.poiSearch = new PoiSearch(getBaseActivity(), this.poiQuery);
		this.poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int returnCode) {
				// Only code 1000 with a matching query and at least one item fills the list; a
				// response for an older query is ignored; every other case shows an empty list.
				if (returnCode == 1000) {
					if (poiQuery != null && result != null && result.getQuery() != null) {
						if (result.getQuery().equals(poiQuery)) {
							List<PoiItem> poiItems = result.getPois();
							if (poiItems != null && poiItems.size() > 0) {
								showResults(poiItems);
								return;
							}
						} else {
							// A result for a query other than the current poiQuery returns without
							// touching the list.
							return;
						}
					}
					// Reached with code 1000 when the query is missing or the item list is null or
					// empty.
					showResults(new ArrayList<PoiItem>());
					// 显示空结果
				} else {
					showResults(new ArrayList<PoiItem>());
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem item, int returnCode) {

			}
		});

		// Radius 500 in AMap's SearchBound is in metres around centerPoint. The bound is set
		// before the async search starts.
		this.poiSearch.setBound(new PoiSearch.SearchBound(this.centerPoint, 500, true));
		this.poiSearch.searchPOIAsyn();
	}

	protected void showResults(List<PoiItem> items) {
		// Replaces the adapter's data and then refreshes the list; an empty list clears the rows.
		this.resultAdapter.setData(items);
		this.resultAdapter.notifyDataSetChanged();
	}

	public void setLocation(double lat, double lon) {
		// Only stored, so it takes effect from the next search onward.
		this.centerPoint = new LatLonPoint(lat, lon);
	}

}
