/*
 * Lists the visit records of a business in a paged RecyclerView. `bindData` sets the adapter's
 * editable flag, zeroes the cursor and sends sub-command 12. Load-more sends the next request,
 * using the last record's update time and visit ID as the cursor. The shared message-47 handler
 * reacts only to sub-command 12 and reads each record with `getVisitRecord`. It stamps each record
 * with the business ID and appends it, keyed by visit ID, then hides the footer and refreshes.
 */
package com.norraVik.objects.crm.businessdetail;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.crm.CrmVisitRecordAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.BusinessDetailListFilter;
import com.norraVik.misc.HashList;
import com.norraVik.objects.crm.createOrEdit.CRMVisitRecordData;
import com.norraVik.processPM.CRMFilterMessage;

public class VisitRecordDetailItem extends BaseDetailItem {

	private RecyclerView recyclerView = null;
	private CrmVisitRecordAdapter dataAdapter = null;
	private LoadMoreAdapter pullAdapter;


	private HashList<Integer, CRMVisitRecordData> dataMap = null;
	private BusinessDetailListFilter listFilter = null;

	public VisitRecordDetailItem(BaseActivity baseContext) {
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
		dataAdapter = new CrmVisitRecordAdapter(activity, dataMap);

        pullAdapter = new LoadMoreAdapter(activity, dataAdapter);
        
		recyclerView.setItemAnimator(null);
		recyclerView.setHasFixedSize(true);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);//设置ViewType1的Item的最大回收的数量
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(pullAdapter);
		listFilter = new BusinessDetailListFilter();
		// The company ID is read once here, and later binds keep this filter.
		listFilter.setCompanyID(activity.getMainApp().getCrmManager().getSelectedId());
	}

	private void setupLoadMore() {
		pullAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {

			@Override
			public void onRetry() {

			}

			@Override
			public void onLoadMore() {
				// The footer is hidden first. An empty list sends no request.
				pullAdapter.showNoMoreLoading();

				CRMVisitRecordData lastVisit = dataMap.last();
				if (lastVisit != null) {
					listFilter.setLastUpdateTime(lastVisit.getUpdateTime());
					// The visit ID serves both as the cursor and as the map key.
					listFilter.setLastID(lastVisit.getVisitID());
					listFilter.setPageCount(10);
					requestPage();
				}
			}
		});
	}

	@Override
	protected void bindData() {
		if (dataAdapter != null) {
			dataAdapter.setEditable(businessItem.isBusinessSwitch());
		}

		// Zeroing the cursor asks for the first page. `dataMap` is not cleared, so the page is
		// appended to existing records.
		listFilter.setBusinessID(businessItem.getBusinessID());
		listFilter.setLastUpdateTime(0);
		listFilter.setLastID(0);
		requestPage();
	}

	private void requestPage() {
		// 12: visit record list of the business
		CRMFilterMessage msg = CRMFilterMessage.create(12);
		msg.setBusinessDetailFilter(listFilter);
		activity.sendMessage(msg);
	}

	@Override

	protected void registerMessageHandler() {
		activity.addMessageHandler(47, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				CRMFilterMessage filterMsg = CRMFilterMessage.fromBundle(msg.getData());
				switch (filterMsg.getSubCMD()) {
					case 12:
						// Failures show a toast and leave the list unchanged.
						if (!filterMsg.isSuccess()) {
							activity.showToastRes(R.string.get_fail_and_retry);
							return;
						}
                        int num = filterMsg.getItemCount();
						// Both values zero means the first page came back empty. If records are
						// already listed, 0 new records just refreshes the footer and list.
						if (num == dataMap.size() && num == 0) {
							pullAdapter.showNoMoreLoading();
							return;
						}
						for (int i=0; i<num; i++) {
							// Records are read through `getVisitRecord` by index, not by a
							// class-name key.
							CRMVisitRecordData item = filterMsg.getVisitRecord(i);
							// Only the business ID is stamped here. The client ID is left as
							// received.
							item.setBusinessID(businessItem.getBusinessID());
							dataMap.append(item.getVisitID(), item);
						}
						// The footer is hidden after every successful page, then the list is
						// refreshed.
						pullAdapter.showNoMoreLoading();
						pullAdapter.notifyDataSetChanged();
						break;
				}
			}
		});
	}
}
