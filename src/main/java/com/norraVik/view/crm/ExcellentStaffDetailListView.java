/*
 * Shows a ranked list of staff for the selected enterprise, with a right-side filter menu for rank
 * type and time range and a search box that matches staff names. Staff lists are cached per filter
 * key in filterCaches, and the adapter is pointed at the map for the current filter. When the
 * filter moves to a key with no map, an empty map is registered and a sub-command 18 request is
 * sent; onShow sends the same request. The listener 47 handler fills only maps that are already
 * registered. Staff objects are shared across rank types through staffCache, so a sub-command 19
 * detail reply lands on the same object wherever it is listed, and avatar data requested per staff
 * is filled in by listener 2 replies before the row is refreshed.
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
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.crm.ExcellentStaffAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.ExcellentStaffFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMExcellentStaff;
import com.norraVik.objects.crm.CRMExcellentStaffDetail;
import com.norraVik.objmgr.ObjectCache2;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout.ExpandMenuLayoutBuilder;

import java.util.LinkedList;

@ViewLayoutId(R.layout.act_excellent_staff_detail_list)
public class ExcellentStaffDetailListView extends BaseView implements BaseActivityWithRightFilter.FilterConfirmCallback, ExcellentStaffAdapter.StaffCallback {
    /**
     * Supplies the name matcher used by search; getObject is called for each non-empty staff name
     * on every search text change.
     */
    private ObjectCache2 objectStore;
    private TextView titleView;

    private RecyclerView staffList;
    private ExcellentStaffAdapter adapter;
    private ExcellentStaffAdapter searchAdapter;
    /**
     * Backing map of searchAdapter, keyed by staff id; it is cleared and refilled on every search
     * text change.
     */
    private HashList<Integer, CRMExcellentStaff> searchResults;

    private TextView filterView;
    /**
     * Staff lists keyed by ExcellentStaffFilter key. The sub-command 18 handler only fills keys
     * already present here, so an entry must exist before its reply arrives or the reply is
     * dropped.
     */
    private SparseArray<HashList<Integer, CRMExcellentStaff>> filterCaches;
    /**
     * Avatar data by staff id, created on the adapter's first request for that id and updated by
     * listener 2 replies; an existing entry stops further requests for that id.
     */
    private SparseArray<AvatarViewData> humanDataMap;
    /**
     * Staff objects keyed by CRMExcellentStaffDetail.getKey(staffId, selectTime); one object
     * serves every rank type for the same staff and time, and sub-command 19 details are attached
     * to it.
     */
    private HashList<String, CRMExcellentStaff> staffCache;
    /**
     * The current user's index, or -1 until it is read; a stored value of 0 or below is read again
     * on each getMyId call.
     */
    private int myId = -1;

    private ExpandMenuLayout filterMenu = null;
    private HashList<Integer, String> typeNames;
    private HashList<Integer, String> timeNames;
    /**
     * Menu selections by menu key (3 rank type, 2 time), handed to filterMenu through
     * setSelectedIdsByType; filled from the filter when the menu opens and read back in
     * canConfirm.
     */
    private HashList<Integer, LinkedList<Integer>> selectedOptions = null;

    public static ExcellentStaffDetailListView newInstance(BaseActivity activity) {
        ExcellentStaffDetailListView instance = new ExcellentStaffDetailListView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        staffList = (RecyclerView) rootView.findViewById(R.id.rvStaffList);
        filterView = (TextView) rootView.findViewById(R.id.tvFilter);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);

        staffList.setLayoutManager(new LinearLayoutManager(activity));
        filterCaches = new SparseArray<>();
        humanDataMap = new SparseArray<>();
        objectStore = new ObjectCache2();

        // Only the enterprise id is set here; rank type and time start at whatever
        // ExcellentStaffFilter holds by default.
        ExcellentStaffFilter filter = new ExcellentStaffFilter();

        filter.setEnterpriseId(activity.getMainApp().getCrmManager().getSelectedId());
        adapter = new ExcellentStaffAdapter(activity, filter);
        getMyId();
        // Registers an empty list for the initial key so that the first sub-command 18 reply for
        // it is stored instead of dropped.
        HashList<Integer, CRMExcellentStaff> staffMap = filterCaches.get(filter.getKey());
        if (staffMap == null) {
            staffMap = new HashList<>();
            filterCaches.put(filter.getKey(), staffMap);
        }
        adapter.setStaffMap(staffMap);
        staffList.setAdapter(adapter);

        searchResults = new HashList<>();
        // The search adapter uses the same filter object but reads searchResults, and row
        // expansion is turned off for it.
        searchAdapter = new ExcellentStaffAdapter(activity, filter);
        searchAdapter.setStaffMap(searchResults);
        searchAdapter.setExpandEnabled(false);
        ((BaseActivityWithRightFilter) activity).setSearchAdapter(searchAdapter);

        initFilterMenu();
        bindListeners();

        return rootView;
    }

    /**
     * Reads the user's index from the enterprise data and caches it; while that data is null the
     * result stays -1.
     */
    private int getMyId() {
        if (myId > 0) {
            return myId;
        }

        UserViewData data = activity.getMainApp().getEnterpriseData();
        if (data != null) {
            myId = data.getIndex();
        }

        return myId;
    }

    private void initFilterMenu() {
        // selectedOptions must exist before build, because the menu is given this same map and
        // canConfirm reads it back.
        selectedOptions = new HashList<>();
        staffCache = new HashList<>();
        // menu keys: 3 = rank type, 2 = time range
        filterMenu = new ExpandMenuLayoutBuilder()
                .setItemTextSize(12)
                .setTitleTextSize(14)
                .setRowSpacing(R.dimen.crm_business_filter_margin_dp)
                .setItemSpacing(R.dimen.crm_business_filter_item_height_dp)
                .setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom)
                .addItem(3, 3, activity.getStringRes(R.string.rank_dimen),
                        getTypeOptions())
                .addItem(2, 3, activity.getStringRes(R.string.time_dimen),
                        getTimeOptions())
                .setSelectedIdsByType(selectedOptions)
                .build(activity);
    }

    /**
     * Claims a key event only when it equals the enterprise id held by the adapter's filter.
     */
    @Override
    public boolean onKeyEvent(int key) {
        return adapter.getEnterpriseId() == key;
    }

    /**
     * Builds the time menu once; ids 3, 2 and 1 (month, season, year) are the values canConfirm
     * passes to setSelectTime.
     */
    private HashList<Integer, String> getTimeOptions() {
        if (timeNames != null) {
            return timeNames;
        }

        timeNames = new HashList<>();
        timeNames.append(3, activity.getString(R.string.this_month));
        timeNames.append(2, activity.getString(R.string.this_season));
        timeNames.append(1, activity.getString(R.string.this_year));

        return timeNames;
    }

    /**
     * Builds the rank-type menu once; ids 1 to 4 are the values canConfirm passes to
     * setSelectType.
     */
    private HashList<Integer, String> getTypeOptions() {
        if (typeNames != null) {
            return typeNames;
        }

        typeNames = new HashList<>();
        typeNames.append(1, activity.getString(R.string.contract_amount));
        typeNames.append(2, activity.getString(R.string.payback_amount));
        typeNames.append(3, activity.getString(R.string.visit_size));
        typeNames.append(4, activity.getString(R.string.custom_count));

        return typeNames;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;
            case R.id.item_first:
                ((BaseActivityWithRightFilter) activity).enterSearch();
                break;
            default:
                break;
        }
        return true;
    }

    private void bindListeners() {
        adapter.setClickListener(this);
        searchAdapter.setClickListener(this);

        staffList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Passes true for any scroll state other than idle, so settling after a fling also
                // counts as scrolling.
                adapter.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
            }
        });

        ((BaseActivityWithRightFilter) activity).setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change reruns the whole search; a reset takes the empty-key path,
                // which only clears the results.
                searchByKeyword(s.toString());
            }

            @Override
            public void onSearchReset() {
                searchByKeyword(null);
            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the filter's current type and time in the shared selection map before
                // the menu opens.
                ExcellentStaffFilter filter = adapter.getFilter();
                BaseActivityWithRightFilter.addItemToListMap(selectedOptions, 3, filter.getSelectType());
                BaseActivityWithRightFilter.addItemToListMap(selectedOptions, 2, filter.getSelectTime());
                ((BaseActivityWithRightFilter) activity).openFilterDefault(filterMenu, ExcellentStaffDetailListView.this);
            }
        });
    }

    @Override
    public AvatarViewData getStaffDetailData(int id) {
        AvatarViewData data = humanDataMap.get(id);
        if (data != null) {
            Logger2.wtf("crm~","ExcellentStaffDetailListView,getHumanData, "+data.getDisplayTitle());
        } else {
            int level = 0;
            if (getMyId() == id) {
                level = 99;
            }
            data =  new AvatarViewData(level, id);
            humanDataMap.put(id,data);
            data.startLoading();

            Logger2.wtf("crm~","ExcellentStaffDetailListView,getHumanData新建一个, "+data.getIndex());
            activity.sendMessage(ItemListMessage.createWithText(0, data.getKey()));
        }

        return data;
    }

    /**
     * Rebuilds searchResults from the adapter's current list, so only staff under the active
     * filter can be found. An empty or null key just clears the results without calling
     * showSearchResults. Otherwise the key is lowercased and each staff with a non-empty name
     * whose objectStore entry matches it is added under its id.
     */
    private void searchByKeyword(String key) {
        searchResults.clear();
        if (TextUtils.isEmpty(key)) {
            searchAdapter.notifyDataSetChanged();
        } else {
            key = key.toLowerCase();

            HashList<Integer, CRMExcellentStaff> staffMap = adapter.getStaffMap();
            if (staffMap == null) {
                searchAdapter.notifyDataSetChanged();
                ((BaseActivityWithRightFilter) activity).showSearchResults();
            } else {
                for (CRMExcellentStaff staff : staffMap.values()) {
                    String name = staff.getName();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    // Names are passed unchanged; how case is compared is left to the object that
                    // objectStore returns.
                    if (objectStore.getObject(name).matches(key)) {
                        searchResults.append(staff.getId(), staff);
                    }
                }
                searchAdapter.notifyDataSetChanged();
                ((BaseActivityWithRightFilter) activity).showSearchResults();
            }
        }
    }

    /**
     * Applies the menu's first selected rank type and time to the filter, keeping the current
     * value for a key with no selection, and always accepts the confirm.
     */
    @Override
    public boolean canConfirm() {
        ExcellentStaffFilter filter = adapter.getFilter();

        LinkedList<Integer> types = selectedOptions.get(3);
        int type = filter.getSelectType();
        if (types != null && types.size() > 0) {
            Integer menuType = types.getFirst();
            if (menuType != null) {
                type = menuType;
            }
        }
        boolean updated = filter.setSelectType(type);

        LinkedList<Integer> times = selectedOptions.get(2);
        int time = filter.getSelectTime();
        if (times != null && times.size() > 0) {
            Integer menuTime = times.getFirst();
            if (menuTime != null) {
                time = menuTime;
            }
        }

        // setSelectTime sits before the || so the time is stored even when the type has already
        // changed; with the operands swapped, a type change would skip the time. Example: type 1
        // to 2 together with time 3 to 1 applies both, then looks up the key for the new pair.
        if (filter.setSelectTime(time) || updated) {
            boolean notDownloaded = false;
            // A key seen before reuses its cached list without a request. A new key shows an empty
            // list at once and sends sub-command 18, whose reply fills that same list in place.
            HashList<Integer, CRMExcellentStaff> staffMap = filterCaches.get(filter.getKey());
            if (staffMap == null) {
                staffMap = new HashList<>();
                filterCaches.put(filter.getKey(), staffMap);
                notDownloaded = true;
            }
            adapter.setStaffMap(staffMap);
            adapter.notifyDataSetChanged();

            if (notDownloaded) {
                sendFilterRequest();
            }
        }

        return true;
    }

    @Override
    public void onShow() {
        if (isVisibleState()) {
            sendFilterRequest();
        }
    }

    /**
     * Sends sub-command 18 with the adapter's current filter, stored under the filter's simple
     * class name; the case 18 branch of the listener 47 handler stores the result.
     */
    private void sendFilterRequest() {
        CRMFilterMessage msg = CRMFilterMessage.create(18);
        msg.setSerializable(ExcellentStaffFilter.class.getSimpleName(), adapter.getFilter());
        activity.sendMessage(msg);
    }

    /**
     * Returns the shared staff object for an id and time, creating and caching it on first use.
     * The rank type is not part of the key, so a staff listed under several types for one time is
     * a single object.
     */
    private CRMExcellentStaff getOrCreateStaff(int staffId, int selectTime) {
        String key = CRMExcellentStaffDetail.getKey(staffId, selectTime);
        CRMExcellentStaff staff = staffCache.get(key);
        if (staff == null) {
            staff = new CRMExcellentStaff(staffId, selectTime);
            staffCache.append(key, staff);
        }

        return staff;
    }

    /**
     * Finds the staff's row by its index in the adapter's current list and expands that position
     * again; staff not in the current list are ignored.
     */
    private void refreshItem(int staffId) {
        Logger2.wtf("crm~","ExcellentStaffDetailListView,updateItem, "+staffId);
        HashList<Integer, CRMExcellentStaff> staffMap = adapter.getStaffMap();
        if (staffMap != null) {
            int position = staffMap.indexOfKey(staffId);
            if (position >= 0) {
                adapter.expandPosition(position);
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Listener 47 carries CRM filter replies: 18 for a ranked list and 19 for one staff's
        // detail.
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage recvMsg = CRMFilterMessage.fromBundle(msg.getData());

                switch (recvMsg.getSubCMD()) {
                    case 18:
                        int selectTime = recvMsg.getInt("select_time");
                        int selectType = recvMsg.getInt("select_type");
                        // The reply names its own time and type, so it may fill a list other than
                        // the one on screen.
                        int key = ExcellentStaffFilter.getKey(selectTime, selectType);

                        HashList<Integer, CRMExcellentStaff> staffMap = filterCaches.get(key);
                        if (staffMap != null) {
                            // Each staff is ranked against the one appended before it. The reply
                            // replaces the entry's previous contents.
                            staffMap.clear();
                            CRMExcellentStaff currStaff = null;
                            // The count comes from getItemCount. Fields are read by index suffix,
                            // for example "id0", "name0", "data0".
                            int staffCount = recvMsg.getItemCount();
                            for (int i = 0; i < staffCount; i++) {
                                int id = recvMsg.getInt("id"+i);
                                String name = recvMsg.getString("name"+i);
                                int typeValue = recvMsg.getInt("data"+i);

                                // Reusing the cached object keeps any detail that a sub-command 19
                                // reply has already attached.
                                CRMExcellentStaff staff = getOrCreateStaff(id, selectTime);
                                staff.setName(name);
                                staff.setCurrentTypeData(selectType, typeValue);
                                staff.updateExcellentStaffRank(currStaff, selectType);
                                currStaff = staff;

                                staffMap.append(staff.getId(), staff);
                            }

                            // Only the list on screen is redrawn; lists for other keys are filled
                            // without a redraw.
                            if (key == adapter.getFilter().getKey()) {
                                adapter.notifyDataSetChanged();
                            }

                            // The title shows the time at which the last list reply was stored,
                            // whichever key it was for.
                            titleView.setText(TimeUtil.formatMillisTime(TimeUtil.getElapsedMillis(), "yyyy-MM-dd HH:mm 更新"));
                        }

                        break;
                    case 19:
                        // Attaches the detail to the cached staff object under the detail's key;
                        // details for staff never listed are dropped. The row is refreshed only
                        // when the detail's time type equals the adapter's selected time.
                        CRMExcellentStaffDetail detail = (CRMExcellentStaffDetail) recvMsg.getSerializable(CRMExcellentStaffDetail.class.getSimpleName());
                        String cacheKey = detail.getKey();

                        CRMExcellentStaff cache = staffCache.get(cacheKey);
                        Logger2.wtf("crm~", "ExcellentStaffDetailListView,onBackGroundMsg, "+cacheKey+" , "+(cache == null)
                                +" , "+adapter.getSelectTime()+" , "+detail.getTimeType());
                        if (cache != null) {
                            cache.setStaffDetail(detail);
                            if (adapter.getSelectTime() == detail.getTimeType()) {
                                refreshItem(detail.getId());
                            }
                        }
                        break;
                }
            }
        });

        // Sub-command 3 returns avatar data for staff ids, read through getMeasureHeight. Only ids
        // already in humanDataMap are updated, and each updated row is then refreshed.
        registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage recvMsg = ItemListMessage.fromBundle(msg.getData());
                if (recvMsg.getSubCMD() == 3) {
                    int count = recvMsg.getCount();
                    for (int i = 0; i < count; i++) {
                        AvatarViewData avatarViewData = humanDataMap.get(recvMsg.getMeasureHeight(i));
                        if (avatarViewData != null) {
                            avatarViewData.setTitle(recvMsg.getTitle(i));
                            avatarViewData.setFilePath(recvMsg.getThumbnail(i));
                            avatarViewData.setThumbPath(recvMsg.getAuthor(i));
                            avatarViewData.setFileName(recvMsg.getDescription(i));
                            avatarViewData.setPaused(true);
                            refreshItem(avatarViewData.getIndex());
                        }
                    }
                }
            }
        });
    }
}
