/*
 * Holds the state behind a member picker: one cache of view data per hash key, the selected and
 * disabled sets, per-type filtered lists, friend groups, each company's department tree, normal
 * groups and co-groups. Callers ask for data through sendDataRequest, and the callbacks installed
 * by registerMessageHandlers fill these collections from the replies. Each callback then redraws
 * views through setItemFlag, checkItem, setItemText or setItemValues, keyed by a DATA_ constant
 * turned into a string. Clicks go through clickViewData into the activity's selection, whose
 * filter (installed by setupSelection) enforces the limits and redraws dependent rows.
 * Confirmation either hands selectedMembers straight to the config or, when one company is fixed,
 * first asks which companies the members belong to and offers to drop those outside it.
 */
package com.norraVik.objmgr;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSelection;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.EntryRecord;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.serialization.selectMember.SelectMemberItemBase;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.EnterpriseMemberViewData;
import com.norraVik.viewData.HierarchyViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.ItemListData;
import com.norraVik.viewData.SelectMemberViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.msgpack.annotation.NotNullable;

/**
 * Every view refresh inherited from BaseViewManager is addressed by a DATA_ constant passed
 * through String.valueOf, so a DATA_ value must match the key the view was registered under.
 */
public class SelectMemberFG extends BaseViewManager {
	/**
	 * These numbers serve both as view keys and as keys of filteredMembersByType; only 1, 4, 6 and
	 * 7 ever get a filtered list.
	 */
	private static final int DATA_MEMBER_FRIEND = 1;
	private static final int DATA_GROUP_FRIEND = 2;
	private static final int DATA_COMPANY_CONTACT = 3;
	private static final int DATA_MEMBER_SELECTING = 4;
	private static final int DATA_NORMAL_GROUP_LIST = 5;
	private static final int DATA_GROUP_INFO_LIST = 6;
	private static final int DATA_CO_GROUP_LIST = 7;
	private static final int DATA_GROUP_SELECTED = 8;
	private static final int DATA_COMPANY_CONTACT_NAV = 9;

	/**
	 * initAvailableViewTypes never adds RECENTLY; it only appears as the fallback that
	 * getDefaultViewType returns.
	 */
	public enum ViewType {
		RECENTLY, COMPANY_CONTACT, FRIEND_SP, GROUP
	}

	/**
	 * Only switchViewType calls this listener, and it does not store the new type; currentViewType
	 * changes only through setCurrentViewType.
	 */
	private OnViewTypeChangeListener viewTypeListener;

	public interface OnViewTypeChangeListener {
		void onViewTypeChanged(ViewType viewType);
	}

	/**
	 * Receives the result of canConfirmCurrentDepart each time notifyDepartChanged runs, so the
	 * confirm control can follow whether the whole current department is covered.
	 */
	private OnSelectableChangeListener selectableListener;

	public interface OnSelectableChangeListener {
		void onSelectableChanged(boolean isAble);
	}

	private SelectMemberItemBase selectConfig;
	/**
	 * Every list below holds the instances from this cache, so a detail update for one key reaches
	 * every list that shows it. Only createViewData adds entries, and the handler for message 2
	 * skips keys that are not here.
	 */
	private Hashtable<String, ImageViewData> viewDataCache; // key : hash key of the data
	/**
	 * Holds the same instances as viewDataCache; the selection activity and the shield dialog read
	 * and toggle these entries.
	 */
	private HashList<String, ImageViewData> selectedMembers; // key : selected data
	private HashList<String, ImageViewData> disabledMembers; // key: disabled data
	/**
	 * Lists are created on first request by getFilteredMembers or getOrCreateFilteredMembers and
	 * are later cleared in place, not replaced.
	 */
	private HashList<Integer, HashList<String, ImageViewData>> filteredMembersByType; // key: data type, value: filtered data
	/**
	 * Kept in the order of the last friend-group reply; each entry's key looks up its members in
	 * groupMembersMap.
	 */
	private ConcurrentObjectList<GroupEntry> groupList; // group list
	private HashList<String, HashList<String, ImageViewData>> groupMembersMap; // key: group hash key, value: members
	/**
	 * Rebuilt by initCompanyInfo; currentCompany is always one of these values or null.
	 */
	private HashList<Integer, CompanyContactData> companyContactDataMap; // key: companyId, value: company contact data
	private CompanyContactData currentCompany = null;
	/**
	 * Order is set by sortNormalGroups, and the position of an enterprise in this list is the
	 * group index that refreshNormalGroupMember reports to the view.
	 */
	private HashList<Integer, ItemListData> normalGroupMap; // key: eId, value: groups of that enterprise
	private HashList<String, HierarchyViewData> coGroupMap;
	/**
	 * Set to true by the first friend-list and friend-group replies; nothing in this class sets
	 * them back to false.
	 */
	private boolean friendListLoaded = false;
	private boolean groupListLoaded = false;

	private ViewType currentViewType;
	private List<ViewType> availableViewTypes;

	/**
	 * Only stores the config and allocates empty collections; nothing is loaded until the caller
	 * sets up view types, company info and message handlers.
	 */
	public SelectMemberFG(@NonNull SelectMemberItemBase config) {
		this.selectConfig = config;

		this.viewDataCache = new Hashtable<String, ImageViewData>();
		this.selectedMembers = new HashList<String, ImageViewData>();
		this.disabledMembers = new HashList<String, ImageViewData>();
		this.filteredMembersByType = new HashList<Integer, HashList<String, ImageViewData>>();
		this.groupList = new ConcurrentObjectList<GroupEntry>();
		this.groupMembersMap = new HashList<String, HashList<String, ImageViewData>>();
		this.companyContactDataMap = new HashList<Integer, CompanyContactData>();
		this.normalGroupMap = new HashList<Integer, ItemListData>();
		this.coGroupMap = new HashList<String, HierarchyViewData>();
		this.availableViewTypes = new LinkedList<ViewType>();
	}

	// view types
	public void setViewTypeListener(OnViewTypeChangeListener l) {
		this.viewTypeListener = l;
	}

	/**
	 * Types are appended in the order FRIEND_SP, COMPANY_CONTACT, GROUP. COMPANY_CONTACT also
	 * needs viewAll, and GROUP needs group selection plus at least one of normal, co- or
	 * dis-groups. For example, a config that allows only friends yields one entry, so
	 * getDefaultViewType returns FRIEND_SP.
	 */
	public void initAvailableViewTypes(boolean viewAll) {
		if (this.canSelectFriend()) {
			this.availableViewTypes.add(SelectMemberFG.ViewType.FRIEND_SP);
		}
		if (viewAll && this.canSelectCompanyContact()) {
			this.availableViewTypes.add(SelectMemberFG.ViewType.COMPANY_CONTACT);
		}
		if (this.canSelectGroup() && (this.canSelectNorGroup() || this.canSelectCoGroup() || this.canSelectDisGroup())) {
			this.availableViewTypes.add(SelectMemberFG.ViewType.GROUP);
		}
	}

	public void switchViewType(ViewType viewType) {
		// The listener fires only for a real change and only when one is set; switching to the
		// type already shown does nothing.
		if (this.currentViewType != viewType && this.viewTypeListener != null) {
			this.viewTypeListener.onViewTypeChanged(viewType);
		}
	}

	/**
	 * Returns -1 when the key is absent and also for data types without a filtered list, since
	 * getFilteredMembers gives null for them.
	 */
	public int indexOfMember(int dataType, String key) {
		int index = -1;
		HashList<String, ImageViewData> datas = this.getFilteredMembers(dataType);
		if (null != datas) {
			index = datas.indexOfKeyValue(key);
		}
		return index;
	}

	public void setCurrentViewType(ViewType viewType) {
		this.currentViewType = viewType;
	}

	public ViewType getCurrentViewType() {
		return this.currentViewType;
	}

	// -------------------------------------- selectable

	public void setSelectableListener(OnSelectableChangeListener l) {
		this.selectableListener = l;
	}

	public SelectMemberItemBase getSelectConfig() {
		return this.selectConfig;
	}

	public boolean isFriendListLoaded() {
		return this.friendListLoaded;
	}

	public boolean isGroupListLoaded() {
		return this.groupListLoaded;
	}

	public boolean canSelectFriend() {
		return this.selectConfig.isAbleSelectFriend();
	}

