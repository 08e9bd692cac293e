/*
 * Lists a company's seller targets in a RecyclerView, shows their summed total in the title, and
 * offers a search mode backed by a second list. onShow sends a sub-command 43 request for the
 * selected company. The message-47 handler fills allTargetMap from the reply and later patches
 * single sellers (sub-command 44), while the message-2 handler copies display fields into items
 * and makes them openable. The search adapter is handed to the host, which must be a
 * BaseActivityWithSearchToolbar, and filterTargets rebuilds the search list from allTargetMap on
 * each text change. Row redraws that arrive while the list is scrolling are held back until it
 * stops.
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
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.TargetAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.crm.SellerTargetData;
import com.norraVik.objmgr.ObjectCache2;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.SellerTargetItem;
import com.norraVik.viewData.UserViewData;

@ViewLayoutId(R.layout.act_crm_all_target)
public class CRMAllTargetView extends BaseView {
    // 全部目标的Map
    private HashList<String, SellerTargetItem> allTargetMap;
    // 全部目标的adapter
    private TargetAdapter allTargetAdapter;
    // 搜索结果
    private HashList<String, SellerTargetItem> searchResultMap;
    // 搜索结果的Adapter
    private TargetAdapter searchResultAdapter;

    private RecyclerView targetListView;
    private TextView titleView;

    // 公司ID
    private int companyId;
    // 自己的id
    private int mySellerId;
    // 汉字转拼音工具
    private ObjectCache2 pinyinHelper;
    // 是否正在滚动列表
    private boolean scrolling;
    // 是否滚动后需要刷新列表
    private boolean pendingRefresh;

    /**
     * Attaches the activity straight away, because onCreateView reads activity and the view cannot
     * be built until one is attached.
     */
    public static CRMAllTargetView newInstance(BaseActivity activity) {
        CRMAllTargetView allTargetView = new CRMAllTargetView();
        allTargetView.attachActivity(activity);

        return allTargetView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing, so BaseView's attach logic runs only
        // when the activity actually changes.
        if (this.activity != activity) {
            super.attachActivity(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        targetListView = (RecyclerView) rootView.findViewById(R.id.rvTargetList);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);

        // companyId is read once here, and both the onShow request and the onKeyEvent comparison
        // use this stored value.
        companyId = activity.getMainApp().getCrmManager().getSelectedId();
        UserViewData myData = activity.getMainApp().getEnterpriseData();
        // Without enterprise data mySellerId stays 0, so createTargetData and createPage give the
        // 99 marker only to id 0.
        if (myData != null) {
            mySellerId = myData.getIndex();
        }
        pinyinHelper = new ObjectCache2();
        allTargetMap = new HashList<>();
        // Each adapter wraps its HashList directly, so clearing or appending to a map changes what
        // that adapter shows once it is notified.
        allTargetAdapter = new TargetAdapter(activity, allTargetMap);
        targetListView.setLayoutManager(new LinearLayoutManager(activity));
        targetListView.setAdapter(allTargetAdapter);

        searchResultMap = new HashList<>();
        searchResultAdapter = new TargetAdapter(activity, searchResultMap);
        ((BaseActivityWithSearchToolbar) activity).setSearchAdapter(searchResultAdapter);
        // setupListeners attaches listeners to both adapters and the RecyclerView, so it has to
        // run after all three exist.
        setupListeners();
        return rootView;
    }

    @Override
    public boolean onKeyEvent(int kcode) {
        // Consumes the key event only when its code equals the company id captured in
        // onCreateView.
        return companyId == kcode;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and item_first switches the toolbar into search mode; true is
        // returned for every item, so no menu event is passed on.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;
            case R.id.item_first:
                ((BaseActivityWithSearchToolbar) activity).enterSearch();
                break;
            default:
                break;
        }
        return true;
    }

    private void setupListeners() {
        ((BaseActivityWithSearchToolbar) activity).setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every text change filters again from scratch; the reset callback passes null,
                // which leaves the search list empty.
                filterTargets(charSequence.toString());
            }

            @Override
            public void onSearchReset() {
                filterTargets(null);
            }
        });

        allTargetAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is used as an index into allTargetMap, the same map the
                // adapter displays.
                SellerTargetItem targetItem = allTargetMap.getAt(position);
                if (targetItem != null) {
                    // An item opens only after the message-2 handler has called setPaused(true) on
                    // it; until then the user gets a toast and nothing opens.
                    if (!targetItem.isPaused()) {
                        activity.showToastRes(R.string.data_is_initing);
                        return;
                    }
                    // The chosen item is stored in the CRM manager before the target settings
                    // screen is opened.
                    activity.getMainApp().getCrmManager().setViewState(targetItem);
                    ActivitySwitcher.openCRMTargetSetting(activity);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        searchResultAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same rule as the main list, but the position indexes searchResultMap, because
                // this listener belongs to the search adapter.
                SellerTargetItem targetItem = searchResultMap.getAt(position);
                if (targetItem != null) {
                    if (!targetItem.isPaused()) {
                        activity.showToastRes(R.string.data_is_initing);
                        return;
                    }
                    activity.getMainApp().getCrmManager().setViewState(targetItem);
                    ActivitySwitcher.openCRMTargetSetting(activity);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        targetListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger2.wtf("crm~", "CRMAllTargetView,onScrollStateChanged, " + newState);
                // Any state other than idle counts as scrolling. When the list settles with a
                // held-back refresh, the whole adapter is redrawn rather than only the rows that
                // were skipped.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (!scrolling && pendingRefresh) {
                    allTargetAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void filterTargets(String searchString) {
        // The search list is cleared before anything else, so a null or empty query leaves it
        // empty and does not open the results view.
        searchResultMap.clear();
        if (TextUtils.isEmpty(searchString)) {
            searchResultAdapter.notifyDataSetChanged();
        } else {
            // Only the query is lower-cased; each title's cached object is then tested with
            // matches(searchString).
            searchString = searchString.toLowerCase();
            for (SellerTargetItem targetItem : allTargetMap.values()) {
                String chinese = targetItem.getTitle();
                // Targets with an empty title are never included in the results.
                if (!TextUtils.isEmpty(chinese)) {
                    if (pinyinHelper.getObject(chinese).matches(searchString)) {
                        // Results reuse allTargetMap's keys and item objects, so the sub-command
                        // 44 handler can find the same item in either list by key.
                        searchResultMap.append(targetItem.getKey(), targetItem);
                    }
                }
            }
            searchResultAdapter.notifyDataSetChanged();
            ((BaseActivityWithSearchToolbar) activity).showSearchResults();
        }
    }

    private void updateTotalTarget() {
        // Sums getTotalTarget over every loaded item, and an empty map gives 0. For example, items
        // of 1200.5 and 800 give 2000.5, which String.format writes into the
        // this_year_all_target_count text.
        double totalTarget = 0;

        for (SellerTargetItem targetItem : allTargetMap.values()) {
            totalTarget = totalTarget + targetItem.getTotalTarget();
        }

        titleView.setText(String.format(activity.getStringRes(R.string.this_year_all_target_count), totalTarget));
    }

    @Override
    public void onShow() {
        // The sub-command 43 request carrying companyId is sent only while the view is visible;
        // the reply comes back through the message-47 handler.
        if (isVisibleState()) {
            CRMFilterMessage req = CRMFilterMessage.create(43);
            req.setValue1(companyId);
            activity.sendMessage(req);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the title from the items already held in allTargetMap.
        updateTotalTarget();
    }

    private SellerTargetItem createTargetData(SellerTargetData targetData) {
        // An id equal to mySellerId gets 99 and every other id gets 0. createPage applies the same
        // rule, so the key it rebuilds matches the key of the item created here.
        int sex = mySellerId == targetData.getId() ? 99 : 0;
        return new SellerTargetItem(sex, targetData);
    }

    private String createPage(int oid) {
        int sex = mySellerId == oid ? 99 : 0;
        // Rebuilds an item's map key from a seller id. With mySellerId 12, id 12 gives
        // makeHashKey(99, 12) and id 7 gives makeHashKey(0, 7).
        return BaseChatObject.makeHashKey(sex, oid);
    }

    @Override
    public void registerMessageHandler() {
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage iMsg = CRMFilterMessage.fromBundle(msg.getData());
                switch (iMsg.getSubCMD()) {
                    case 43: {
                        // Target i arrives under SellerTargetData's simple name followed by i, and
                        // the map is not cleared before these appends.
                        int targetCount = iMsg.getItemCount();

                        for (int i = 0; i < targetCount; i++) {
                            SellerTargetData targetData = (SellerTargetData) iMsg.getSerializable(SellerTargetData.class.getSimpleName() + i);
                            SellerTargetItem targetItem = createTargetData(targetData);
                            allTargetMap.append(targetItem.getKey(), targetItem);
                        }
                        // The total and the whole list are refreshed once, after the full batch
                        // has been appended, rather than once per item.
                        updateTotalTarget();
                        allTargetAdapter.notifyDataSetChanged();
                    }
                    break;
                    // Updates one seller's monthly data: the item is found by its rebuilt key, the
                    // total is recomputed, and only the matching row in each list is redrawn. The
                    // search list holds the same item object, so it needs only a notify.
                    case 44: {
                        boolean success = iMsg.isSuccess();
                        SellerTargetData targetData = (SellerTargetData) iMsg.getSerializable(SellerTargetData.class.getSimpleName());

                        if (success && targetData != null) {
                            String page = createPage(targetData.getId());
                            SellerTargetItem item = allTargetMap.get(page);
                            if (item != null) {
                                item.setMonthTargetData(targetData.getCopyMonthTargetData());
                                updateTotalTarget();
                                int index = allTargetMap.indexOfKey(page);
                                // indexOfKey gives a negative value when the key is absent, for
                                // example when the seller is not among the current search results.
                                if (index >= 0) {
                                    allTargetAdapter.notifyItemChanged(index);
                                }

                                index = searchResultMap.indexOfKey(page);
                                if (index >= 0) {
                                    searchResultAdapter.notifyItemChanged(index);
                                }
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage iMsg = ItemListMessage.fromBundle(msg.getData());
                // Only sub-command 3 is handled. Entry i carries a key in getText(i), and its
                // fields are copied only when getMeasuredWidth(i) is 0 or 99.
                if (iMsg.getSubCMD() == 3) {
                    int count = iMsg.getCount();
                    for (int i = 0; i < count; i++) {
                        String page = iMsg.getText(i);
                        SellerTargetItem item = allTargetMap.get(iMsg.getText(i));
                        if (item != null) {
                            switch (iMsg.getMeasuredWidth(i)) {
                                case 0:
                                case 99:
                                    item.setThumbPath(iMsg.getThumbnail(i));
                                    item.setFilePath(iMsg.getAuthor(i));
                                    item.setFileName(iMsg.getDescription(i));
                                    item.setCustomText(iMsg.getTag(i));
                                    // setPaused(true) is the condition both click listeners check
                                    // before opening the settings screen.
                                    item.setPaused(true);
                                    break;
                                default:
                                    break;
                            }

                            int findIndex = allTargetMap.indexOfKey(page);
                            if (findIndex >= 0) {
                                // While the list is scrolling the row is not redrawn and
                                // pendingRefresh is set instead; the scroll listener redraws the
                                // whole list when scrolling stops.
                                if (scrolling) {
                                    pendingRefresh = true;
                                } else {
                                    allTargetAdapter.notifyItemChanged(findIndex);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
