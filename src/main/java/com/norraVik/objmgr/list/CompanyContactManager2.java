/*
 * Keeps the company contact directory for every company the signed-in user belongs to, and picks
 * one of them as the current company. initCompanyInfo builds a CompanyData per company and picks
 * the starting one, and setCurrentCompany switches to another company later. The request methods
 * send backend messages, and the handlers added by registerMessageHandlers fill the matching
 * CompanyData with letter-sorted members, departments, search results and profile details. All
 * views of one person share one cached TextItem, so a single profile update reaches each list, and
 * item keys "0" to "3" tell views to redraw.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.EntryRecord;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.CheckableItem;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.TextItem;
import com.norraVik.viewData.UnreadGroupList;
import com.norraVik.viewData.UserViewData;

import java.util.Hashtable;
import java.util.LinkedList;

public class CompanyContactManager2 extends BaseViewManager{
	/**
	 * Caches view objects by BaseChatObject hash key, so one member or department shows as the
	 * same instance in the member map, the department member maps and the search results.
	 */
	private Hashtable<String, ImageViewData>  viewDataCache   = null;

	/* key:company id */
	private HashList<Integer, CompanyData> companyDataMap = null;
	/**
	 * The company whose lists the views show. It stays null when no company passes the checks in
	 * initCompanyInfo, and every getter then returns null, -1 or false.
	 */
	private CompanyData currentCompany = null;

	/* key:member id */
	private HashList<Integer, TextItem> searchResults = null;

	/* key:department id, key2:member id */
	private HashList<Integer, HashList<Integer, CheckableItem>> departmentsByCompany = null;

	public CompanyContactManager2(){
		viewDataCache   = new Hashtable<String, ImageViewData>();
		companyDataMap  = new HashList<Integer, CompanyData>();
		searchResults   = new HashList<Integer, TextItem>();
		departmentsByCompany = new HashList<Integer, HashList<Integer, CheckableItem>>();
	}

	/**
	 * @return company name or null
	 */
	public @Nullable String initCompanyInfo(MainApp app){
		// Each day item from the enterprise data is treated as one company, with getDayIndex as
		// its id and getDetailName as its name.
		String res = null;
		UserViewData userViewData = app.getEnterpriseData();
		if(userViewData == null){
			Logger2.error("companyContact~", "CompanyContactsFG(initCompanyInfo) : userViewData is null");
		}else{
            LinkedList<AttendanceDayItem> items = userViewData.getDayItems();
            CompanyData companyData;
			int companyId;
			int selectedId = app.getEnterpriseIdByKey("type_company_contact");
			for(AttendanceDayItem dayItem : items){
				companyId = dayItem.getDayIndex();
				companyData = new CompanyData(companyId);
				companyData.setName(dayItem.getDetailName());
				companyDataMap.append(companyId, companyData);

				// A company can be chosen only when its feature flag is off and its contacts limit
				// is not 2. The saved id wins over the first such company. Example: companies 5
				// and 7 both pass and the saved id is 7. Company 5 is taken first as a fallback,
				// then 7 replaces it when reached. If the saved id were 9 and 9 failed, company 5
				// would stay.
				if(!app.isFeatureOn(companyId) && (userViewData.getContactsLimit(companyId) != 2)){
					if(selectedId == companyId){// select to default
						currentCompany = companyData;
					}

					if( currentCompany == null){
						currentCompany = companyData;
					}
				}
			}
            if(currentCompany != null){
				companyId = currentCompany.getId();
				// Saves the fallback choice, so the next start selects the same company directly.
				if(companyId != selectedId){
					app.setSelectedEnterpriseId("type_company_contact", companyId);
				}
				res = currentCompany.getName();
			}
		}
		return res;
	}

	/**
	 * Returns true only when the renamed company is the current one, so the caller knows whether
	 * the shown title must change. An unknown id changes nothing.
	 */
	public boolean updateCompanyName(int companyId, String name){
		CompanyData companyData = companyDataMap.get(companyId);
		if(companyData != null){
			companyData.setName(name);
			return companyData == currentCompany;
		}
		return false;
	}

	public boolean isCurrentCompany(int companyId){
		CompanyData companyData = companyDataMap.remove(companyId);
		return companyData != null && companyData == currentCompany;
	}

	public LinkedList<Integer> getCompanyIds(){
		return companyDataMap.keys();
	}

	/**
	 * Gives an empty string for an unknown id, never null.
	 */
	public String getCompanyName(int companyId){
		CompanyData companyData = companyDataMap.get(companyId);
		return companyData == null ? "" : companyData.getName();
	}

	@Override
	public void reset(){
		super.reset();
		viewDataCache   = null;
		departmentsByCompany = null;
		searchResults   = null;
		currentCompany  = null;
	}

	/**
	 * Returns true only when the selection really changed. It returns false when the enterprise
	 * data is not loaded, the id is unknown, the company is already current, its feature is
	 * enabled, or its contacts limit is 2. The last case and the missing data also show a toast.
	 */
	public boolean setCurrentCompany(BaseActivity activity, int companyId){
		MainApp app = activity.getMainApp();

		UserViewData userViewData = app.getEnterpriseData();
		if(userViewData == null){
			activity.showToast(activity.getStringRes(R.string.msg_loading_please_hold_on));
			Logger2.error("companyContact~", "CompanyContactsFG(setCurrentCompany) : userViewData is null");
			return false;
		}

		CompanyData companyData = companyDataMap.get(companyId);
		if(companyData == null){
			return false;
		}

		if(currentCompany == companyData){// not switch
			return false;
		}

		if (activity.isFeatureEnabled(companyId)) {
			return false;
		}

		int openFlag = userViewData.getContactsLimit(companyId);
		if(openFlag  == 2){
			activity.showToast(activity.getStringRes(R.string.company_contact_is_closed));
			return false;
		}

		app.setSelectedEnterpriseId("type_company_contact", companyId);
		currentCompany = companyData;

		// Tells the member list (key 0) and department list (key 1) views to redraw from the new
		// company's data.
		checkItem(String.valueOf(0));
		checkItem(String.valueOf(1));
		return true;
	}


	public int getCompanyCount(){
		return companyDataMap.size();
	}

	public int getCurrentCompanyId(){
		return currentCompany == null ? -1 : currentCompany.getId();
	}

	public String getCurrentCompanyName(){
		return currentCompany == null ? null : currentCompany.getName();
	}

	public HashList<Integer, TextItem> getCurrentMembers(){
		return currentCompany == null ? null : currentCompany.getMemberMap();
	}

	public HashList<Integer, Integer> getLetterOffsets(){
		return currentCompany == null ? null : currentCompany.getLetterOffsets();
	}


	public HashList<Integer, TextItem> getSearchResults(){
		return searchResults;
	}
	

	public UnreadGroupList getCurrentDepartments(){
		return currentCompany == null ? null : currentCompany.getDepartments();
	}

	public HashList<Integer, CheckableItem> getDepartmentMembers(int deptId){
		return departmentsByCompany.get(deptId);
	}

	public boolean isMembersLoaded(){
		return currentCompany != null && currentCompany.isMembersLoaded();
	}

	public boolean isDepartmentsLoaded(){
		return currentCompany != null && currentCompany.isDepartmentsLoaded();
	}

	/**
	 * Asks the backend for the current company's members grouped by first letter. The reply comes
	 * back to message handler 11, sub-command 15.
	 */
	public boolean requestRefreshByLetter(BaseActivity activity){
		if (null == currentCompany) {
			Logger2.error("companyContact~", "CompanyContactsFG(notifyBGRefreshAllDataByLetter) : currentCompany is error");
			return false;
		}

		ContactSortPM pm = ContactSortPM.createType3(15);
		Logger2.wtf("companyContact~", "CompanyContactsFG(notifyBGRefreshAllDataByLetter) : " + currentCompany.getId());
		pm.setGroupIndex(0, currentCompany.getId());
		activity.sendMessage(pm);

		return true;
	}


	/**
	 * Asks for the current company's departments. The reply comes back to handler 11, sub-command
	 * 16.
	 */
	public void requestRefreshByDepartment(BaseActivity activity){
		if (null == currentCompany) {
			Logger2.error("companyContact~", "CompanyContactsFG(notifyBGRefreshAllDataByDepartment) : currentCompany is error");
			return;
		}

		ContactSortPM pm = ContactSortPM.createType3(16);
		pm.setGroupIndex(0, currentCompany.getId());
		activity.sendMessage(pm);
	}

	/**
	 * Sends search type 10 scoped to the current company. Results come back to handler 9,
	 * sub-command 0, when the search type there is 4.
	 */
	public void requestSearch(BaseActivity activity, String searchString){
		if (null == currentCompany) {
			Logger2.error("companyContact~", "CompanyContactsFG(notifyBGSearchCompanyContacts) : currentCompany is error");
			return;
		}

		SearchRequest pm = SearchRequest.create(10);
		pm.setSearchString(searchString);
		pm.setEnterpriseIdAt(0, currentCompany.getId());

		activity.sendMessage(pm);
	}



	/**
	 * Returns the shared TextItem for a person, creating and caching it on first use. Type 99 in
	 * the key marks the signed-in user and 0 marks anyone else, which later lets openViewData and
	 * handler 2 tell them apart.
	 */
	@NonNull
	private TextItem getMemberData(int id, boolean isSelf){
		int type = (isSelf ? 99 : 0);
		String key = BaseChatObject.makeHashKey(type, id);

		TextItem item = (TextItem)viewDataCache.get(key);
		if (item == null) {
			item = new TextItem(key);
			viewDataCache.put(key, item);
		}
		return item;
	}

	/**
	 * Same lookup for departments, cached under type 3 in the same cache.
	 */
	private GroupItem getDepartmentData(int id){
		String key = BaseChatObject.makeHashKey(3, id);
		GroupItem item = (GroupItem)viewDataCache.get(key);
		if (item == null) {
			item = new GroupItem(id);
			viewDataCache.put(key, item);
		}
		return item;
	}

	/**
	 * Returns the member map stored under the given id in departmentsByCompany, creating it empty
	 * on first use. Handler case 16 passes department ids here, so the returned map is reused and
	 * cleared on each refresh.
	 */
	private HashList<Integer, CheckableItem> getDepartmentMemberMap(int companyId){
		HashList<Integer, CheckableItem> map = null;
		HashList<Integer, CheckableItem> oldMap = departmentsByCompany.get(companyId);
		if(oldMap == null){
			map = new HashList<Integer, CheckableItem>();
			departmentsByCompany.append(companyId, map);
		}else{
			map = oldMap;
		}
		return map;
	}

	/**
	 * type selects the list in CompanyData.getItem: 0 for members and 3 for search results.
	 */
	public void clickItem(BaseActivity activity, int type, int position){
		if(currentCompany == null){
			Logger2.error("companyContact~", "CompanyContactsFG(clickItem) : companyContactData is null");
			return;
		}

		AvatarViewData viewData = currentCompany.getItem(type, position);
		openViewData(activity, viewData);
	}

	public void openViewData(BaseActivity activity, AvatarViewData viewData){
		if (viewData == null) {
			Logger2.wtf("companyContact~", "CompanyContactsFG(clickItem) : viewData is null");
			return;
		}

		int listType = viewData.getType();
		// Type 99 comes from the self key built in getMemberData.
		if (listType == 99) {
			// 点击自身
			ActivitySwitcher.openMyInformation(activity);
		} else {
			ActivitySwitcher.openFriendDetailByKey(activity, viewData.getKey());

		}
	}


	/**
	 * Adds three handlers: 11 for member and department lists, 9 for search results, and 2 for
	 * per-item profile updates. They must be added before the request methods' replies arrive, or
	 * the replies are not handled.
	 */
	public void registerMessageHandlers(final BaseActivity activity){
		activity.addMessageHandler(11, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg){
				ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());
				switch(pm.getSubCMD()){
					
					case 15:{

						// The reply carries the company id, so a late reply for a company that is
						// no longer current still fills its own data. Only a reply for the current
						// company redraws the view.
						int companyId = pm.getGroupIndex(0);
						CompanyData companyData = companyDataMap.get(companyId);
						if(companyData == null){
							Logger2.wtf("companyContact~", "CompanyContactsFG(onBackGroundMsg, SUB_GET_COMPANY_CONTACT_FOR_LETTER) : companyContactData is null" + companyId);
							return;
						}
						// Marks the members as loaded before filling them, so isMembersLoaded is
						// true even for an empty reply.
						companyData.setMembersLoaded(true);

						HashList<Integer, TextItem> memberMap = companyData.getMemberMap();
						HashList<Integer, Integer> letterPosition = companyData.getLetterOffsets();
						memberMap.clear();
						letterPosition.clear();

						int size = pm.getLetterCount();
						int offset = 0;
						// letterPosition maps each letter code to the index of its first member.
						// '#' always maps to 0, and every letter 'A' to 'Z' gets an entry.
						int letterCursor = 65;		// '#' is 35, 'A' is 65
						letterPosition.append(35, 0);

						Logger2.verbose("CompanyContactsFG,SUB_REFRESH_COMPANY_MEMBER,SpSize:" + size);
						TextItem item;
						HashList<Integer, TextItem> memberMap2;
						String sortLetter;
						String[] memberNames;
						int[] memberIds;
						int letterTotal;
						char startLetter;

						int selfId = -1;
						MainApp app = activity.getMainApp();
						UserViewData userViewData = app.getEnterpriseData();
						if(userViewData != null){
							selfId = userViewData.getIndex();
						}

						for(int n = 0; n < size; n++){
							sortLetter  = pm.getLetterName(n);
							memberNames = pm.getLetterMemberNames(n);
							memberIds   = pm.getLetterMemberIds(n);
							letterTotal = pm.getLetterTotal(n);
							startLetter = sortLetter.charAt(0);
							offset += letterTotal;
	
							// Letters with no members get the start of the next present letter.
							// Example: "A" has 3 members and "C" has 2. A maps to 0 and B and C
							// map to 3, then the loop after this one maps D to Z to 5. A group not
							// starting with A to Z is labelled "#", and it still moves offset
							// forward.
							if('A' <= startLetter && startLetter <= 'Z'){
								for(; letterCursor <= startLetter; letterCursor++){
									letterPosition.append(letterCursor, offset - letterTotal);
								}
							} else {
								sortLetter = "#";
							}
	
							for (int i = 0; i < letterTotal; i++) {
								// Members are appended in reply order, so indexes in memberMap
								// match the offsets in letterPosition.
								item = getMemberData(memberIds[i], memberIds[i] == selfId);
	                        	item.setTitle(memberNames[i]);
								item.setText(sortLetter);
								memberMap2 = memberMap;
								memberMap2.append(memberIds[i], item);
							}
						}
	
						for (; letterCursor <= 'Z'; letterCursor++) {
							letterPosition.append(letterCursor, offset);
						}
						
						if(currentCompany == companyData){
							checkItem(String.valueOf(0));
						}
					}
					break;

					case 16: {
						int companyId = pm.getGroupIndex(0);
						CompanyData companyData = companyDataMap.get(companyId);
						if(companyData == null){
							Logger2.wtf("companyContact~", "CompanyContactsFG(SUB_GET_COMPANY_CONTACT_FOR_DEPART) : companyContactData is null");
							return;
						}

						// Department members are stored outside CompanyData, in
						// departmentsByCompany keyed by department id.
						companyData.setDepartmentsLoaded(true);
						
						UnreadGroupList departments = companyData.getDepartments();
						departments.clearItems();

                        int selfId = -1;
                        MainApp app = activity.getMainApp();
                        UserViewData userViewData = app.getEnterpriseData();
                        if(userViewData != null){
                            selfId = userViewData.getIndex();
                        }
                        HashList<Integer, CheckableItem> memberMap;
                        for (EntryRecord member : pm.getMemberRecords()) {
                            int deptId = member.getTypeId();

							GroupItem groupItem = getDepartmentData(deptId);
							groupItem.setLevel(member.getSlot4());
                            groupItem.setParentId(member.getSlot10());
							groupItem.setChildState(member.getSlot5());
                            groupItem.setSortOrder(member.getSlot3());
                            groupItem.setSelected(member.getSlot7() == 1);
                            groupItem.setExpandedAndChildState(member.getSlot8());

							departments.putItem(deptId, groupItem);

							memberMap = getDepartmentMemberMap(deptId);
							memberMap.clear();

                            // Member ids and their checked flags are read by department id. A
                            // department gets no members unless both arrays exist and have the
                            // same length.
                            int[] ids = pm.getLetterMemberIds(deptId);
							boolean[] availableFlags = pm.getLetterMemberFlags(deptId);
							int size2 = 0;
							if(ids != null && availableFlags != null && ids.length == availableFlags.length){
								size2 = ids.length;
							}
                            TextItem userItem;
							CheckableItem userRoleItem;
                            for (int j = 0; j < size2; j++) {
                                userItem = getMemberData(ids[j], ids[j] == selfId);
								// Each department wraps the shared member TextItem in a new
								// CheckableItem, so the checked state belongs to that department
								// only.
								userRoleItem = new CheckableItem(userItem);
								userRoleItem.setChecked(availableFlags[j]);

								memberMap.append(ids[j], userRoleItem);
                            }

                        }

						// Unlike case 15, this redraw key 1 even when the reply is not for the
						// current company.
						checkItem(String.valueOf(1));

					}
						
					break;
				}
			}

		});

		
		activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg){
				SearchRequest pm = SearchRequest.fromBundle(msg.getData());
				switch(pm.getSubCMD()){
	              
					case 0:{

						int t = pm.getSearchType();
						if(t == 4){
							// Replaces all earlier results. Each result key is split into type and
							// id, and type 99 again means the signed-in user.
							searchResults.clear();
							int size = pm.getResultCount();
							TextItem contact;
							for(int i = 0; i < size; i++){
								int[] keyData = BaseChatObject.parseHashKey(pm.getObjHashKeyAt(i));
								contact = getMemberData(keyData[1], keyData[0] == 99);
								contact.setTitle(pm.getObjNameAt(i));
								searchResults.append(keyData[1], contact);
							}
							// Raises the flag for key 3 only when at least one result came back.
							setItemFlag(String.valueOf(3), size > 0);
						}
					}
					break;

				}
			}

		});

		
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg){
				ItemListMessage ilm = ItemListMessage.fromBundle(msg.getData());
				if(ilm.getSubCMD() == 3){
					int size = ilm.getCount();
					boolean hasNotify = false;
					
					for(int i = 0; i < size; i ++){
						// Only items already created in viewDataCache are updated, and updates for
						// anything else are skipped. getMeasuredWidth carries the item kind, and
						// item.getIndex is the member or department id.
						ImageViewData item = viewDataCache.get(ilm.getText(i));
						if(item == null){
							continue;
						}
						
						int index = item.getIndex();// for member is id
						
						int flag = ilm.getMeasuredWidth(i);
						switch (flag) {
	
							case 0:// user contact
							case 99://self contact
								TextItem contact = (TextItem)item;
								contact.setTitle(ilm.getTitle(i));
								contact.setNickname(ilm.getNickname(i));
								contact.setFilePath(ilm.getThumbnail(i));
								contact.setThumbPath(ilm.getAuthor(i));
								contact.setFileName(ilm.getDescription(i));

								contact.setRemark(ilm.getRemark(i));

		                        // attendance special
								HashList<Integer, AttendanceDayItem> dayList = contact.getDayItemMap().copy();
		                        if (ilm.isEnabled()) {
		                            int size2 = ilm.getRowCount(i);
		                            int day;
		                            AttendanceDayItem dayItem;
		                            for (int j = 0; j < size2; j++) {

		                            	day = ilm.getCellValue(i, j);
		                            	dayList.remove(day);
		                            	dayItem = contact.getOrCreateDayItem(day);
		                            	
		                            	dayItem.setNote(ilm.getCellColor(i, j));
		                            	dayItem.setTitle(ilm.getCellNote(i, j));
		                            }
		                            
		                        	int size3 = dayList.size(); 
	                            	for (int j = 0; j < size3; j++) {
	                            		contact.getDayItemMap().remove(dayList.keyAt(j));
	                            	}
									
									contact.setPaused(true);
								}
								// Redraws the row for this id in the views under keys 0 and 2, and
								// in search results under key 3 only when the member is in them.
								setItemText(String.valueOf(0), String.valueOf(index));
								setItemText(String.valueOf(2), String.valueOf(index));
	                            if(searchResults.containsKey(index)){
	                            	setItemText(String.valueOf(3), String.valueOf(index));
	                            }
							break;
	
	
							case 3:// department
								GroupItem departmentContact = (GroupItem) item;
								departmentContact.setTitle(ilm.getTitle(i));
								departmentContact.setThumbPath(ilm.getThumbnail(i));

								departmentContact.setSelected(ilm.getPriority(i) == 1);
								departmentContact.setSortOrder(ilm.getSpanIndex(i));
								departmentContact.setSelected(ilm.isVisible(i));
								departmentContact.setCheckable(ilm.isMuted(i));
								departmentContact.setEnabled(ilm.isActive(i));
								departmentContact.setParentId(ilm.getDuration(i));
								departmentContact.setExpanded(true);

		                        hasNotify = true;
							break;
						}
					}// end loop for

					// Department updates are grouped into one redraw of key 1 after the whole
					// batch.
					if(hasNotify){// from department contact response
						checkItem(String.valueOf(1));
					}
				}
			}

		});


	}

	/**
	 * Per-company state: members in letter order with their letter offsets, and the department
	 * tree. The two loaded flags tell callers whether a reply for each kind has arrived yet.
	 */
	private class CompanyData{
		private String name;
		private int id;
		private HashList<Integer, TextItem> memberMap = null;
		private HashList<Integer, Integer> letterOffsets = null;
		private UnreadGroupList departments = null;
		private HashList<Integer, HashList<Integer, CheckableItem>> memberRoles = null;

		private boolean membersLoaded = false;
		private boolean departmentsLoaded = false;

		CompanyData(int id){
			this.id = id;
			memberMap = new HashList<Integer, TextItem>();
			letterOffsets = new HashList<Integer, Integer>();
			departments = new UnreadGroupList(1);
			memberRoles = new HashList<Integer, HashList<Integer,CheckableItem>>();
		}

		int getId(){return id;}
		String getName(){return name;}
		void setName(String name){this.name = name;}

		/**
		 * Type 3 reads the manager's searchResults, which are shared across companies. Any type
		 * other than 0 or 3, or a position HashList cannot resolve, gives null, which openViewData
		 * logs and ignores.
		 */
		AvatarViewData getItem(int type, int position){
			AvatarViewData item = null;
			switch(type){
				case 0:{
					item = memberMap.getAt(position);
				}
				break;

				case 3:{
					item = searchResults.getAt(position);
				}
				break;
			}
			return item;
		}

		boolean isMembersLoaded(){return membersLoaded;}
		void setMembersLoaded(boolean isMembersLoaded){this.membersLoaded = isMembersLoaded;}

		boolean isDepartmentsLoaded(){return departmentsLoaded;}
		void setDepartmentsLoaded(boolean isDepartmentsLoaded){this.departmentsLoaded = isDepartmentsLoaded;}

		HashList<Integer, TextItem> getMemberMap(){return memberMap;}
		HashList<Integer, Integer> getLetterOffsets(){return letterOffsets;}
		UnreadGroupList getDepartments(){return departments;}

	}

}