	public boolean canSelectGroup() {
		return this.selectConfig.isAbleSelectGroup();
	}

	public boolean canSelectCompanyContact() {
		return this.selectConfig.isAbleSelectCompanyContact();
	}

	public boolean canSelectNorGroup() {
		return this.selectConfig.isAbleSelectNorGroup();
	}

	public boolean canSelectDisGroup() {
		return this.selectConfig.isAbleSelectDisGroup();
	}

	public boolean canSelectCoGroup() {
		return this.selectConfig.isAbleSelectCoGroup();
	}

	public boolean hasViewType(ViewType type) {
		return this.availableViewTypes.contains(type);
	}

	public ViewType getDefaultViewType() {
		// With exactly one available type that type is shown first; with none or several the
		// picker opens on RECENTLY.
		if (this.availableViewTypes.size() == 1) {
			return this.availableViewTypes.get(0);
		} else {
			return ViewType.RECENTLY;
		}
	}

	/**
	 * Each data type maps to one outgoing message, and the replies come back to the callbacks in
	 * registerMessageHandlers. The filter searches for types 1 and 6 match filter types 1 and 2,
	 * which mapFilterType turns back into these data types. Friend groups return on message 3 with
	 * sub-command 12, company contacts on message 11 with 40, normal groups on message 4 with 12,
	 * and co-groups on message 4 with 15, 20 or 11.
	 */
	public void sendDataRequest(BaseActivity activity, int dataType) {
		switch (dataType) {
		case SelectMemberFG.DATA_MEMBER_FRIEND:
			activity.sendMessage(SearchRequest.createFilterSearch(1, this.selectConfig.getMemberFilter(DATA_MEMBER_FRIEND)));
			break;
		case SelectMemberFG.DATA_GROUP_FRIEND:
			activity.sendMessage(FriendSpData.create(12));
			break;
		case SelectMemberFG.DATA_COMPANY_CONTACT: {
			// The request is scoped to currentCompany, which initCompanyInfo or switchCompany must
			// have set; without it nothing is sent.
			if (null == this.currentCompany) {
				Logger2.wtf("selectMember", "SelectMemberFG(notifyBGMemberData) : current company is error");
				return;
			}
			ContactSortPM pm = ContactSortPM.createType3(40);
			// The company id goes in group index 0, which the sub-command 40 handler reads back to
			// find which company the reply belongs to.
			pm.setGroupIndex(0, this.currentCompany.getId());
			pm.setExpanded(this.selectConfig.isAbleSelectMyself());
			activity.sendMessage(pm);
			break;
		}
		case SelectMemberFG.DATA_NORMAL_GROUP_LIST:
			activity.sendMessage(GroupInfoRequest.ofSubCmd(12));
			break;
		case SelectMemberFG.DATA_GROUP_INFO_LIST:
			activity.sendMessage(SearchRequest.createFilterSearch(2, this.selectConfig.getMemberFilter(DATA_GROUP_INFO_LIST)));
			break;
		case SelectMemberFG.DATA_CO_GROUP_LIST: {
			Logger2.wtf("selectMember", "SelectMemberFG NOTIFY_CORP_GROUP eid=" + this.selectConfig.getCompanyIdForSelect() + " m_selectedFG.isAbleSelectAllCoGroup()="
					+ this.selectConfig.isAbleSelectFullGroup());
			GroupInfoRequest pm;
			// Full-group selection takes precedence over a fixed company; only without it does
			// mCompanyIdForSelect pick between the company-scoped request (20) and the general one
			// (11). The message 4 handler drops 15 and 20 replies that no longer match the config.
			if (this.selectConfig.isAbleSelectFullGroup()) {
				pm = GroupInfoRequest.ofSubCmd(15);
			} else {
				if (this.selectConfig.mCompanyIdForSelect != -1) {
					pm = GroupInfoRequest.ofSubCmd(20);
					pm.setEnterpriseIdOf(0, this.selectConfig.mCompanyIdForSelect);
				} else {
					pm = GroupInfoRequest.ofSubCmd(11);
				}
			}

			activity.sendMessage(pm);
			break;
		}
		default:
			break;
		}
	}

	// ---------------------------------- member data
	@NonNull
	private <T> T getOrCreateViewData(String hashKey) {
		return (T) this.createViewData(hashKey);
	}

	/**
	 * Only looks the key up in the cache; nothing is removed from any list.
	 */
	public ImageViewData onMemberDelete(String hashKey) {
		return this.viewDataCache.get(hashKey);
	}

	/**
	 * Parses the key into type and id and picks the view class by type: 0 and 99 give
	 * SelectMemberViewData built from the key, 1 EnterpriseMemberViewData and 3 HierarchyViewData
	 * built from the id, 105 ItemListData, and 4 or anything else a plain ImageViewData. The
	 * result is cached, so two calls with the key for type 3 and id 17 return the same
	 * HierarchyViewData.
	 */
	private ImageViewData createViewData(String hashKey) {
		ImageViewData data = null;
		data = this.viewDataCache.get(hashKey);
		if (data == null) {
			// hashKeyInfo[0]: object type, hashKeyInfo[1]: object id
			int[] hashKeyInfo = new int[2];
			BaseChatObject.parseHashKeyInto(hashKey, hashKeyInfo);
			switch (hashKeyInfo[0]) {
			case 0:
			case 99:
				data = new SelectMemberViewData(hashKey);
				break;

			case 1:
				data = new EnterpriseMemberViewData(hashKeyInfo[1]);
				break;

			case 3:
				data = new HierarchyViewData(hashKeyInfo[1]);
				break;
			case 4:
				data = new ImageViewData(hashKey);
				break;
			case 105:
				data = new ItemListData(hashKeyInfo[1]);
				break;
			default:
				data = new ImageViewData(hashKey);
				break;
			}
			this.viewDataCache.put(hashKey, data);
		}
		return data;
	}

	/**
	 * A null or empty list is ignored; each key goes through the cache so disabled entries share
	 * instances with the other lists.
	 */
	public void addDisabledMembers(@Nullable List<String> keys) {
		if (!CollectionUtil.isEmpty(keys)) {
			for (String key : keys) {
				disabledMembers.append(key, createViewData(key));
			}
		}
	}

	/**
	 * addFirst puts each key at the front, so keys a, b, c end up in the order c, b, a.
	 */
	public void addSelectedMembers(@Nullable List<String> keys) {
		if (!CollectionUtil.isEmpty(keys)) {
			for (String key : keys) {
				selectedMembers.addFirst(key, createViewData(key));
			}
		}
	}

	/**
	 * Creates the list on first use for types 1, 4, 6 and 7 and returns null for any other type.
	 * The handlers only pass DATA_MEMBER_FRIEND or a result of mapFilterType, all of which get a
	 * list.
	 */
	public HashList<String, ImageViewData> getOrCreateFilteredMembers(int dataType) {
		HashList<String, ImageViewData> datas = null;
		switch (dataType) {
		case DATA_MEMBER_FRIEND:
		case DATA_MEMBER_SELECTING:
		case DATA_GROUP_INFO_LIST:
		case DATA_CO_GROUP_LIST:
			datas = filteredMembersByType.get(dataType);
			if (datas == null) {
				datas = new HashList<String, ImageViewData>();
				filteredMembersByType.append(dataType, datas);
			}
			break;
		}
		return datas;
	}

	/**
	 * Empties the existing list in place and does not remove it from the map; a type without a
	 * list is left alone.
	 */
	public void clearFilteredMembers(int dataType) {
		HashList<String, ImageViewData> datas = filteredMembersByType.get(dataType);
		if (datas != null) {
			datas.clear();
		}
	}

	// --------------------------------- filtered list
	@NotNullable
	public HashList<String, ImageViewData> getFilteredMembers(int dataType) {
		HashList<String, ImageViewData> datas = null;
		switch (dataType) {
		case DATA_MEMBER_FRIEND:
		case DATA_MEMBER_SELECTING:
		case DATA_GROUP_INFO_LIST:
		case DATA_CO_GROUP_LIST:
			datas = filteredMembersByType.get(dataType);
			if (datas == null) {
				datas = new HashList<String, ImageViewData>();
				filteredMembersByType.append(dataType, datas);
			}
			break;
		}

		return datas;
	}

