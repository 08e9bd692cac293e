/*
 * Keeps a paged list of dynamic (activity) entries for one customer record and reports changes to
 * a view through BaseViewManager notifications. A CustomDynamicFilter holding the customer's id
 * and enterprise id is built once and reused for each request. requestDynamicList pages forward
 * from the last cached entry, resetDynamicList zeroes the cursor and clears the list, and the
 * handler from registerListener appends replies with sub command 8 on command 47. It shares
 * command 47 with other caches and tells replies apart by sub command.
 */
package com.norraVik.objmgr.crm;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.filter.CustomDynamicFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomDynamicData;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.CRMFilterMessage;

public class CustomDynamicCache extends BaseViewManager {
    /**
     * Entries in arrival order, keyed by dynamic id; getDynamicItem reads by this order.
     */
    private HashList<Integer, CRMCustomDynamicData> dynamicItems;
    private CRMCustomViewData customData;
    private CustomDynamicFilter dynamicFilter;
    private boolean hasMore;
    /**
     * When true, the handler ignores every reply on command 47, not just list replies.
     */
    private boolean paused;

    public CustomDynamicCache(CRMCustomViewData data) {
        this.customData = data;
        this.dynamicItems = new HashList();
        this.dynamicFilter = new CustomDynamicFilter();
        this.dynamicFilter.setCustomId(this.customData.getId());
        this.dynamicFilter.setEnterpriseId(this.customData.getEnterpriseId());
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Both pausing and resuming empty the cache, so a view must read counts again after calling
     * this.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        this.dynamicItems.clear();
        this.hasMore = true;
    }

    /**
     * The last cached entry's dynamic id and update time form the paging cursor. For example,
     * after entries with ids 3 and 7 the request continues after id 7. If the cache is empty, the
     * filter's earlier cursor values are sent unchanged.
     */
    public void requestDynamicList(BaseActivity activity) {
        CRMFilterMessage pm = CRMFilterMessage.create(8);
        CRMCustomDynamicData last = this.dynamicItems.last();
        if (last != null) {
            this.dynamicFilter.setLastDynamicId(last.getDynamicId());
            this.dynamicFilter.setLastUpdateTime(last.getUpdateTime());
        }
        pm.setCustomDynamicFilter(this.dynamicFilter);
        activity.sendMessage(pm);
    }

    /**
     * Clears the list and zeroes the cursor before sending, so the reply fills the list from its
     * first page.
     */
    public void resetDynamicList(BaseActivity activity) {
        CRMFilterMessage pm = CRMFilterMessage.create(8);
        this.dynamicItems.clear();
        this.dynamicFilter.setLastDynamicId(0);
        this.dynamicFilter.setLastUpdateTime(0);
        pm.setCustomDynamicFilter(this.dynamicFilter);
        this.hasMore = false;
        activity.sendMessage(pm);
    }

    public int getDynamicCount() {
        return this.dynamicItems.size();
    }

    public CRMCustomDynamicData getDynamicItem(int position) {
        return this.dynamicItems.getAt(position);
    }

    /**
     * Registers the reply handler on the activity for command 47.
     */
    public void registerListener(final BaseActivity activity) {
        activity.addMessageHandler(47, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage pm = CRMFilterMessage.fromBundle(msg.getData());
                // The paused check comes before the sub command switch, so nothing is processed
                // while paused.
                if (!CustomDynamicCache.this.paused) {
                    switch (pm.getSubCMD()) {
                        case 8:
                            boolean resultFlag = pm.isSuccess();
                            Logger2.wtf("crm~", "CRMCustomDetailDynamicFG,SUB_GET_CUSTOM_DYNAMIC_LIST, " + resultFlag + " , " + pm.getItemCount());
                            // Successful replies are appended in order and the more-data flag is
                            // passed to setItemFlag with key "1/". A failed reply shows a retry
                            // toast and leaves the list unchanged.
                            if (resultFlag) {
                                int listSize = pm.getItemCount();
                                for (int i = 0; i < listSize; i++) {
                                    CRMCustomDynamicData item = pm.getCustomDynamicData(i);
                                    CustomDynamicCache.this.dynamicItems.append(Integer.valueOf(item.getDynamicId()), item);
                                }
                                // The handler can only set hasMore to true; a reply without flag
                                // 16 leaves its earlier value.
                                if (pm.isFlag16()) {
                                    CustomDynamicCache.this.hasMore = true;
                                }
                                CustomDynamicCache.this.setItemFlag("1/", pm.isFlag16());
                                return;
                            }
                            activity.showToastRes(R.string.get_fail_and_retry);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }
}
