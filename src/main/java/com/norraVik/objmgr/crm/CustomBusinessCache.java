/*
 * Keeps a paged list of business items for one customer record and reports changes to a view
 * through BaseViewManager notifications. A CustomBusinessFilter built from the customer's id and
 * enterprise id is reused for every request. requestBusinessList uses the last cached item as a
 * paging cursor, while resetBusinessList zeroes the cursor and empties the list. Replies arrive on
 * command 47 with sub command 7 through the handler that registerListener installs, so the
 * listener must be registered before replies can reach the cache.
 */
package com.norraVik.objmgr.crm;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.filter.CustomBusinessFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.CRMFilterMessage;

public class CustomBusinessCache extends BaseViewManager {
    /**
     * Items in arrival order, keyed by business ID; the positions read by getBusinessItem follow
     * this order.
     */
    private HashList<Integer, CRMBusinessItemData> businessItems;
    private CRMCustomViewData customData;
    private CustomBusinessFilter businessFilter;
    private boolean hasMore;
    /**
     * While true, list replies are dropped by the handler instead of being appended.
     */
    private boolean paused;

    public CustomBusinessCache(CRMCustomViewData data) {
        this.customData = data;
        this.businessItems = new HashList();
        this.businessFilter = new CustomBusinessFilter();
        this.businessFilter.setCustomId(this.customData.getId());
        this.businessFilter.setEnterpriseId(this.customData.getEnterpriseId());
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Pausing and resuming both discard the cached items, so any positions a view held before this
     * call no longer refer to the same entries.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        this.businessItems.clear();
        this.hasMore = true;
    }

    /**
     * Asks for the next page. The last cached item's business ID and update time become the
     * cursor, so with items id 5 then id 9 the request continues after id 9. With an empty cache
     * the filter keeps whatever cursor it already held.
     */
    public void requestBusinessList(BaseActivity activity) {
        CRMFilterMessage pm = CRMFilterMessage.create(7);
        CRMBusinessItemData last = this.businessItems.last();
        if (last != null) {
            this.businessFilter.setLastOppoId(last.getBusinessID());
            this.businessFilter.setLastUpdateTime(last.getUpdateTime());
        }
        pm.setCustomBusinessFilter(this.businessFilter);
        activity.sendMessage(pm);
    }

    /**
     * Starts over from the first page. The cursor fields are zeroed and the list is emptied before
     * sending, so the reply's items become the whole list.
     */
    public void resetBusinessList(BaseActivity activity) {
        CRMFilterMessage pm = CRMFilterMessage.create(7);
        this.businessItems.clear();
        this.businessFilter.setLastOppoId(0);
        this.businessFilter.setLastUpdateTime(0);
        pm.setCustomBusinessFilter(this.businessFilter);
        this.hasMore = false;
        activity.sendMessage(pm);
    }

    public int getBusinessCount() {
        return this.businessItems.size();
    }

    public CRMBusinessItemData getBusinessItem(int position) {
        return this.businessItems.getAt(position);
    }

    /**
     * Installs the reply handler on the activity for command 47; other sub commands on that
     * command are ignored here.
     */
    public void registerListener(final BaseActivity activity) {
        activity.addMessageHandler(47, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage pm = CRMFilterMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 7:
                        if (!CustomBusinessCache.this.paused) {
                            boolean resultFlag = pm.isSuccess();
                            Logger2.wtf("crm~", "CRMCustomDetailBusinessFG,SUB_GET_CUSTOM_BUSINESS_LIST, " + resultFlag + " , " + pm.getItemCount());
                            // On success each returned item is appended after the existing ones,
                            // then the more-data flag is passed to setItemFlag under key "1/". On
                            // failure only a retry toast is shown and the cache is left as it was.
                            if (resultFlag) {
                                int listSize = pm.getItemCount();
                                for (int i = 0; i < listSize; i++) {
                                    CRMBusinessItemData item = pm.getBusinessItem(i);
                                    CustomBusinessCache.this.businessItems.append(Integer.valueOf(item.getBusinessID()), item);
                                }
                                // A reply can only raise hasMore here; it never lowers it.
                                if (pm.isFlag16()) {
                                    CustomBusinessCache.this.hasMore = true;
                                }
                                CustomBusinessCache.this.setItemFlag("1/", pm.isFlag16());
                                return;
                            }
                            activity.showToastRes(R.string.get_fail_and_retry);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }
}
