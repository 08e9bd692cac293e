/*
 * Shows an enterprise's CRM products as a paged list, with a separate list for search results, and
 * lets the user open a product for renaming or delete it from a long-press dialog. attachActivity
 * builds two independent sets of filter, HashList and adapter, one for the main list and one for
 * search, both bound to the selected enterprise. onCreateView then wraps the main adapter in a
 * LoadMoreAdapter and wires the listeners, so attachActivity must run first. Requests go out as
 * CRMFilterMessage sub-commands through the activity, and replies come back on listener 47, where
 * each sub-command updates the matching list.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.CRMProductAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.ProductListFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.serialization.modifyStringData.CreateCRMProduct;
import com.norraVik.serialization.modifyStringData.ModifyCRMProductName;
import com.norraVik.view.BaseView;
import com.norraVik.widget.newDialog.CommonDialog;

@ViewLayoutId(R.layout.act_crm_product_list)
public class CRMProductListView extends BaseView {
	/**
	 * Selected CRM enterprise, copied into both filters and into the create, rename and delete
	 * requests, and compared in onKeyEvent.
	 */
	private int enterpriseId = 0;

	private ProductListFilter productFilter;
	private LoadMoreAdapter loadMoreAdapter;
	private CRMProductAdapter productAdapter;
	/**
	 * Products keyed by product id; the adapter reads rows from it by position, and its last entry
	 * sets the paging cursor.
	 */
	private HashList<Integer, ProductData> productMap;
	/**
	 * Set from flag 16 of each page reply; while it is true, load-more shows the no-more footer
	 * instead of sending another request.
	 */
	private boolean hasMore;

	private ProductListFilter searchFilter;
	private CRMProductAdapter searchAdapter;
	/**
	 * Replaced as a whole by each matching search reply; it is kept apart from productMap so
	 * searching never disturbs the paged list.
	 */
	private HashList<Integer, ProductData> searchProductMap;

	public static CRMProductListView create(BaseActivity activity) {
		CRMProductListView view = new CRMProductListView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		productMap = new HashList<>();
		CrmMainManager crmManager = this.activity.getMainApp().getCrmManager();
		enterpriseId = crmManager.getSelectedId();
		productFilter = new ProductListFilter();
		productFilter.setEnterpriseId(enterpriseId);
		productFilter.setPrivFlag(crmManager.getPriFlag());
		productAdapter = new CRMProductAdapter(productMap);

		searchProductMap = new HashList<>();
		searchAdapter = new CRMProductAdapter(searchProductMap);
		searchFilter = new ProductListFilter();
		searchFilter.setEnterpriseId(enterpriseId);
		searchFilter.setPrivFlag(crmManager.getPriFlag());
		((BaseActivityWithSearchToolbar) this.activity).setSearchAdapter(searchAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvProductList);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		// The wrapper needs productAdapter, so this depends on attachActivity having run.
		loadMoreAdapter = new LoadMoreAdapter(activity, productAdapter);
		recyclerView.setAdapter(loadMoreAdapter);
		// Listeners are bound only after loadMoreAdapter exists, because bindListeners sets its
		// load-more listener.
		bindListeners();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.backAndRelease();
				break;
			case R.id.item_first:
				((BaseActivityWithSearchToolbar) activity).enterSearch();
				break;
			case R.id.item_second:
				// Opens the string editor with a create payload for this enterprise; no row is
				// added here, only through the replies handled below.
				CreateCRMProduct createModifyData = new CreateCRMProduct(enterpriseId);
				ActivitySwitcher.openModifyStringData(activity, createModifyData);
				break;
		}
		return true;
	}

	private void bindListeners() {
		((BaseActivityWithSearchToolbar) activity).setSearchTextListener(new BaseActivityWithSearchToolbar
				.SearchTextListener() {
			@Override
			public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
				searchProduct(s.toString());
			}

			@Override
			public void onSearchReset() {
				// A null string counts as empty for TextUtils.isEmpty, so a reset clears the
				// search results without sending a request.
				searchProduct(null);
			}
		});

		loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
			@Override
			public void onRetry() {
				requestProductPage();
			}

			@Override
			public void onLoadMore() {
				// When hasMore is true, nothing is requested and only the no-more footer is shown;
				// otherwise the next page is requested from the last loaded product.
				if (hasMore) {
					loadMoreAdapter.showNoMoreLoading();
				} else {
					requestProductPage();
				}
			}
		});
		productAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Rows that resolve to null are ignored, so no editor or dialog opens for them.
				final ProductData data = productMap.getAt(position);
				if (data != null) {
					ModifyCRMProductName modifyData = new ModifyCRMProductName(enterpriseId, data);
					ActivitySwitcher.openModifyStringData(activity, modifyData);
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
				final ProductData data = productMap.getAt(position);
				if (data != null) {
					showDeleteDialog(data);
				}
			}
		});
		// Search rows offer the same rename and delete actions but look the item up in
		// searchProductMap.
		searchAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				final ProductData data = searchProductMap.getAt(position);
				if (data != null) {
					ModifyCRMProductName modifyData = new ModifyCRMProductName(enterpriseId, data);
					ActivitySwitcher.openModifyStringData(activity, modifyData);
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
				final ProductData data = searchProductMap.getAt(position);
				if (data != null) {
					showDeleteDialog(data);
				}
			}
		});
	}

	private void searchProduct(String item) {
		// A non-empty string sends a search request with the text stored in searchFilter; a reply
		// is later used only if its key still equals this text, so replies to older queries are
		// dropped.
		if (!TextUtils.isEmpty(item)) {
			Logger2.wtf("crm~", "CRMProductListView,searchProduct, " + item);
			// 35: request product list
			CRMFilterMessage msg = CRMFilterMessage.create(35);
			searchFilter.setSearchStr(item);
			msg.setSerializable(ProductListFilter.class.getSimpleName(), searchFilter);
			activity.sendMessage(msg);
		} else {
			// Clearing the stored key as well means any search reply still in flight no longer
			// matches and is ignored.
			searchFilter.setSearchStr("");
			searchProductMap.clear();
			searchAdapter.notifyDataSetChanged();
		}
	}

	private void showDeleteDialog(final ProductData data) {
		HashList<Integer, String> items = new HashList<>();
		items.append(0, activity.getStringRes(R.string.delete));
		// The dialog has one item: index 0 is the delete label, and picking it sends the delete
		// request. No row is removed until the reply arrives.
		new CommonDialog.CommonDialogBuilder(activity)
				.setGravity(2)
				.setItemLabels(items)
				.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
					@Override
					public void onIndexChanged(int index) {
						switch (index) {
							case 0:
								deleteProduct(data);
								break;
						}
					}
				}).show();
	}

	private void deleteProduct(ProductData data) {
		// 49: delete product
		CRMFilterMessage msg = CRMFilterMessage.create(49);
		msg.setInt("company_id", enterpriseId);
		msg.setInt("product_id", data.getProductId());
		activity.sendMessage(msg);
	}

	private void requestProductPage() {
		CRMFilterMessage msg = CRMFilterMessage.create(35);
		// The cursor comes from the last product loaded. For example, a last item with id 512 sets
		// lastID 512, its update time and a page size of 10. With an empty map the filter is sent
		// without setting a cursor.
		ProductData data = productMap.last();
		if (data != null) {
			productFilter.setLastID(data.getProductId());
			productFilter.setLastUpdateTime(data.getUpdateTime());
			productFilter.setPageCount(10);
		}
		msg.setSerializable(ProductListFilter.class.getSimpleName(), productFilter);
		activity.sendMessage(msg);
	}


	private void reload() {
		// Rows are cleared and the filter is reset before the request, so the request is built
		// from the reset filter and an empty map.
		productMap.clear();
		loadMoreAdapter.notifyDataSetChanged();
		productFilter.resetFilter();
		requestProductPage();
	}


	@Override
	public void onShow() {
		// Each time the view becomes visible, another page is requested from the current cursor.
		if (isVisibleState()) {
			requestProductPage();
		}
	}

	@Override
	public boolean onKeyEvent(int enterpriseId) {
		// Accepts events only for the enterprise this view was built for.
		return this.enterpriseId == enterpriseId;
	}

	private void appendProducts(CRMFilterMessage msg) {
		int count = msg.getItemCount();
		for (int i = 0; i < count; i++) {
			// Items arrive under the keys ProductData0, ProductData1 and so on, up to count minus
			// one.
			ProductData data = (ProductData) msg.getSerializable(ProductData.class.getSimpleName() + i);
			productMap.append(data.getProductId(), data);
		}
		loadMoreAdapter.notifyDataSetChanged();
		hasMore = msg.isFlag16();
		if (hasMore) {
			loadMoreAdapter.showNoMoreLoading();
		}
	}

	private void appendSearchProducts(CRMFilterMessage msg) {
		searchProductMap.clear();
		int count = msg.getItemCount();
		for (int i = 0; i < count; i++) {
			ProductData data = (ProductData) msg.getSerializable(ProductData.class.getSimpleName() + i);
			searchProductMap.append(data.getProductId(), data);
		}
		searchAdapter.notifyDataSetChanged();
		((BaseActivityWithSearchToolbar) activity).showSearchResults();
	}

	@Override
	protected void registerMessageHandler() {
		registerListener(47, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				CRMFilterMessage crmFilterMessage = CRMFilterMessage.fromBundle(msg.getData());
				switch (crmFilterMessage.getSubCMD()) {
					case 35:
						// an empty search key means a page of the normal list
						if (crmFilterMessage.isSuccess()) {
							// A non-empty key that differs from the current search text belongs to
							// an earlier query and is dropped.
							String key = crmFilterMessage.getSearchStr();
							if (TextUtils.isEmpty(key)) {
								appendProducts(crmFilterMessage);
							} else if (key.equals(searchFilter.getSearchStr())) {
								appendSearchProducts(crmFilterMessage);
							}
						}
						break;
					case 46:
						if (crmFilterMessage.isSuccess()) {
							// A successful sub-command 46 reply rebuilds the list from scratch
							// through reload.
							reload();
						}
						break;
					case 48:
						// product renamed
						int productID = crmFilterMessage.getInt("product_id");
						String name = crmFilterMessage.getString("product_name");
						// The two lists hold their own ProductData objects, so each one is renamed
						// and refreshed separately; a product missing from a list is skipped.
						ProductData data = productMap.get(productID);
						if (data != null) {
							data.setName(name);
							int index = productMap.indexOfKeyValue(productID);
							if (index >= 0) {
								// The wrapper is notified at the productMap index, so its rows
								// must line up with productMap order.
								loadMoreAdapter.notifyItemChanged(index);
							}
						}
						ProductData searchData = searchProductMap.get(productID);
						if (searchData != null) {
							searchData.setName(name);
							int index = searchProductMap.indexOfKeyValue(productID);
							if (index >= 0) {
								searchAdapter.notifyItemChanged(index);
							}
						}
						break;
					case 49:
						// The server message is shown whether or not the delete succeeded. The
						// main list and the search results lose the row, and only on success.
						String message = crmFilterMessage.getResultHint();
						if (!TextUtils.isEmpty(message)) {
							activity.showToast(message);
						}
						if (crmFilterMessage.isSuccess()) {
							int id = crmFilterMessage.getInt("product_id");
							productMap.remove(id);
							loadMoreAdapter.notifyDataSetChanged();
							searchProductMap.remove(id);
							searchAdapter.notifyDataSetChanged();
						}
						break;
				}
			}
		});
	}
}
