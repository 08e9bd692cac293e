/*
 * Lists the contracts of a business in a paged RecyclerView. `bindData` rebuilds the list and
 * sends sub-command 21 with a zeroed cursor. Each later load-more sends the next request, using
 * the last contract's update time and ID as the cursor. Replies arrive as message 47, which every
 * detail section also listens on. So this handler acts only on sub-command 21 and appends each
 * contract to `dataMap`, keyed by its ID.
 */
package com.norraVik.objects.crm.businessdetail;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.crm.ContractListAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.BusinessDetailListFilter;
import com.norraVik.misc.HashList;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.processPM.CRMFilterMessage;

public class ContractDetailItem extends BaseDetailItem {

	private RecyclerView recyclerView = null;
	private ContractListAdapter dataAdapter = null;
	private LoadMoreAdapter pullAdapter;

	private HashList<Integer, CRMBusinessContractData> dataMap = null;
	private BusinessDetailListFilter listFilter = null;

	public ContractDetailItem(BaseActivity baseContext) {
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
		dataAdapter = new ContractListAdapter(activity, dataMap);
		pullAdapter = new LoadMoreAdapter(activity, dataAdapter);

		
		recyclerView.setItemAnimator(null);
		recyclerView.setHasFixedSize(true);
		recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);//设置ViewType1的Item的最大回收的数量
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(pullAdapter);

		listFilter = new BusinessDetailListFilter();
		// The company ID is read when the filter is built. `bindData` rebuilds the filter, so each
		// bind uses the selection current at that time.
		listFilter.setCompanyID(activity.getMainApp().getCrmManager().getSelectedId());
	}

	private void setupLoadMore() {
		pullAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The footer is hidden before requesting. With an empty list no request is sent,
				// so nothing more loads until the next bind.
				pullAdapter.showNoMoreLoading();

				CRMBusinessContractData lastContract = dataMap.last();
				if (lastContract != null) {
					listFilter.setLastUpdateTime(lastContract.getUpdateTime());
					listFilter.setLastID(lastContract.getID());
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
	protected void bindData() {
		// Zeroing the cursor requests the first page. The list, its adapters and the filter are
		// rebuilt first, so the page starts an empty list with the filter's default page count.
		this.initList();
		this.setupLoadMore();
		listFilter.setBusinessID(businessItem.getBusinessID());
		listFilter.setLastID(0);
		listFilter.setLastUpdateTime(0);
		dataAdapter.setEditable(businessItem.isBusinessSwitch());
		requestPage();
	}

	private void requestPage() {
		// 21: contract list of the business
		CRMFilterMessage msg = CRMFilterMessage.create(21);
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
					case 21:
						// Replies that arrive before any item is bound are dropped, failures
						// included.
						if (businessItem != null) {
							if (filterMsg.isSuccess()) {
								int num = filterMsg.getItemCount();
								// Both values zero means the first page came back empty. If `num`
								// is 0 but 5 contracts are already listed, this check is skipped,
								// the loop adds nothing, and only the footer and list are
								// refreshed.
								if (num == dataMap.size() && num == 0) {
									pullAdapter.showNoMoreLoading();
									return;
								}
								for (int i=0; i<num; i++) {
									CRMBusinessContractData item = (CRMBusinessContractData) filterMsg.getSerializable(
											CRMBusinessContractData.class.getName()+i);
									// The client ID is taken from the bound business item.
									item.setClientID(businessItem.getClientID());
									dataMap.append(item.getID(), item);
								}

								pullAdapter.showNoMoreLoading();
								pullAdapter.notifyDataSetChanged();
							} else {
								activity.showToastRes(R.string.get_fail_and_retry);
							}
						}
						break;
				}
			}
		});
	}
}