	public int getFilteredMembersCount(int dataType) {
		// Types without a filtered list count as zero, which refreshGroupState relies on to clear
		// the friend flag.
		int count = 0;
		HashList<String, ImageViewData> datas = this.getFilteredMembers(dataType);
		if (datas != null) {
			count = datas.size();
		}
		return count;
	}

	@NotNullable
	public ImageViewData getViewDataAt(int dataType, int index) {
		ImageViewData data = null;
		switch (dataType) {
		case DATA_MEMBER_FRIEND:
		case DATA_MEMBER_SELECTING:
		case DATA_GROUP_INFO_LIST: {
			HashList<String, ImageViewData> datas = this.getFilteredMembers(dataType);
			if (datas == null) {
				Logger2.error("debugTest", "SelectMemberFG(getViewData)  " + dataType + " , " + index);
				break;
			}
			data = datas.getAt(index);
			break;
		}
		case DATA_CO_GROUP_LIST:
			data = this.coGroupMap.getAt(index);
			break;
		default:
			Logger2.error("debugTest", "SelectMemberFG(getViewData)  " + dataType);
			break;
		}
		return data;
	}

	public boolean isSelected(String hashKey) {
		return this.selectedMembers.containsKey(hashKey);
	}

	public HashList<String, ImageViewData> getSelectedMembers() {
		return this.selectedMembers;
	}

	public boolean isDisabled(String hashKey) {
		return this.disabledMembers.containsKey(hashKey);
	}

	public HashList<String, ImageViewData> getDisabledMembers() {
		return this.disabledMembers;
	}

	// --------------------------------- tree node related
	private void refreshMemberKeys(ImageViewData viewData) {
		switch (viewData.getType()) {
		case 1:
			refreshNormalGroupMember(((EnterpriseMemberViewData) viewData).getOrder(), viewData.getIndex());
			break;

		case 3:
			setItemText(String.valueOf(SelectMemberFG.DATA_CO_GROUP_LIST), viewData.getKey());
			setItemText(String.valueOf(SelectMemberFG.DATA_COMPANY_CONTACT), viewData.getKey());
			setItemText(String.valueOf(SelectMemberFG.DATA_COMPANY_CONTACT_NAV), viewData.getKey());
			break;

		case 0:
		case 99:
			setItemText(String.valueOf(SelectMemberFG.DATA_COMPANY_CONTACT), viewData.getKey());
			break;

		case 2:
			setItemText(String.valueOf(SelectMemberFG.DATA_GROUP_INFO_LIST), viewData.getKey());
			break;
		}
		setItemText(String.valueOf(SelectMemberFG.DATA_MEMBER_SELECTING), viewData.getKey());
	}

	/**
	 * Turns a group into a two-level position: the enterprise's index in normalGroupMap and the
	 * group's position inside that enterprise. For example, an enterprise at index 2 whose group
	 * sits at position 5 gives setItemValues("5", 2, 5). Nothing is redrawn if the enterprise or
	 * group is not loaded.
	 */
	private void refreshNormalGroupMember(int eId, int groupId) {
		ItemListData parent = this.normalGroupMap.get(eId);
		if (parent != null) {
			int childIndex = parent.getItemPosition(groupId);
			if (childIndex >= 0) {
				int index = this.normalGroupMap.indexOfKey(eId);
				this.setItemValues(String.valueOf(SelectMemberFG.DATA_NORMAL_GROUP_LIST), index, childIndex);
			}
		}
	}

	public void refreshGroupState() {
		// The friend-list flag follows whether the filtered friend list has any rows, and the
		// friend-group list is re-checked so it reflects the current selection.
		this.setItemFlag(String.valueOf(SelectMemberFG.DATA_MEMBER_FRIEND), this.getFilteredMembersCount(DATA_MEMBER_FRIEND) > 0);
		this.checkItem(String.valueOf(DATA_GROUP_FRIEND));
	}

	// --------------------------------- company related
	public int getCurrentCompanyId() {
		// -1 stands for no current company, the same value getCompanyIdForSelect uses when no
		// single company is fixed.
		return this.currentCompany == null ? -1 : this.currentCompany.getId();
	}

	public int getCompanyCount() {
		return this.companyContactDataMap.size();
	}

	public boolean isSingleSelect() {
		return this.selectConfig.isSingleSelect();
	}

	public boolean hasCurrentCompanyData() {
		return this.currentCompany != null && this.currentCompany.isLoaded();
	}

	public int getCurrentCompanyMemberCount() {
		// currentCompany.members is the department navigation path, so this counts path entries,
		// not people.
		return this.currentCompany == null ? 0 : currentCompany.members.size();
	}

	public ImageViewData getCompanyMember(int index) {
		return this.currentCompany == null ? null : this.currentCompany.members.getAt(index);
	}

	public boolean isCompanyIdForSelect(int companyId) {
		return this.selectConfig.getCompanyIdForSelect() == companyId;
	}

	/**
	 * Returns false without switching when enterprise data is missing (with a toast), the id is
	 * not in the map, it is already current, isFeatureEnabled is true for it, or its contacts
	 * limit is 2 (with a toast). It does not request the new company's contacts;
	 * hasCurrentCompanyData tells the caller whether a load is still needed.
	 */
	public boolean switchCompany(BaseActivity activity, int selectCompanyId) {
		MainApp mainApp = activity.getMainApp();
		UserViewData userData = mainApp.getEnterpriseData();
		if (userData == null) {
			activity.showToast(activity.getStringRes(R.string.msg_loading_please_hold_on));
			Logger2.error("selectMember", "CompanyContactsFG(setCurrentCompany) : userViewData is null");
			return false;
		}
		CompanyContactData nextCCData = this.companyContactDataMap.get(selectCompanyId);
		if (nextCCData == null) {
			return false;
		}

		if (this.currentCompany == nextCCData) {
			return false;
		}
		if (activity.isFeatureEnabled(selectCompanyId)) {
			return false;
		}

		// contacts limit 2: the company contact is closed
		if (userData.getContactsLimit(selectCompanyId) == 2) {
			activity.showToast(activity.getStringRes(R.string.company_contact_is_closed));
			return false;
		}
		// The id is stored under the same key that initCompanyInfo reads, so the next opening of
		// the picker restores this company.
		mainApp.setSelectedEnterpriseId("type_company_contact", selectCompanyId);
		this.currentCompany = nextCCData;

		// The previous company's department may differ in confirm state, so listeners and the
		// contact list are updated immediately.
		this.notifyDepartChanged();
		this.checkItem(String.valueOf(DATA_COMPANY_CONTACT));

		return true;
	}

