/*
 * Lists the dynamic entries of a business in a paged RecyclerView inside its own layout.
 * `bindData` clears the list, zeroes the cursor and sends sub-command 45. Load-more sends the next
 * request, using the last entry's update time and dynamic ID as the cursor. The shared message-47
 * handler reacts only to sub-command 45 and appends entries keyed by dynamic ID. It then hides the
 * footer and refreshes the list.
 */
package com.norraVik.objects.crm.businessdetail;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.crm.CrmDynamicAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.BusinessDetailListFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMDynamicData;
import com.norraVik.processPM.CRMFilterMessage;

public class DynamicDetailItem extends BaseDetailItem {

	private RecyclerView recyclerView = null;
	private CrmDynamicAdapter dataAdapter = null;
	private LoadMoreAdapter pullAdapter;


	private HashList<Integer, CRMDynamicData> dataMap = null;
	private BusinessDetailListFilter listFilter = null;

	public DynamicDetailItem(BaseActivity baseContext) {
		super(baseContext);

		// This layout must still contain a RecyclerView with id `pullListRV`, because `initViews`
		// looks it up.
		layoutResId = R.layout.crm_business_detail_dynamic_list;
	}

	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.pullListRV);
		this.initList();
		this.setupLoadMore();
	}

	private void initList() {
		dataMap = new HashList<>();
		dataAdapter = new CrmDynamicAdapter(activity, dataMap);
		pullAdapter = new LoadMoreAdapter(activity, dataAdapter);

		recyclerView.setItemAnimator(null);
		recyclerView.setHasFixedSize(true);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);//设置ViewType1的Item的最大回收的数量
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(pullAdapter);
		listFilter = new BusinessDetailListFilter();
		// The company ID is read once here, and `bindData` keeps this filter.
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

				CRMDynamicData lastVisit = dataMap.last();
				if (lastVisit != null) {
					listFilter.setLastUpdateTime(lastVisit.getUpdateTime());
					// The cursor uses the dynamic ID, which is also the map key.
					listFilter.setLastID(lastVisit.getDynamicID());
					listFilter.setPageCount(10);
					requestPage();
				}
			}
		});
	}

	@Override
	protected void bindData() {
		listFilter.setBusinessID(businessItem.getBusinessID());
		listFilter.setLastUpdateTime(0);
		listFilter.setLastID(0);
		// The map is cleared in place rather than replaced. The handler keeps appending to the
		// same map the adapter was built with, and the first page starts from empty.
		dataMap.clear();
		requestPage();
	}

	private void requestPage() {
		// 45: dynamic list of the business
		CRMFilterMessage msg = CRMFilterMessage.create(45);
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
					case 45:
						if (!filterMsg.isSuccess()) {
							// Failures show a toast and leave the list as it was.
							activity.showToastRes(R.string.get_fail_and_retry);
							return;
						}
						int num = filterMsg.getItemCount();
						Logger2.trace("crm_trace", "CRMBusinessVisitRecordItem:onBackGroundMsg:112:num="+num+",size="+ dataMap.size());
						// Both values zero means the first page came back empty. Since `bindData`
						// clears the map, every empty first page ends here.
						if (num == dataMap.size() && num == 0) {
							pullAdapter.showNoMoreLoading();
							return;
						}
						for (int i=0; i<num; i++) {
							CRMDynamicData item = (CRMDynamicData) filterMsg.getSerializable(
									CRMDynamicData.class.getSimpleName()+i);
							dataMap.append(item.getDynamicID(), item);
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
