/*
 * Caches an enterprise's customer list and a separate list of search results. Both lists draw
 * their entries from one id-keyed store, so a customer that appears in both is a single shared
 * CRMCustomViewData. requestCustomList and searchCustoms send filter messages. The handler that
 * registerListener installs on command 47 fills the lists from replies with sub commands 0 and 10,
 * and applies deletions (31) and detail updates (32) to the store and to both lists. View
 * notifications use key "1/" for the main list and "2/" for search results.
 */
package com.norraVik.objmgr.crm;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.filter.CustomListFilter;
import com.norraVik.filter.CustomSearchFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.CRMFilterMessage;

import org.json.JSONException;

public class CustomListCache extends BaseViewManager {
    private HashList<Integer, CRMCustomViewData> customItems;
    /**
     * Identity store: every entry placed in either list is fetched or created here, so a detail
     * update made through sub command 32 shows up in both lists.
     */
    private SparseArray<CRMCustomViewData> customsById = new SparseArray<>();
    private int enterpriseId;
    private boolean hasMore;
    /**
     * Carries the enterprise, privilege flag, charge id, paging cursor and sort order for list
     * requests.
     */
    private CustomListFilter listFilter;
    private HashList<Integer, CRMCustomViewData> searchItems;
    /**
     * Remembers the query last sent, which is also used to match incoming search replies.
     */
    private CustomSearchFilter searchFilter;

    /**
     * The charge id goes only into the list filter; search is limited by enterprise and privilege
     * flag alone.
     */
    public CustomListCache(int chargeId, int enterpriseId, int privilegeFlag) {
        this.enterpriseId = enterpriseId;

        this.customItems = new HashList();
        this.searchItems = new HashList();

        this.listFilter = new CustomListFilter();
        this.listFilter.setEnterpriseId(enterpriseId);
        this.listFilter.setPrivilegeFlag(privilegeFlag);
        this.listFilter.setChargeId(chargeId);

        this.searchFilter = new CustomSearchFilter();
        this.searchFilter.setEnterpriseId(enterpriseId);
        this.searchFilter.setPrivilegeFlag(privilegeFlag);

    }