	/**
	 * Clears the map and current company first, so with no enterprise data the picker has no
	 * companies and null is returned. When one company is fixed, only it is added, and only if its
	 * limit is 0 or 1; any other limit leaves no current company and returns null. Otherwise every
	 * company goes into the map but only eligible ones can become current.
	 */
	public String initCompanyInfo(MainApp mainApp) {
		String companyName = null;

		UserViewData userDataView = mainApp.getEnterpriseData();
		this.companyContactDataMap.clear();
		this.currentCompany = null;

		if (userDataView == null) {
			Logger2.error("selectMember", "SelectMemberFG(initCompanyInfo) : userViewData is null");
			return companyName;
		}

		int companyIdForSelect = this.selectConfig.getCompanyIdForSelect();
		Logger2.wtf("selectMember", "SelectMemberFG(initCompanyInfo)1 : " + companyIdForSelect);
		if (this.selectConfig.getCompanyIdForSelect() != -1) {// select for single company
			AttendanceDayItem data = userDataView.getDayItem(companyIdForSelect);
			if (null == data) {
				Logger2.wtf("selectMember", "SelectMemberFG(initCompanyInfo) : enterpriseInfo is null");
				return companyName;
			}
			// 1.to get limit setting.
			int limit = userDataView.getContactsLimit(companyIdForSelect);
			Logger2.wtf("selectMember", "SelectMemberFG(initCompanyInfo)2 : " + limit);
			// 2.if the company contact is not closed, use && set this company.
			if (limit == 0 || limit == 1) {
				CompanyContactData tempData = new CompanyContactData(companyIdForSelect);
				tempData.setName(data.getDetailName());
				this.companyContactDataMap.append(companyIdForSelect, tempData);
				this.currentCompany = tempData;
			}
			// Null when the fixed company was excluded by its limit, so the caller gets no tab
			// name.
			companyName = this.currentCompany == null ? null : this.currentCompany.getName();
		} else { // select member
			LinkedList<AttendanceDayItem> list = userDataView.getDayItems();
			// The stored id may belong to a company that is no longer listed or not eligible; the
			// loop below then falls back to the first eligible one.
			int selectCompanyId = mainApp.getEnterpriseIdByKey("type_company_contact");
			{// 1.must set all the company's info.
				// Trace with companies A (limit 2), B and C and stored id C: A is mapped but
				// skipped, B becomes current as the first eligible one, then C replaces it as the
				// stored choice. With stored id B, C does not replace B because current is already
				// set.
				for (AttendanceDayItem data : list) {
					int dayIndex = data.getDayIndex();
					CompanyContactData tempData = new CompanyContactData(dayIndex);
					tempData.setName(data.getDetailName());
					this.companyContactDataMap.append(dayIndex, tempData);
					// 2.skip the companies that can not be chosen as current company.
					if (mainApp.isFeatureOn(dayIndex) || userDataView.getContactsLimit(dayIndex) == 2) {
						continue;
					}

					// 3.to record previous selected company.
					if (selectCompanyId == dayIndex) {
						this.currentCompany = tempData;
					}
					// 4.set the first company to show the default item.
					if (this.currentCompany == null) {
						this.currentCompany = tempData;
					}
				}
			}
			// 5.if the pre selected company exist, use it. or else use the first item.
			if (this.currentCompany != null) {
				int currentId = this.currentCompany.getId();

				// 6. record the current selected company.
				if (currentId != selectCompanyId) {
					mainApp.setSelectedEnterpriseId("type_company_contact", currentId);
				}
				// 7.show the company name in tab.
				companyName = this.currentCompany.getName();
			}
		}

		return companyName;
	}

	public String getCurrentCompanyName() {
		// Returns an empty string rather than null here, unlike initCompanyInfo.
		return this.currentCompany == null ? "" : this.currentCompany.getName();
	}

	public LinkedList<Integer> getCompanyIds() {
		// Keys come in the order initCompanyInfo appended them, which follows the enterprise
		// data's list.
		return this.companyContactDataMap.keys();
	}

	public String getCompanyNameById(int id) {
		CompanyContactData data = this.companyContactDataMap.get(id);
		return data == null ? "" : data.getName();
	}

	// -------------------------------- company contact data
	public DepartData getCurrentDepart() {
		return this.currentCompany == null ? null : this.currentCompany.getCurrentDepart();
	}

	/**
	 * Select-all takes allMembers of the current department (its people and those of every
	 * sub-department), skips the ones already selected or disabled, and refuses the whole batch if
	 * it exceeds the remaining room. Deselect removes every member of allMembers. Either way the
	 * contact list is redrawn and true is returned; false means nothing changed.
	 */
	public boolean selectAllCurrentDepart(BaseActivityWithSelection<ImageViewData> activity, boolean selectAll) {
		DepartData deptData = this.getCurrentDepart();
		if (deptData == null) {
			Logger2.error("selectMember", "SelectMemberFG changeSelectAllMember getCurrentDepartData null");
			return false;
		} else if (deptData.allMembers.size() == 0) {
			activity.showToastRes(R.string.depart_no_member);
			return false;
		}
		if (selectAll) {
			List<ImageViewData> temp = new LinkedList<ImageViewData>();
			for (ImageViewData data : deptData.allMembers.values()) {
				if (this.selectedMembers.containsKey(data.getKey()) || this.disabledMembers.containsKey(data.getKey())) {
					continue;
				}
				temp.add(data);
			}
			// Remaining room is max minus already selected: with max 50 and 45 selected, 6 new
			// members give 6 > 5, so a toast is shown and nothing is added.
			if (temp.size() > selectConfig.getMaxSelectSize() - selectedMembers.size()) {
				activity.showToast(selectConfig.mMaxCountToast);
				return false;
			}
			for (ImageViewData data : temp) {
				// The message 2 handler sets paused once a member's details arrive, so only
				// members still without details and not already loading get one request each.
				if (!data.isPaused() && !data.isLoading()) {
					data.startLoading();
					activity.sendMessage(ItemListMessage.createWithTextFlag(0, data.getKey(), true));
				}
			}
			activity.addItems(temp);
		} else {
			activity.removeItems(deptData.allMembers.values());
		}

		this.checkItem(String.valueOf(SelectMemberFG.DATA_COMPANY_CONTACT));
		return true;
	}

	/**
	 * True only if every member of allMembers is selected or disabled; an empty or missing
	 * department is never confirmable.
	 */
	public boolean canConfirmCurrentDepart() {
		DepartData deptData = this.getCurrentDepart();
		if (deptData == null || deptData.allMembers.size() == 0) {
			return false;
		}

		// Size shortcut: with 10 members but only 4 selected and 3 disabled, 10 > 7 means at least
		// one member is uncovered, so the loop is skipped.
		if (deptData.allMembers.size() > selectedMembers.size() + disabledMembers.size()) {
			return false;
		}

		for (String key : deptData.allMembers.keys()) {
			if (!disabledMembers.containsKey(key) && !selectedMembers.containsKey(key)) {
				return false;
			}
		}
		return true;
	}

	private boolean isCurrentDepartMemberSelected(String hashKey) {
		DepartData depart = this.getCurrentDepart();
		// Only the company contact tab ties selection changes to the department's confirm state.
		return this.currentViewType == ViewType.COMPANY_CONTACT && depart != null && depart.allMembers.containsKey(hashKey);
	}

	/**
	 * Positions follow the contact list layout, with sub-departments first and then people. With 3
	 * sub-departments, the person at index 1 is at position 4. Returns -1 if the key is in neither
	 * list or there is no department.
	 */
	public int getMemberPosition(String hashKey) {
		int position = -1;
		DepartData depart = this.getCurrentDepart();
		if (depart != null) {
			position = depart.coGroupMembers.indexOfKeyValue(hashKey);
			if (position < 0) {
				int posInDepart = depart.friendMembers.indexOfKeyValue(hashKey);
				if (posInDepart >= 0) {
					position = posInDepart + depart.coGroupMembers.size();
				}
			}
		}

		return position;
	}

	public int getCompanyMemberPosition(String hashKey) {
		// Position within the navigation path, or -1 with no current company.
		return this.currentCompany == null ? -1 : this.currentCompany.members.indexOfKeyValue(hashKey);
	}

	public int getCurrentDepartMemberCount() {
		return this.getCurrentDepart() == null ? 0 : this.getCurrentDepart().getMemberCount();
	}

	// ------------------------------------------------ item change trigger

	// ------------------------------- recently
	public void clickItemInGroup(BaseActivityWithSelection<ImageViewData> activity, int dataType, int pos) {
		// An unknown type or a missing row yields null, which clickViewData logs and ignores.
		this.clickViewData(activity, this.getViewDataAt(dataType, pos));
	}

	// ------------------------------- company contact
	public void clickCompanyContactItem(BaseActivityWithSelection<ImageViewData> activity, int pos) {
		DepartData dept = this.getCurrentDepart();
		if (dept == null) {
			Logger2.error("selectMember", "SelectMemberFG clickOneItemForContact mCompanyContactData null");
			return;
		}

		// A person row goes to selection; a department row drills down by making it current and
		// appending it to the navigation path. A position past the end yields null and matches
		// neither branch.
		ImageViewData data = dept.getMemberAt(pos);
		if (data instanceof SelectMemberViewData) {
			this.clickViewData(activity, data);
		} else if (data instanceof HierarchyViewData) {
			this.selectDepart(data.getKey());
			this.currentCompany.addMember(data.getKey());
			this.checkItem(String.valueOf(SelectMemberFG.DATA_COMPANY_CONTACT_NAV));
		}
	}

	/**
	 * Tapping a crumb trims the path back to it. Tapping the last crumb, which is already current,
	 * makes selectDepartAt return false, so nothing is redrawn.
	 */
	public void clickNavigationItem(int pos) {
		if (this.currentCompany == null) {
			Logger2.error("selectMember", "SelectMemberFG clickOneItemForNavigation mCompanyContactData null");
			return;
		}
		if (!this.currentCompany.selectDepartAt(pos)) {
			return;
		}

		this.checkItem(String.valueOf(DATA_COMPANY_CONTACT_NAV));
		this.checkItem(String.valueOf(SelectMemberFG.DATA_COMPANY_CONTACT));
		this.notifyDepartChanged();
	}

