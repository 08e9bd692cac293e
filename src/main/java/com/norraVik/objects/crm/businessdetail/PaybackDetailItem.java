/*
 * Lists the paybacks of a business in a paged RecyclerView. `bindData` zeroes the cursor and sends
 * sub-command 39. Load-more sends the next request, using the last payback's update time and ID as
 * the cursor. The shared message-47 handler reacts only to sub-command 39 and appends each payback
 * keyed by ID. It stamps each one with the bound item's client and business IDs. A contract passed
 * through `updateContract` is handed to the adapter with `setContractData`.
 */
package com.norraVik.objects.crm.businessdetail;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.crm.CrmPaybackAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.BusinessDetailListFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMPaybackData;
import com.norraVik.processPM.CRMFilterMessage;

public class PaybackDetailItem extends BaseDetailItem {

	private RecyclerView recyclerView = null;
	private CrmPaybackAdapter dataAdapter = null;
	private LoadMoreAdapter pullAdapter;


	private HashList<Integer, CRMPaybackData> dataMap = null;
	private BusinessDetailListFilter listFilter = null;

	public PaybackDetailItem(BaseActivity baseContext) {
		super(baseContext);

		layoutResId = R.layout.crm_business_detail_list_item;
	}

	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.pullListRV);
		this.initList();
		this.setupLoadMore();
	}

	private void initList() {
		dataMap = new HashList<>();
		dataAdapter = new CrmPaybackAdapter(activity, dataMap);
		pullAdapter = new LoadMoreAdapter(activity, dataAdapter);

		recyclerView.setItemAnimator(null);
		recyclerView.setHasFixedSize(true);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);//设置ViewType1的Item的最大回收的数量
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(pullAdapter);
		listFilter = new BusinessDetailListFilter();
		// The company ID is read once here. `bindData` reuses this filter rather than rebuilding
		// it.
		listFilter.setCompanyID(activity.getMainApp().getCrmManager().getSelectedId());
	}


	@Override
	protected void bindData() {
		// `dataAdapter` exists by now, because binding happens only after `initViews`.
		if (dataAdapter != null) {
			dataAdapter.setEditable(businessItem.isBusinessSwitch());
		}
		listFilter.setBusinessID(businessItem.getBusinessID());
		// Zeroing the cursor asks for the first page. `dataMap` is not cleared here, so new items
		// are appended to any already held.
		listFilter.setLastUpdateTime(0);
		listFilter.setLastID(0);
		requestPage();
	}

	@Override
	protected void onContractUpdated(CRMBusinessContractData contract) {
		if (dataAdapter != null) {
			// This is reached only after inflation, with a non-null contract.
			dataAdapter.setContractData(contract);
		}
	}

	private void requestPage() {
		// 39: payback list of the business
		CRMFilterMessage msg = CRMFilterMessage.create(39);
		msg.setBusinessDetailFilter(listFilter);
		activity.sendMessage(msg);
	}

	private void setupLoadMore() {
		pullAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The footer is hidden first. An empty list sends no request.
				pullAdapter.showNoMoreLoading();

				CRMPaybackData lastVisit = dataMap.last();
				if (lastVisit != null) {
					listFilter.setLastUpdateTime(lastVisit.getUpdateTime());
					listFilter.setLastID(lastVisit.getID());
					// Only pages after the first set a page count of 10.
					listFilter.setPageCount(10);
					requestPage();
				}
			}

			@Override
			public void onRetry() {

			}
		});
	}

	@Override
	protected void registerMessageHandler() {
		activity.addMessageHandler(47, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				CRMFilterMessage filterMsg = CRMFilterMessage.fromBundle(msg.getData());
				switch (filterMsg.getSubCMD()) {
					case 39:
						// Failures show a toast even if no item is bound.
						if (!filterMsg.isSuccess()) {
							activity.showToastRes(R.string.get_fail_and_retry);
							return;
						}
						int num = filterMsg.getItemCount();
						Logger2.trace("crm_trace", "CRMBusinessVisitRecordItem:onBackGroundMsg:112:num="+num+",size="+ dataMap.size());
						// Both values zero means an empty first page. With items already listed
						// and 0 arriving, only the list refreshes.
						if (num == dataMap.size() && num == 0) {
							pullAdapter.showNoMoreLoading();
							return;
						}
						for (int i=0; i<num; i++) {
							CRMPaybackData item = (CRMPaybackData) filterMsg.getSerializable(
									CRMPaybackData.class.getName()+i);
							// Client and business IDs come from the bound item, so `businessItem`
							// must be set before a reply arrives.
							item.setClientID(businessItem.getClientID());
							item.setBusinessID(businessItem.getBusinessID());
							dataMap.append(item.getID(), item);
						}

						// The footer is left as it is. For later pages it was hidden in
						// `onLoadMore`.
						pullAdapter.notifyDataSetChanged();
						break;
				}
			}
		});
	}
}