    /**
     * With clearList true or an empty cache, the request asks for the first 20 entries and sets
     * flag 28 so the reply replaces the list. Otherwise it asks for 10 more after the last cached
     * entry. For example, after a first page of 20 the next call sends the 20th entry's id and
     * update time with a page count of 10.
     */
    public void requestCustomList(BaseActivity activity, boolean clearList) {
        CRMFilterMessage pm = CRMFilterMessage.create(0);
        CRMCustomViewData last = this.customItems.last();
        CustomListFilter lf = this.listFilter;
        if (clearList || last == null) {
            lf.setLastCustomId(0);
            lf.setLastCustomUpdateTime(0);
            lf.setPageCount(20);
            pm.setFlag28(true);
        } else {
            lf.setLastCustomId(last.getId());
            lf.setLastCustomUpdateTime(last.getUpdateTime());
            lf.setPageCount(10);
        }

        // The log line is diagnostic only; a JSON failure while rendering the filter is printed
        // and does not stop the request.
        try {
            Logger2.wtf("crm~", "CRMCustomListFG,updateMoreCustomList, " + clearList + " , " + lf.toJsonString() + " , " + Logger2.callerStackTrace());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pm.setListFilter(lf);
        activity.sendMessage(pm);
    }

    /**
     * Returns the live filter, so changes the caller makes, such as the sort order, apply to the
     * next request and to the sort-order check on replies.
     */
    public CustomListFilter getListFilter() {
        return this.listFilter;
    }


    public boolean isHasMore() {
        return this.hasMore;
    }

    /**
     * Resets the remembered query to empty so that searchCustoms will send again, even for the
     * same text as before.
     */
    public void clearSearch() {
        this.searchFilter.setSearchStr("");
        this.searchItems.clear();
    }

    /**
     * A query equal to the one last sent is not sent again. The remembered string is updated
     * before sending so the reply can be matched against it.
     */
    public void searchCustoms(BaseActivity activity, String str) {
        if (!str.equals(this.searchFilter.getSearchStr())) {
            this.searchFilter.setSearchStr(str);
            CRMFilterMessage pm = CRMFilterMessage.create(10);
            pm.setSearchFilter(this.searchFilter);
            activity.sendMessage(pm);
        }
    }

    public int getEnterpriseId() {
        return this.enterpriseId;
    }

    public int getCustomCount() {
        return this.customItems.size();
    }

    public CRMCustomViewData getCustom(int idx) {
        return this.customItems.getAt(idx);
    }

    public int getSearchCount() {
        return this.searchItems.size();
    }

    public CRMCustomViewData getSearchCustom(int idx) {
        return this.searchItems.getAt(idx);
    }

    /**
     * Never returns null: an unknown id gets a new CRMCustomViewData, which is stored for later
     * lookups.
     */
    @NonNull
    private CRMCustomViewData getOrCreateCustom(int id) {
        CRMCustomViewData data = this.customsById.get(id);
        if (data == null) {
            data = new CRMCustomViewData(id);
            this.customsById.put(id, data);
        }
        return data;
    }

    public void registerListener(final BaseActivity activity) {
        activity.addMessageHandler(47, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage pm = CRMFilterMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        boolean resultFlag = pm.isSuccess();
                        boolean nowOrderBy = CustomListCache.this.listFilter.isAscending();
                        boolean originOrderBy = pm.isFlag22();
                        Logger2.wtf("crm~", "CRMCustomListFG,SUB_CUSTOM_LIST, " + resultFlag + " , " + pm.isFlag28() + " , " + pm.getItemCount() + " , " + nowOrderBy + " , " + originOrderBy);
                        // ignore replies requested with a different sort order
                        if (nowOrderBy != originOrderBy) {
                            return;
                        }
                        // Flag 28 comes back on the reply to a first-page request, so only that
                        // reply clears the list and later pages are appended. hasMore is copied
                        // directly from flag 16, so a last page sets it to false.
                        if (resultFlag) {
                            if (pm.isFlag28()) {
                                CustomListCache.this.customItems.clear();
                            }
                            int listSize = pm.getItemCount();
                            for (int i = 0; i < listSize; i++) {
                                int id = pm.getIntAt8(i);
                                CRMCustomViewData data = CustomListCache.this.getOrCreateCustom(id);
                                data.setUpdateTime(pm.getIntAt9(i));
                                data.setNotRequestAndInit();
                                CustomListCache.this.customItems.append(Integer.valueOf(data.getId()), data);
                            }
                            CustomListCache.this.hasMore = pm.isFlag16();
                            CustomListCache.this.setItemFlag("1/", CustomListCache.this.hasMore);
                            return;
                        }
                        activity.showToastRes(R.string.get_fail_and_retry);
                        return;
                    // A search reply is applied only when a non-empty query is current and it
                    // matches the reply's query. Replies to older queries, or replies arriving
                    // after clearSearch, are dropped. A matching reply replaces the whole search
                    // list.
                    case 10:
                        CustomSearchFilter filter = pm.getSearchFilter();
                        if (!TextUtils.isEmpty(CustomListCache.this.searchFilter.getSearchStr()) &&
                                CustomListCache.this.searchFilter.getSearchStr().equals(filter.getSearchStr())) {
                            int listSize = pm.getItemCount();
                            CustomListCache.this.searchItems.clear();
                            for (int i = 0; i < listSize; i++) {
                                int id = pm.getIntAt8(i);
                                CRMCustomViewData data = CustomListCache.this.getOrCreateCustom(id);
                                data.setUpdateTime(pm.getIntAt9(i));
                                CustomListCache.this.searchItems.append(Integer.valueOf(id), data);
                            }
                            CustomListCache.this.checkItem("2/");
                            return;
                        }
                        return;
                    // Deletion: the customer is removed from the store and from each list that
                    // holds it, and each affected list is notified separately.
                    case 31:
                        int customId = pm.getInt("custom_id");
                        CustomListCache.this.customsById.remove(customId);
                        if (CustomListCache.this.searchItems.indexOfKeyValue(Integer.valueOf(customId)) >= 0) {
                            CustomListCache.this.searchItems.remove(Integer.valueOf(customId));
                            CustomListCache.this.checkItem("2/");
                        }
                        if (CustomListCache.this.customItems.indexOfKeyValue(Integer.valueOf(customId)) >= 0) {
                            CustomListCache.this.customItems.remove(Integer.valueOf(customId));
                            CustomListCache.this.checkItem("1/");
                            return;
                        }
                        return;
                    // Detail update: the shared entry takes the reply's data, then each list
                    // holding that id is told which position changed.
                    case 32:
                        CRMCustomViewData pmData = pm.getViewData();
                        CRMCustomViewData data = CustomListCache.this.getOrCreateCustom(pmData.getId());
                        data.setData(pmData);
                        int index = CustomListCache.this.searchItems.indexOfKeyValue(Integer.valueOf(pmData.getId()));
                        if (index >= 0) {
                            CustomListCache.this.setItemValue("2/", index);
                        }
                        int customIndex = CustomListCache.this.customItems.indexOfKeyValue(Integer.valueOf(pmData.getId()));
                        if (customIndex >= 0) {
                            CustomListCache.this.setItemValue("1/", customIndex);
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