	private void selectDepart(String hashKey) {
		// Keys come from the company's own departs map; an unknown key leaves the current
		// department as it was.
		DepartData data = this.currentCompany.getDepart(hashKey);
		if (data == null) {
			Logger2.error("selectMember", "SelectDepart depart null hashKey=" + hashKey);
			return;
		}
		this.currentCompany.currentDepart = data;
		this.checkItem(String.valueOf(SelectMemberFG.DATA_COMPANY_CONTACT));
		this.notifyDepartChanged();
	}

	private void notifyDepartChanged() {
		// Recomputes the confirm state from scratch each time, so the order of calls before it
		// does not matter.
		if (this.selectableListener != null) {
			this.selectableListener.onSelectableChanged(this.canConfirmCurrentDepart());
		}
	}

	// ----------------------------------------- group list
	public void clickGroupMember(BaseActivityWithSelection<ImageViewData> activity, int index1, int index2) {
		// index1 is the group's position in groupList and index2 the member's position in that
		// group's member list.
		GroupEntry entry = this.groupList.get(index1);
		ImageViewData member = this.groupMembersMap.get(entry.getKey()).getAt(index2);
		clickViewData(activity, member);
	}

	// ---------------------------------- member data
	public void clickViewData(BaseActivityWithSelection<ImageViewData> activity, ImageViewData data) {
		if (data == null) {
			Logger2.error("debugTest", "SelectMemberFG(clickOneItem)  " + Logger2.callerStackTrace());
			return;
		} else if (this.isDisabled(data.getKey())) {
			return;
		}
		UserViewData userViewData = activity.getMainApp().getEnterpriseData();
		// Self is detected by comparing indexes only; with no enterprise data nobody counts as
		// self.
		boolean isSelf = (userViewData != null && userViewData.getIndex() == data.getIndex());
		if (!this.selectConfig.isAbleSelectMyself() && isSelf) {
			activity.showToastRes(R.string.can_not_select_me);
			return;
		}
		if (this.selectConfig.isSingleSelect()) {
			if (isSelf || this.selectConfig.getCompanyIdForSelect() == -1) {
				this.selectConfig.confirmSingle(data);
			} else if (activity.isBackSettingEnabled()) {
				// ask which companies the member belongs to before confirming
				ContactSortPM pm = ContactSortPM.createType3(35);
				// The phase carries the number of ids sent, which the sub-command 35 handler
				// requires to be exactly 1 in single select mode.
				pm.setPhase(1);
				pm.setGroupCount(0, data.getIndex());
				activity.sendMessage(pm);
			}
		} else {
			this.addViewDataToSelection(activity, data);
		}
	}

	private void addViewDataToSelection(BaseActivityWithSelection<ImageViewData> activity, ImageViewData viewData) {
		if (isDisabled(viewData.getKey())) {
			return;
		}
		// The activity's selection filter from setupSelection decides whether the toggle goes
		// through.
		activity.toggleItem(viewData);
	}

	/**
	 * The filter runs before each change: an oversize request shows the max-count toast and is
	 * refused, and a selection the config rejects is refused. Otherwise friend and group state and
	 * the rows showing the data are redrawn and the change is allowed. After a change, the confirm
	 * state is recomputed only for members of the current department on the contact tab.
	 */
	public void setupSelection(final BaseActivityWithSelection<ImageViewData> selection) {
		selection.setMaxCount(selectConfig.getMaxSelectSize());
		selection.anchorPopupDialog(new BaseActivityWithSelection.SelectionFilter() {
			@Override
			public boolean allowSelect(ImageViewData data, boolean isSelected, boolean isOversize) {
				if (isOversize) {
					selection.showToast(selectConfig.mMaxCountToast);
					return false;
				}

				// Only checked when isSelected is true; changes with isSelected false skip the
				// config check.
				if (isSelected && !selectConfig.checkDataValid(data)) {
					return false;
				}

				refreshGroupState();
				refreshMemberKeys(data);
				return true;
			}
		});

		selection.setSearchAdapter(new BaseActivityWithSelection.SelectionCallback() {
			@Override
			public void onSelectionChanged(ImageViewData item, boolean isSelected) {
				if (isCurrentDepartMemberSelected(item.getKey())) {
					notifyDepartChanged();
				}
			}
		});
	}

	// -------------------------------- normal group list
	private void sortNormalGroups(BaseActivity activity) {
		// The entry whose getIndex() is 2, the enterprise id ItemListData was built with, sorts
		// after all others; the rest are ordered by StringUtils.comparePinyin on their titles.
		this.normalGroupMap.sortByValue(new ObjectComparator<ItemListData>() {
			@Override
			public int compare(ItemListData lhs, ItemListData rhs) {
				if (lhs.getIndex() == 2) {
					return 1;
				} else if (rhs.getIndex() == 2) {
					return -1;
				} else {
					return StringUtils.comparePinyin(lhs.getTitle(), rhs.getTitle());
				}
			}
		});
	}

	// --------------------------------- confirm button selected
	private int retryCount = 0;

	public void confirmSelection(BaseActivity activity) {
		// While a check is pending, further presses only count up. The first press sends and sets
		// 1, presses two to four raise it to 4, and from the fifth press on the network toast
		// shows.
		if (this.retryCount > 0) {
			if (this.retryCount > 3) {
				activity.showToast(activity.getStringRes(R.string.net_error_please_check));
			}
			++this.retryCount;
			return;
		}

		final int selectedCount = this.selectedMembers.size();
		// With no fixed company, or nothing selected, the selection is confirmed directly; with a
		// fixed company and isBackSettingEnabled false, a press does nothing.
		if (this.selectConfig.getCompanyIdForSelect() != -1 && selectedCount > 0) {
			if (activity.isBackSettingEnabled()) {
				++this.retryCount;
				ContactSortPM pm = ContactSortPM.createType3(35);
				// The i-th slot carries the i-th selected member's index, and the phase carries
				// the count; the handler reads them back with getGroupCount(i) and getPhase.
				for (int i = 0; i < selectedCount; ++i) {
					pm.setGroupCount(i, this.selectedMembers.getAt(i).getIndex());
				}
				pm.setPhase(selectedCount);
				activity.sendMessage(pm);
			}
		} else {
			this.selectConfig.confirm(this.selectedMembers);
		}
	}

