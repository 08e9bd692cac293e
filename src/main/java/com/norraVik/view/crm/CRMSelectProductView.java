/*
 * Shows the products of the currently selected enterprise and lets the user pick one. The pick
 * becomes the only entry in the CRM manager's product map, and the view then returns to the
 * previous screen. There are two parallel sets. The browse set is listProducts, listAdapter
 * wrapped in loadMoreAdapter, and listFilter, and it is paged. The search set is searchProducts,
 * searchAdapter and searchFilter; its adapter is handed to the search toolbar while the view is
 * shown. Both requests go out as sub-command 35 carrying a filter, and the reply handler tells
 * them apart by whether the reply carries a search string. onCreateView runs initViews before
 * setupListeners because the listeners bind to adapters that initViews creates.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.activity.crm.CRMSelectProductActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.ProductListAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.ProductListFilter;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.serialization.modifyStringData.CreateCRMProduct;
import com.norraVik.view.BaseView;

@ViewLayoutId(R.layout.crm_select_list_item)
public class CRMSelectProductView extends BaseView {
	/**
	 * Same object as the base activity field, held with its concrete type for activity-specific
	 * calls; reassigned only when a different activity is attached.
	 */
	private CRMSelectProductActivity productActivity = null;

	private RecyclerView recyclerView = null;
	private ProductListAdapter listAdapter = null;
	private ProductListAdapter searchAdapter = null;
	private LoadMoreAdapter loadMoreAdapter;
	/**
	 * Keyed by product id, so entries stay sorted by ascending id and a repeated id replaces the
	 * earlier entry; click handlers treat a row position as the index for valueAt.
	 */
	private SparseArray<ProductData> listProducts = null;
	private SparseArray<ProductData> searchProducts = null;
	private ProductListFilter listFilter = null;
	private ProductListFilter searchFilter = null;

	private BaseActivityWithSearchToolbar.SearchTextListener searchListener;

	/**
	 * Attaches the activity straight after construction, so productActivity is already set when
	 * onCreateView and initViews read it.
	 */
	public static CRMSelectProductView create(BaseActivity baseActivity) {
		CRMSelectProductView view = new CRMSelectProductView();
		view.attachActivity(baseActivity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity baseActivity) {
		// Re-attaching the same activity does nothing; the cast below throws ClassCastException
		// for any activity that is not a CRMSelectProductActivity.
		if (productActivity != baseActivity) {
			super.attachActivity(baseActivity);
			productActivity = (CRMSelectProductActivity) baseActivity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Must be found before initViews, which configures this recycler and gives it its adapter.
		this.recyclerView = (RecyclerView) rootView.findViewById(R.id.pullListRV);

		this.initViews();
		this.setupListeners();

		return rootView;
	}

	/**
	 * Clears the manager's product map before storing the pick, so a screen reading it after the
	 * switch back sees exactly one product, keyed by its id.
	 */
	private void selectProduct(ProductData selectProduct) {
		CrmMainManager crmData = activity.getMainApp().getCrmManager();
		SparseArray<ProductData> products = crmData.getProducts();
		products.clear();

		products.put(selectProduct.getProductId(), selectProduct);

		productActivity.switchToLastActivity();
	}

	@Override
	public boolean onKeyEvent(int enterpriseId) {
		CrmMainManager crmData = activity.getMainApp().getCrmManager();
		return crmData.getSelectedId() == enterpriseId;
	}

	private void setupListeners() {
		listAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// The row position is used directly as the SparseArray index, which relies on rows
				// appearing in the array's ascending-id order.
				ProductData selectedProduct = listProducts.valueAt(position);
				selectProduct(selectedProduct);
			}

			@Override
			public void onItemLongClick(View v, int position) {

			}
		});

		searchAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				ProductData selectedProduct = searchProducts.valueAt(position);
				selectProduct(selectedProduct);
			}

			@Override
			public void onItemLongClick(View v, int position) {

			}
		});

		// Paging listener for the browse list only; retry does nothing.
		this.loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {

			@Override
			public void onRetry() {
			}

			@Override
			public void onLoadMore() {
				// The footer is handled before the request, so a null last product below still
				// leaves it updated.
				loadMoreAdapter.showNoMoreLoading();

				// Builds the next-page cursor from the highest-id product held: with ids 3, 7 and
				// 12 it sets lastID 12, that product's update time and a page of 10. With an empty
				// list the filter is left as it is and requested again.
				if (listProducts.size() > 0) {
					ProductData lastProduct = listProducts.valueAt(listProducts.size() - 1);
					if (lastProduct == null) {
						return;
					}

					listFilter.setLastID(lastProduct.getProductId());
					listFilter.setLastUpdateTime(lastProduct.getUpdateTime());
					listFilter.setPageCount(10);
				}

				requestProductList();
			}
		});

		this.searchListener = new BaseActivityWithSearchToolbar.SearchTextListener() {

			@Override
			public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty change sets the search string and sends a fresh request; empty
				// text clears results locally without a request.
				String searchStr = s.toString();
				if (TextUtils.isEmpty(searchStr)) {
					resetSearch();
				} else {
					searchFilter.setSearchStr(searchStr);
					requestSearch();
				}
			}

			@Override
			public void onSearchReset() {
				resetSearch();
			}
		};
	}

	/**
	 * Passing true clears the results and detaches the listener and adapter from the toolbar.
	 * Passing false attaches them. onHide passes true and onShow passes false.
	 */
	private void setSearchMode(boolean isSearchMode) {
		// Requires the hosting activity to be a BaseActivityWithSearchToolbar; any other type
		// throws ClassCastException here.
		BaseActivityWithSearchToolbar activity = (BaseActivityWithSearchToolbar) this.activity;
		if (isSearchMode) {
			this.resetSearch();

			activity.setSearchTextListener((BaseActivityWithSearchToolbar.SearchTextListener) null);
			activity.setSearchAdapter((RecyclerView.Adapter) null);
		} else {
			activity.setSearchTextListener(searchListener);
			activity.setSearchAdapter(searchAdapter);
		}

	}

	/**
	 * Empties the result set, resets the search filter and refreshes the adapter so the toolbar's
	 * result list shows nothing.
	 */
	private void resetSearch() {
		this.searchProducts.clear();
		this.searchFilter.reset();
		this.searchAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		searchProducts = new SparseArray<>();
		listProducts = new SparseArray<>();

		searchAdapter = new ProductListAdapter(activity, searchProducts);
		listAdapter = new ProductListAdapter(productActivity, listProducts);

		// With no item animator and a fixed size, whole-set notifyDataSetChanged refreshes cause
		// no change animations and no size relayout of the recycler.
		recyclerView.setItemAnimator(null);
		recyclerView.setHasFixedSize(true);
		// Keeps up to 20 recycled views of view type 1 in the pool instead of the default of 5.
		recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));

		// The recycler shows the wrapper, not listAdapter, so browse-list changes are later
		// announced on loadMoreAdapter.
		loadMoreAdapter = new LoadMoreAdapter(activity, listAdapter);
		recyclerView.setAdapter(loadMoreAdapter);

		// Both filters take the enterprise selected at creation time and are not updated here if
		// the selection changes later.
		searchFilter = new ProductListFilter();
		searchFilter.setEnterpriseId(productActivity.getMainApp().getCrmManager().getSelectedId());
		listFilter = new ProductListFilter();
		listFilter.setEnterpriseId(productActivity.getMainApp().getCrmManager().getSelectedId());

		// The first page is requested as soon as the views exist; its reply comes back through the
		// listener registered under 47.
		requestProductList();
	}

	private void requestProductList() {
		// Sends nothing until initViews has created the filter.
		if (listFilter != null) {
			CRMFilterMessage request = CRMFilterMessage.create(35);
			request.setSerializable(ProductListFilter.class.getSimpleName(), listFilter);
			activity.sendMessage(request);
		}
	}

	private void requestSearch() {
		if (searchFilter != null) {
			// Same sub-command and key as the list request; only the filter's contents differ, so
			// the reply is routed by its search string.
			CRMFilterMessage request = CRMFilterMessage.create(35);
			request.setSerializable(ProductListFilter.class.getSimpleName(), searchFilter);
			activity.sendMessage(request);
		}
	}

	@Override
	public void onShow() {
		super.onShow();

		this.setSearchMode(false);
	}

	@Override
	public void onHide() {
		super.onHide();

		this.setSearchMode(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			productActivity.backAndRelease();
			break;

		case R.id.item_first:
			productActivity.enterSearch();
			break;

		case R.id.item_third:
			// Opens a string-editing screen preset with the selected enterprise id; a successful
			// sub-command 46 reply later reloads the list.
			CreateCRMProduct createCRMProduct = new CreateCRMProduct(productActivity.getMainApp().getCrmManager().getSelectedId());
			ActivitySwitcher.openModifyStringData(activity, createCRMProduct);
			break;
		}

		return true;
	}

	@Override
	protected void registerMessageHandler() {
		// All CRM filter replies arrive on channel 47 and are dispatched by sub-command; any other
		// sub-command is ignored.
		this.registerListener(47, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				CRMFilterMessage filterMes = CRMFilterMessage.fromBundle(msg.getData());

				switch (filterMes.getSubCMD()) {
				case 35: {
					if (filterMes.isSuccess()) {
						// a non-empty search string marks the reply to a search request
						boolean isSearch = !TextUtils.isEmpty(filterMes.getSearchStr());
						int count = filterMes.getItemCount();

						if (isSearch) {
							// Search replies replace the previous results, while list replies
							// below are merged, so pages accumulate and a product sent again
							// overwrites its older copy.
							searchProducts.clear();

							for (int i = 0; i < count; ++i) {
								ProductData product = (ProductData) filterMes.getSerializable(ProductData.class.getSimpleName() + i);
								searchProducts.put(product.getProductId(), product);
							}

							searchAdapter.notifyDataSetChanged();

							((BaseActivityWithSearchToolbar) activity).showSearchResults();
						} else {
							for (int i = 0; i < count; ++i) {
								ProductData product = (ProductData) filterMes.getSerializable(ProductData.class.getSimpleName() + i);
								listProducts.put(product.getProductId(), product);
							}

							// Refreshes through the wrapper because that is the adapter the
							// recycler shows.
							loadMoreAdapter.notifyDataSetChanged();
							loadMoreAdapter.showNoMoreLoading();
						}

					} else {
						// On failure only a toast is shown; neither product set is touched.
						activity.showToastRes(R.string.get_fail_and_retry);
					}

				}
					break;

				case 49: {

					String msgStr = filterMes.getResultHint();
					if (!TextUtils.isEmpty(msgStr)) {
						activity.showToast(msgStr);
					}

					if (filterMes.isSuccess()) {
						int id = filterMes.getInt("product_id");

						// Drops the id from both sets so neither list still shows it; removing an
						// id that is absent leaves a SparseArray unchanged.
						listProducts.remove(id);
						loadMoreAdapter.notifyDataSetChanged();

						searchProducts.remove(id);
						searchAdapter.notifyDataSetChanged();
					}
				}
					break;

				case 46: {
					if (filterMes.isSuccess()) {
						// Re-requests with the current listFilter, whose cursor still points after
						// the last product if paging has happened.
						requestProductList();
					}
				}
					break;
				}

			}
		});
	}

}
