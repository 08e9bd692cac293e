/*
 * Lets the user pick one business client of the selected CRM enterprise, from a paged list or from
 * search results, stores the pick in the CRM manager's name map and returns to the previous
 * activity. onCreateView calls initData, which builds both SparseArray-backed adapters and the two
 * BusinessClientListFilter objects and requests the first page with sub-command 50; bindListeners
 * then wires paging and clicks. Typed search text sends sub-command 59 with searchFilter. Replies
 * arrive on listener 47: sub-command 50 adds to clientList, and 59 replaces searchClientList.
 * onShow attaches the search toolbar hooks and onHide detaches them.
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
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.activity.crm.CRMSelectClientActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.ClientListAdapter;
import com.norraVik.adapter.loadmore.LoadMoreAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.BusinessClientListFilter;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.view.BaseView;

@ViewLayoutId(R.layout.crm_select_list_item)
public class CRMSelectClientListView extends BaseView {
    /**
     * The same object as activity, cast once; the view must be attached to a
     * CRMSelectClientActivity or the cast in attachActivity fails.
     */
    private CRMSelectClientActivity selectClientActivity;
    private RecyclerView clientRecyclerView = null;

    private ClientListAdapter clientAdapter = null;
    /**
     * Keyed by client id; SparseArray keeps its keys sorted, so position order is ascending id,
     * not arrival order.
     */
    private SparseArray<CRMCustomViewData> clientList;
    private LoadMoreAdapter clientListAdapter;

    private ClientListAdapter searchClientAdapter = null;
    private SparseArray<CRMCustomViewData> searchClientList;

    private BusinessClientListFilter clientFilter = null;
    private BusinessClientListFilter searchFilter = null;
    private boolean searching;


    public static CRMSelectClientListView create(BaseActivity activity) {
        CRMSelectClientListView view = new CRMSelectClientListView();
        view.attachActivity(activity);
        return view;
    }


    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing, so the base setup runs once per
        // activity.
        if (this.selectClientActivity != activity) {
            super.attachActivity(activity);
            this.selectClientActivity = ((CRMSelectClientActivity) activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.clientRecyclerView = ((RecyclerView) this.rootView.findViewById(R.id.pullListRV));
        initData();
        bindListeners();

        return this.rootView;
    }

    private void requestClientList() {
        // 50: request business client list
        CRMFilterMessage m = CRMFilterMessage.create(50);
        m.setSerializable(BusinessClientListFilter.class.getSimpleName(), this.clientFilter);
        this.selectClientActivity.sendMessage(m);
    }

    private void requestSearchClients() {
        // 59: search business clients
        CRMFilterMessage m = CRMFilterMessage.create(59);
        m.setSerializable(BusinessClientListFilter.class.getSimpleName(), this.searchFilter);
        this.selectClientActivity.sendMessage(m);
    }

    @Override
    public boolean onKeyEvent(int enterpriseID) {
        // Compares against the manager's current selection rather than a stored id.
        return this.activity.getMainApp().getCrmManager().getSelectedId() == enterpriseID;
    }

    private void bindListeners() {
        this.clientListAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onLoadMore() {
                // valueAt(size - 1) is the client with the largest id, since SparseArray sorts by
                // key. For example, with ids 3, 9 and 15 loaded, lastID becomes 15 and that
                // client's update time is used, with a page size of 10. With no clients the filter
                // is sent unchanged.
                if (CRMSelectClientListView.this.clientList.size() > 0) {
                    CRMCustomViewData customData = CRMSelectClientListView.this.clientList.valueAt(CRMSelectClientListView.this.clientList.size() - 1);
                    CRMSelectClientListView.this.clientFilter.setLastUpdateTime(customData.getUpdateTime());
                    CRMSelectClientListView.this.clientFilter.setLastID(customData.getId());
                    CRMSelectClientListView.this.clientFilter.setPageCount(10);
                }
                CRMSelectClientListView.this.requestClientList();
            }
        });
        this.clientAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes clientList directly, so the LoadMoreAdapter rows must line
                // up with it.
                CRMSelectClientListView.this.selectClient(CRMSelectClientListView.this.clientList.valueAt(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        this.searchClientAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CRMSelectClientListView.this.selectClient(CRMSelectClientListView.this.searchClientList.valueAt(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    private void selectClient(CRMCustomViewData item) {
        // The name map is emptied first, so it holds exactly one entry, the chosen id and name,
        // when control returns.
        SparseArray<String> nameMaps = this.activity.getMainApp().getCrmManager().getNameMap();
        nameMaps.clear();
        nameMaps.put(item.getId(), item.getCustomName());
        this.selectClientActivity.switchToLastActivity();
    }

    @Override
    public void onHide() {
        // Passing true clears the results and detaches the listener and adapter from the toolbar,
        // so a hidden view no longer reacts to typing.
        setSearching(true);
    }

    @Override
    public void onShow() {
        super.onShow();
        setSearching(false);
    }

    private void setSearching(boolean enable) {
        this.searching = enable;
        BaseActivityWithSearchToolbar search = (BaseActivityWithSearchToolbar) this.activity;
        if (enable) {
            clearSearch();
            search.setSearchTextListener(null);
            search.setSearchAdapter(null);
        } else {
            // Empty text clears the results locally without a request; any other text sets
            // searchFilter and sends sub-command 59 on every change.
            search.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
                @Override
                public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s.toString())) {
                        CRMSelectClientListView.this.clearSearch();
                    } else {
                        CRMSelectClientListView.this.searchFilter.setSearch(s.toString());
                        CRMSelectClientListView.this.requestSearchClients();
                    }
                }

                @Override
                public void onSearchReset() {
                    CRMSelectClientListView.this.clientFilter.setSearch("");
                }
            });
            search.setSearchAdapter(this.searchClientAdapter);
        }
    }

    private void clearSearch() {
        // Clears both the result list and the stored search string.
        this.searchClientList.clear();
        this.searchFilter.setSearch("");
        this.searchClientAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // At this point searchClientAdapter is still null, so the toolbar gets a null adapter
        // here; the setSearchAdapter call below hands it the real one.
        setSearching(false);
        this.clientList = new SparseArray<>();
        this.searchClientList = new SparseArray<>();
        this.clientAdapter = new ClientListAdapter(this.activity, this.clientList);
        this.searchClientAdapter = new ClientListAdapter(this.selectClientActivity, this.searchClientList);
        this.selectClientActivity.setSearchAdapter(this.searchClientAdapter);
        this.clientListAdapter = new LoadMoreAdapter(this.selectClientActivity, this.clientAdapter);
        this.clientRecyclerView.setItemAnimator(null);
        this.clientRecyclerView.setHasFixedSize(true);
        // Allows up to 20 recycled views of view type 1 in the list's pool.
        this.clientRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);
        this.clientRecyclerView.setLayoutManager(new LinearLayoutManager(this.selectClientActivity));
        this.clientRecyclerView.setAdapter(this.clientListAdapter);

        // Both filters get the same enterprise id and privilege flag; they are separate objects so
        // paging cursors and search text are kept apart.
        this.searchFilter = new BusinessClientListFilter();
        this.searchFilter.setEnterpriseId(this.activity.getMainApp().getCrmManager().getSelectedId());
        this.searchFilter.setPrivFlag(this.selectClientActivity.getMainApp().getCrmManager().getPriFlag());

        this.clientFilter = new BusinessClientListFilter();
        this.clientFilter.setEnterpriseId(this.activity.getMainApp().getCrmManager().getSelectedId());
        Logger2.trace("dev_tag", "CRMSelectClientListView:initLocalData:212:flg=" + this.selectClientActivity.getMainApp().getCrmManager().getPriFlag());
        this.clientFilter.setPrivFlag(this.selectClientActivity.getMainApp().getCrmManager().getPriFlag());
        // The first page is requested before any cursor has been set on clientFilter.
        requestClientList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                this.selectClientActivity.backAndRelease();
                break;

            case R.id.item_first:
                this.selectClientActivity.enterSearch();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage m2 = CRMFilterMessage.fromBundle(msg.getData());
                switch (m2.getSubCMD()) {
                    case 59:
                        if (m2.isSuccess()) {
                            // A successful search reply replaces the previous results, and the
                            // break inside the if skips the failure toast, which shows otherwise.
                            int size = m2.getItemCount();
                            CRMSelectClientListView.this.searchClientList.clear();
                            for (int i = 0; i < size; i++) {
                                CRMCustomViewData item = (CRMCustomViewData) m2.getSerializable(CRMCustomViewData.class.getSimpleName() + i);
                                CRMSelectClientListView.this.searchClientList.put(item.getId(), item);
                            }
                            CRMSelectClientListView.this.searchClientAdapter.notifyDataSetChanged();
                            CRMSelectClientListView.this.selectClientActivity.showSearchResults();
                            break;
                        }
                        CRMSelectClientListView.this.activity.showToastRes(R.string.get_fail_and_retry);
                        break;

                    case 50:
                        // Pages are merged by id, so a client sent twice overwrites its earlier
                        // entry; after every successful page the footer is set to no-more loading.
                        if (m2.isSuccess()) {
                            int size = m2.getItemCount();
                            for (int i = 0; i < size; i++) {
                                CRMCustomViewData item = (CRMCustomViewData) m2.getSerializable(CRMCustomViewData.class.getSimpleName() + i);
                                CRMSelectClientListView.this.clientList.put(item.getId(), item);
                            }
                            CRMSelectClientListView.this.clientListAdapter.showNoMoreLoading();
                            CRMSelectClientListView.this.clientListAdapter.notifyDataSetChanged();
                            break;
                        }
                        CRMSelectClientListView.this.activity.showToastRes(R.string.get_fail_and_retry);
                        break;
                }
            }
        });
    }
}