	/**
	 * Receives the selected members outside the fixed company; an empty map confirms at once.
	 * Otherwise their names are listed in the dialog title as "1. name<br>2. name<br>", and
	 * confirming drops them before handing over what remains.
	 */
	private void showShieldDialog(final BaseActivityWithSelection selection, final HashList<String, ImageViewData> items) {
		if (items.size() < 1) {
			this.selectConfig.confirm(this.selectedMembers);
			return;
		}

		selection.closeSoftInput(selection.getCurrentFocus());
		StringBuilder sb = new StringBuilder();
		int i = 1;
		for (ImageViewData data : items.values()) {
			sb.append(String.valueOf(i)).append(". ").append(data.getTitle()).append("<br>");
			++i;
		}
		new CommonDialog.CommonDialogBuilder(selection).setGravity(0).setMessageRes(R.string.shield_other_company_member_hint).setTitle(sb.toString())
				.setConfirmButton(R.string.shield_them, new CommonDialog.OnButtonClickListener() {
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						// These entries are currently selected, so toggling removes each one
						// through the selection filter, and its rows are redrawn.
						for (String key : items.keys()) {
							ImageViewData data = items.get(key);
							selection.toggleItem(data);
							refreshMemberKeys(data);
						}
						refreshGroupState();
						// If every selected member was outside the company, nothing is confirmed
						// and a toast explains that no member is left.
						if (selectedMembers.size() < 1) {
							selection.showToastRes(R.string.metion_no_member);
							return true;
						}
						selectConfig.confirm(selectedMembers);
						return true;
					}
				}).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						return true;
					}
				}).show();
	}

	private boolean isCompanyIdInArray(int[] cIds) {
		// Compares each id with the fixed company; an empty array gives false.
		boolean isIn = false;
		for (int cId : cIds) {
			if (cId == this.selectConfig.getCompanyIdForSelect()) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	// --------------------GET data --------------------------------------------------------------
	public ConcurrentObjectList<GroupEntry> getGroupList() {
		return this.groupList;
	}

	public HashList<Integer, ItemListData> getNormalGroupMap() {
		return this.normalGroupMap;
	}

	public HashList<String, HierarchyViewData> getCoGroupMap() {
		return this.coGroupMap;
	}

	private HashList<String, ImageViewData> getOrCreateGroupMembers(String hashKey) {
		// Creates and registers an empty member list for a new group key, so repeated replies
		// reuse and refill the same list.
		HashList<String, ImageViewData> members = this.groupMembersMap.get(hashKey);
		if (members == null) {
			members = new HashList<String, ImageViewData>();
			this.groupMembersMap.append(hashKey, members);
		}
		return members;
	}

	@Nullable
	public GroupEntry getGroupEntry(int position) {
		return this.groupList.get(position);
	}

	@Nullable
	public SelectMemberViewData getGroupMember(int groupIndex, int memberIndex) {
		GroupEntry group = this.groupList.get(groupIndex);
		if (group == null) {
			return null;
		}

		HashList<String, ImageViewData> groupMember = this.groupMembersMap.get(group.getKey());
		// Member lists hold type 0 keys, which createViewData turns into SelectMemberViewData, so
		// the cast holds; groups stored without a member list return null.
		return groupMember == null ? null : (SelectMemberViewData) groupMember.getAt(memberIndex);
	}

	@StringRes
	public int getUnableSelectedStringRes() {
		return this.selectConfig.getUnableSelectedStringRes();
	}

	public void search(String key) {
		this.selectConfig.search(key);
	}

	// ---------------------------------- message handlers
	private int mapFilterType(int filterType) {
		// Filter type 1 maps to the friend list and 2 to the group info list; 0 and every other
		// value fall back to the selecting list.
		int dataType = DATA_MEMBER_SELECTING;
		switch (filterType) {
		case 1:
			dataType = DATA_MEMBER_FRIEND;
			break;
		case 2:
			dataType = DATA_GROUP_INFO_LIST;
			break;
		default:
			break;
		}

		return dataType;
	}

	/**
	 * Installs one callback per message id on the activity; every collection the picker reads is
	 * filled only by these callbacks, so they must be registered before any request is sent.
	 */
	public void registerMessageHandlers(final BaseActivity activity) {
		// The contacts limits the picker asked for as it opened (UserViewData.checkContactsLimit):
		// a company that was left out while its limit was unknown is taken in once they arrive.
		activity.addMessageHandler(8, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				UserInfoMessage pm = UserInfoMessage.fromBundle(msg.getData());
				UserViewData userViewData = activity.getMainApp().getEnterpriseData();
				// Only sub-command 25 with enterprise data present is used, and only while no
				// company is current, so a picker that already has a company ignores later limit
				// updates.
				if (pm.getSubCMD() != 25 || userViewData == null || currentCompany != null) {
					return;
				}
				for (int i = 0; i < pm.getEnterpriseSize(); i++) {
					userViewData.setContactsLimit(pm.getEnterpriseId(i), pm.getContactLimit(i));
				}
				// Rebuilding picks a current company under the new limits, and the request then
				// loads its contacts; if none is eligible, sendDataRequest logs and sends nothing.
				initCompanyInfo(activity.getMainApp());
				sendDataRequest(activity, DATA_COMPANY_CONTACT);
			}
		});

		activity.addMessageHandler(1, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				RecentlyPM pm = RecentlyPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 8: {
					// Sub-command 8 replaces the friend list with the reply's keys in reply order,
					// then sets the flag only if it is non-empty.
					friendListLoaded = true;
					HashList<String, ImageViewData> datas = getOrCreateFilteredMembers(DATA_MEMBER_FRIEND);
					datas.clear();
					int size = pm.getSize();
					for (int i = 0; i < size; i++) {
						String key = pm.getHashKey(i);
						ImageViewData viewData = createViewData(key);
						datas.append(key, viewData);
					}
					setItemFlag(String.valueOf(DATA_MEMBER_FRIEND), size > 0);
					break;
				}
				default:
					break;
				}
			}
		});

		activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				FriendSpData pm = FriendSpData.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				// Sub-command 12 rebuilds the group list; each group key is made from type 100 and
				// its id. A group with null member ids is listed with count 0 and gets no member
				// list, so getGroupMember returns null for it.
				case 12: {
					groupListLoaded = true;
					int size = pm.getSize();
					groupList.clear();
					for (int i = 0; i < size; i++) {
						String hashKey = BaseChatObject.makeHashKey(100, pm.getSpId(i));
						ArrayList<Integer> spMembers = pm.getMemberIds(i);
						if (spMembers == null) {
							groupList.add(new GroupEntry(hashKey, pm.getMemberName(i), 0));
							continue;
						}
						GroupEntry entry = new GroupEntry(hashKey, pm.getMemberName(i), spMembers.size());
						groupList.add(entry);
						// set data map
						HashList<String, ImageViewData> memberMap = getOrCreateGroupMembers(hashKey);
						// The list is cleared before refilling so members removed from the group
						// since the last reply disappear.
						memberMap.clear();
						for (Integer id : spMembers) {
							String memberKey = BaseChatObject.makeHashKey(0, id);
							ImageViewData data = createViewData(memberKey);
							memberMap.append(memberKey, data);
						}
					}
					checkItem(String.valueOf(DATA_GROUP_FRIEND));
					break;
				}

				// Sub-command 6 appends members to a group that already has a member list; replies
				// for unknown groups are dropped.
				case 6: {
					String spHashKey = pm.getHashKey();
					HashList<String, ImageViewData> spMembers = groupMembersMap.get(spHashKey);
					if (spMembers == null) {
						break;
					}
					// get members id
					int[] ids = pm.getMemberIdsInOneSp();
					for (int id : ids) {
						String memberKey = BaseChatObject.makeHashKey(0, id);
						ImageViewData data = createViewData(memberKey);
						spMembers.append(memberKey, data);
					}
					checkItem(String.valueOf(DATA_GROUP_FRIEND));
					break;
				}
				// Sub-command 2 drops the group's member list from the map and clears it.
				case 2:
					String spHashKey = pm.getHashKey();
					HashList<String, ImageViewData> spMembers = groupMembersMap.remove(spHashKey);
					if (spMembers != null) {
						spMembers.clear();
					}
					checkItem(String.valueOf(DATA_GROUP_FRIEND));
					break;
				default:
					break;
				}
			}
		});

		activity.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 35: { // SUB_QUERY_USER_COMPANY_INFO
					Logger2.wtf("selectMember", "SelectMemberFG(onBackGroundMsg) : SUB_QUERY_USER_COMPANY_INFO" + selectConfig.getCompanyIdForSelect() + " , " + retryCount);
					// Company membership replies matter only when a company is fixed.
					if (selectConfig.getCompanyIdForSelect() == -1) { // ignore
						break;
					}

					UserViewData userViewData = activity.getMainApp().getEnterpriseData();
					int myObjectId = userViewData != null ? userViewData.getIndex() : -1;
					int count = pm.getPhase();
					// Single select sends one id at a time from clickViewData, so any other count
					// is ignored. Oneself is confirmed there without a query, so a type 0 key is
					// right for the member confirmed here.
					if (selectConfig.isSingleSelect()) {
						if (count != 1) {
							break;
						}
						int objectId = pm.getGroupCount(0);
						if (isCompanyIdInArray(pm.getGroupIds(0))) {
							selectConfig.confirmSingle(createViewData(BaseChatObject.makeHashKey(0, objectId)));
						} else {
							activity.showToast(activity.getStringRes(R.string.shield_other_company_member_hint2));
						}
						break;
					}

					// A reply with no ids, or one arriving after retryCount was reset, is dropped,
					// so a late duplicate cannot open the dialog twice.
					if (count < 1 || retryCount < 1) { // ignore
						break;
					}
					retryCount = 0;
					// members that do not belong to the company for select
					HashList<String, ImageViewData> otherCompanyDatas = new HashList<String, ImageViewData>();
					String hashKey;
					for (int i = 0; i < count; i++) {
						int objectId = pm.getGroupCount(i);
						// The key is rebuilt with type 99 for one's own id so it matches the key
						// under which the member sits in selectedMembers; ids whose keys are no
						// longer selected are skipped.
						hashKey = BaseChatObject.makeHashKey(objectId == myObjectId ? 99 : 0, objectId);
						ImageViewData data = selectedMembers.get(hashKey);
						if (data == null) {
							Logger2.error("selectMember", "SelectMemberFG(SUB_QUERY_USER_COMPANY_INFO) : selectingList is changed ");
							continue;
						}

						Logger2.wtf("selectMember", "SelectMemberFG(onBackGroundMsg) : " + i + " , " + hashKey + " , " + pm.getGroupIndex(i));
						// getGroupIds(i) lists the companies of the i-th member; members without
						// the fixed company are collected for the dialog.
						if (!isCompanyIdInArray(pm.getGroupIds(i))) {
							otherCompanyDatas.append(hashKey, data);
						}
					}
					showShieldDialog((BaseActivityWithSelection) activity, otherCompanyDatas);
					break;
				}

				case 40: { // SUB_GET_COMPANY_CONTACT_DEPART_FOR_SELECT
					// Group index 0 carries the company id that sendDataRequest put there, which
					// ties the reply to its company.
					int eId = pm.getGroupIndex(0);

					CompanyContactData companyData = companyContactDataMap.get(eId);
					if (companyData == null) {
						Logger2.error("selectMember", "SelectMemberFG SUB_GET_COMPANY_CONTACT_DEPART_FOR_SELECT  companyContactData is null, " + eId);
						break;
					}
					// The tree is rebuilt from scratch for each reply, and loaded is set before
					// the fill so hasCurrentCompanyData turns true.
					companyData.reset();
					companyData.setLoaded(true);
					UserViewData userViewData = activity.getMainApp().getEnterpriseData();
					int myId = userViewData == null ? -1 : userViewData.getIndex();
					// Each entry gives a department id, its child department ids (keyed with type
					// 3) and its people (type 99 for one's own id, 0 otherwise). Departments are
					// stored under the type 3 key of their own id, so a child key from
					// coGroupMembers looks up its DepartData directly.
					for (int i = 0; i < pm.getLetterCount(); i++) {
						int itemId = pm.getItemScore(i); // depart id
						int[] departIds = pm.getMemberAux(i);
						DepartData data = new DepartData(itemId, eId);
						for (int departId : departIds) {
							String departKey = BaseChatObject.makeHashKey(3, departId);
							data.coGroupMembers.append(departKey, (HierarchyViewData) createViewData(departKey));
						}

						int[] friendIds = pm.getLetterMemberIds(i);
						if (friendIds != null) {
							for (int friendId : friendIds) {
								String friendKey = BaseChatObject.makeHashKey(friendId == myId ? 99 : 0, friendId);
								data.friendMembers.append(friendKey, (SelectMemberViewData) createViewData(friendKey));
							}
						}
						companyData.departs.append(BaseChatObject.makeHashKey(3, itemId), data);
					}

					// allMembers is computed only after every department exists, because
					// collectMembers looks children up by key and a child may appear later in the
					// reply than its parent.
					for (DepartData data : companyData.departs.values()) {
						data.loadMembers();
					}
					// goBack opens the first department of the reply as the root and resets the
					// navigation path to it.
					companyData.goBack();

					checkItem(String.valueOf(DATA_COMPANY_CONTACT));
					break;
				}
				default:
					break;
				}
			}
		});

		activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				SearchRequest pm = SearchRequest.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 0: {
					// Only search type 6 results are taken, and only filter types 0 to 2, which
					// mapFilterType turns into data types 4, 1 and 6.
					if (6 != pm.getSearchType()) {
						break;
					}
					int type = pm.getFilterType();
					switch (pm.getFilterType()) {
					case 0:
					case 1:
					case 2: {
						type = mapFilterType(type);

						HashList<String, ImageViewData> members = getOrCreateFilteredMembers(type);
						// Results replace the list; each entry's title comes from the reply, and
						// the flag key is the mapped type, so filter 2 sets flag "6".
						members.clear();
						int size = pm.getResultCount();
						String hashKey;
						Logger2.wtf("selectMember", "SelectMemberFG handleSearch  size=" + size + " filterType=" + pm.getFilterType());
						for (int i = 0; i < size; i++) {
							hashKey = pm.getObjHashKeyAt(i);
							ImageViewData data = getOrCreateViewData(hashKey);
							data.setTitle(pm.getObjNameAt(i));
							members.append(hashKey, data);
						}
						setItemFlag(String.valueOf(type), size > 0);
						break;
					}
					default:
						break;
					}
					break;
				}
				default:
					break;
				}
			}
		});

		activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				GroupInfoRequest pm = GroupInfoRequest.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				// Sub-command 12 sends groups as one flat sequence with a running index i across
				// all enterprises. For enterprises with 2 and 3 groups, the first reads groups 0
				// and 1 and the second reads 2, 3 and 4. Each group records its enterprise id in
				// its order, which refreshNormalGroupMember uses as the map key.
				case 12: { // SUB_REFRESH_NORMAL_GROUP
					normalGroupMap.clear();
					int groupId, eId;
					String itemName, groupName;
					String groupKey;
					ItemListData itemGroup;
					EnterpriseMemberViewData member;

					int spSize = pm.getNorGroupSpSize();
					int i = 0;
					for (int k = 0; k < spSize; k++) {
						int size = pm.getSubGroupSize(k);
						eId = pm.getEnterpriseId(k);
						itemName = pm.getEnterpriseName(k);

						itemGroup = (ItemListData) createViewData(BaseChatObject.makeHashKey(105, eId));
						itemGroup.setTitle(itemName);

						for (int j = 0; j < size; j++) {
							groupId = pm.getGroupId(i);
							groupName = pm.getGroupName(i);
							groupKey = BaseChatObject.makeHashKey(1, groupId);
							member = getOrCreateViewData(groupKey);
							member.setOrder(eId);
							member.setTitle(groupName);
							itemGroup.putItem(groupId, member);
							i++;
						}
						normalGroupMap.append(eId, itemGroup);
					}
					sortNormalGroups(activity);
					checkItem(String.valueOf(DATA_NORMAL_GROUP_LIST));
					Logger2.info("selectMember", "SelectMemberFG SUB_REFRESH_NORMAL_GROUP spSize=" + spSize);
					break;
				}
				case 15:
				case 20: {
					// Replies for 15 or 20 are kept only while the config still asks for that
					// mode; accepted ones continue into the co-group rebuild, and 11 is always
					// accepted.
					if ((pm.getSubCMD() == 15 && !selectConfig.isAbleSelectFullGroup())
							|| (pm.getSubCMD() == 20 && selectConfig.mCompanyIdForSelect == -1)) {
						break;
					}
				}
				// falls through to the co-group refresh
				case 11: {
					// The co-group list is replaced with the records of the first member array,
					// each keyed by type 3 and its type id, with level, order and target taken
					// from its slots.
					coGroupMap.clear();
					EntryRecord records[] = pm.getMemberArray(0);
					int size = records.length;
					HierarchyViewData viewData;
					String key;
					for (EntryRecord e : records) {
						key = BaseChatObject.makeHashKey(3, e.getTypeId());
						viewData = getOrCreateViewData(key);
						viewData.setLevel(e.getSlot4());
						viewData.setOrder(e.getSlot5());
						viewData.updateExpandState(1);
						viewData.setTargetId(e.getSlot3());

						coGroupMap.append(key, viewData);
					}
					checkItem(String.valueOf(DATA_CO_GROUP_LIST));
					Logger2.debug("selectMember", "SelectMemberListFG CoGroupSpPM  size=" + size);
					break;
				}
				default:
					break;
				}
			}
		});

		// Message 2 carries details for many keys at once. For each key this picker has cached,
		// the measured width gives the object type (the same codes createViewData uses) and
		// selects which fields apply. The data is marked paused, meaning its details are in, and
		// its rows are redrawn.
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());

				boolean isSelectionChanged = false;
				boolean isDataChanged = false;
				int size = pm.getCount();
				String hashKey;
				ImageViewData data;
				for (int i = 0; i < size; i++) {
					hashKey = pm.getText(i);
					// ignore unneeded data
					if ((data = viewDataCache.get(hashKey)) == null) {
						continue;
					}
					// One selected key among the updates is enough to redraw the selected list
					// once after the loop.
					isSelectionChanged |= isSelected(hashKey);

					switch (pm.getMeasuredWidth(i)) {
					case 0:
					case 99: {
						SelectMemberViewData temp = (SelectMemberViewData) data;
						temp.setTitle(pm.getTitle(i));
						temp.setThumbPath(pm.getThumbnail(i));
						temp.setFilePath(pm.getDescription(i));
						temp.setFileName(pm.getAuthor(i));
						temp.setDigitId(pm.getDigitId(i));

						// Display names are replaced only when the message flag is set; otherwise
						// the previous names stay.
						if (pm.isEnabled()) {
							int valueCount = pm.getRowCount(i);
							temp.clearDisplayNames();
							for (int j = 0; j < valueCount; j++) {
								temp.putDisplayName(pm.getCellValue(i, j), pm.getCellNote(i, j));
							}
						}
						data.setPaused(true);
						break;
					}
					case 1: {
						EnterpriseMemberViewData temp = (EnterpriseMemberViewData) data;
						temp.setTitle(pm.getTitle(i));
						temp.setDepth(pm.getDuration(i));
						temp.setVisible(pm.isMuted(i));
						temp.setPaused(true);
						// The enterprise id arrives in the retry-count slot and is stored as the
						// order, so the normal group row can be located and redrawn.
						int eId = pm.getRetryCount(i);
						temp.setOrder(eId);
						temp.setKind(pm.getMarker(i));

						refreshNormalGroupMember(temp.getOrder(), temp.getIndex());
						break;
					}
					case 2:
						data.setTitle(pm.getTitle(i));
						data.setPaused(true);
						break;
					case 3: {
						HierarchyViewData temp = (HierarchyViewData) data;
						temp.setTitle(pm.getTitle(i));
						temp.setChatType(pm.getDuration(i));
						temp.setFrozen(pm.isMuted(i));
						int targetId = pm.getRetryCount(i);
						temp.setTargetId(targetId);
						temp.setPaused(true);
						break;
					}
					case 105: {
						int groupId = pm.getMeasureHeight(i);
						// The group header is looked up by the enterprise id in the measure-height
						// slot, not by the cached data.
						ItemListData group = normalGroupMap.get(groupId);
						if (group != null) {
							// Only a changed title resorts the list and redraws it, since the
							// enterprise may move position; an unchanged title just marks it
							// loaded.
							if (!group.getTitle().equals(pm.getTitle(i))) {
								group.setTitle(pm.getTitle(i));
								sortNormalGroups(activity);
								checkItem(String.valueOf(SelectMemberFG.DATA_NORMAL_GROUP_LIST));
							}
							group.setPaused(true);
						}
						break;
					}
					default:
						break;
					}

					// Runs for every cached key in the message, including types the switch did not
					// handle.
					refreshMemberKeys(data);
					isDataChanged = true;
				}
				// Both redraws run at most once per message rather than once per key.
				if (isSelectionChanged) {
					checkItem(String.valueOf(SelectMemberFG.DATA_GROUP_SELECTED));
				}
				if (isDataChanged) {
					refreshGroupState();
				}
			}
		});
	}

	// **************************** struct
	private DepartData getDepartMember(int companyId, String itemHashKey) {
		// Used only by collectMembers, which passes the company id the department was built with,
		// so the company is in the map.
		return this.companyContactDataMap.get(companyId).departs.get(itemHashKey);
	}

	/**
	 * departs maps the type 3 key of each department id to its data; members is the breadcrumb
	 * path, whose last entry is the current department after drilling down or selectDepartAt.
	 */
	private class CompanyContactData {
		private String companyName;
		private boolean loaded = false;
		HashList<String, DepartData> departs = null;
		DepartData currentDepart = null;
		HashList<String, ImageViewData> members = null; // navigation path of departs
		private int companyId;

		CompanyContactData(int id) {
			this.companyId = id;
			this.departs = new HashList<>();
			this.members = new HashList<>();
		}

		int getId() {
			return this.companyId;
		}

		String getName() {
			return this.companyName;
		}

		void setName(String name) {
			this.companyName = name;
		}

		boolean isLoaded() {
			return this.loaded;
		}

		void setLoaded(boolean isLoaded) {
			this.loaded = isLoaded;
		}

		DepartData getDepart(String hashKey) {
			return this.departs.get(hashKey);
		}

		DepartData getCurrentDepart() {
			return this.currentDepart;
		}

		void reset() {
			this.departs.clear();
			this.members.clear();
			this.currentDepart = null;
		}

		/**
		 * Trims the path to pos + 1 entries and makes the last one current. With path root, A, B,
		 * pos 0 leaves only root as current and returns true; pos 2 is already current and returns
		 * false.
		 */
		boolean selectDepartAt(int pos) {
			if (pos == members.size() - 1) {
				return false;
			}

			while (members.size() - 1 > pos) {
				members.removeLast();
			}
			this.currentDepart = this.departs.get(members.lastKey());

			return true;
		}

		void addMember(String hashKey) {
			// Crumbs come from the outer cache, so they share instances with the co-group and
			// contact lists.
			members.append(hashKey, createViewData(hashKey));
		}

		void goBack() {
			// With no departments the path and current department are left as they were, but the
			// navigation view is still redrawn.
			if (departs.size() > 0) {
				this.members.clear();
				this.currentDepart = departs.first();
				addMember(departs.firstKey());
				notifyDepartChanged();
			}
			checkItem(String.valueOf(SelectMemberFG.DATA_COMPANY_CONTACT_NAV));
		}
	}

	public class DepartData {
		int departId, companyId;
		/**
		 * Filled once by loadMembers after the whole tree is built; select-all and
		 * canConfirmCurrentDepart read it.
		 */
		HashList<String, ImageViewData> allMembers; // collect from current depart and children departs
		HashList<String, SelectMemberViewData> friendMembers; // depart's members
		HashList<String, HierarchyViewData> coGroupMembers; // children departs

		DepartData(int itemId, int companyId) {
			this.departId = itemId;
			this.companyId = companyId;
			this.allMembers = new HashList<>();
			this.friendMembers = new HashList<>();
			this.coGroupMembers = new HashList<>();
		}

		void loadMembers() {
			collectMembers(this);
		}

		int getMemberCount() {
			// Row count of the contact view: sub-departments first, then people.
			return coGroupMembers.size() + friendMembers.size();
		}

		public boolean isCoGroupIndex(int index) {
			return index < coGroupMembers.size();
		}

		@Nullable
		public ImageViewData getMemberAt(int index) {
			// Indexes below the sub-department count return a sub-department, the rest return a
			// person at index minus that count. With 2 sub-departments, index 3 gives person 1;
			// indexes past the end give null.
			if (index >= getMemberCount()) {
				return null;
			}
			int groupCount = coGroupMembers.size();
			return index < groupCount ? coGroupMembers.getAt(index) : friendMembers.getAt(index - groupCount);
		}

		/**
		 * Adds this department's people and then recurses into each child, always appending into
		 * the department on which loadMembers was called, so allMembers covers the whole subtree.
		 */
		void collectMembers(DepartData departData) {
			for (SelectMemberViewData data : departData.friendMembers.values()) {
				this.allMembers.append(data.getKey(), data);
			}

			for (String hashKey : departData.coGroupMembers.keys()) {
				collectMembers(getDepartMember(companyId, hashKey));
			}
		}
	}

	/**
	 * Values are fixed at construction; memberCount reflects the friend-group reply and the key
	 * looks up the member list.
	 */
	public static class GroupEntry {
		String name = "";
		int memberCount = 0;
		String key = "";

		GroupEntry(String key, String name, int memberCount) {
			this.key = key;
			this.name = name;
			this.memberCount = memberCount;
		}

		String getKey() {
			return this.key;
		}

		public String getName() {
			return this.name;
		}

		public int getMemberCount() {
			return this.memberCount;
		}
	}

	@Override
	public void reset() {
		super.reset();

		this.viewDataCache.clear();
		this.selectedMembers.clear();
		this.disabledMembers.clear();
		this.filteredMembersByType.clear();
		this.groupList.clear();
		this.groupMembersMap.clear();
		this.companyContactDataMap.clear();

		selectConfig = null;
		currentCompany = null;
		selectableListener = null;
	}
}
