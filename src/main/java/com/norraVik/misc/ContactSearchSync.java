/*
 * Answers contact and group search requests from the locally cached lists held by the object
 * manager: recent sessions, special friend lists, department trees, enterprise groups, friend
 * groups, misc apps and company member lists. handleRequest first refreshes the list references
 * through prepareSearch and then sends any empty keyword straight back as an empty result.
 * Otherwise it picks one gatherer by sub-command. Each gatherer sets the keyword, clears the
 * shared resultMap, and adds matching objects keyed by hash key, so the first match of an object
 * wins. It then packs the map into a new SearchRequest posted through the service, so gather and
 * send must run back to back on the same state.
 */
package com.norraVik.misc;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.objects.AppObject;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatSession;
import com.norraVik.objects.ChatSettings;
import com.norraVik.objects.CompanyContactData;
import com.norraVik.objects.ContactGroup;
import com.norraVik.objects.Department;
import com.norraVik.objects.DepartmentTree;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objects.EntryRecord;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objects.PairCode;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.ObjectCache2;
import com.norraVik.processPM.SearchRequest;

public class ContactSearchSync {

	/**
	 * Source of the object manager, the login user id (getMsgKeyHolder) and the outgoing message
	 * channel (postProcessMessage).
	 */
	private CoService service;
	private CCObjectManager objectManager;

	/**
	 * Lower-cased form of rawKeyword, passed to every matchesSearch call; it stays null until the
	 * first setKeyword.
	 */
	private String keyword = null;
	private boolean searchStarted = false;
	/**
	 * Keyword exactly as the caller sent it, echoed back through setSearchString on every result.
	 */
	private String rawKeyword = "";

	/**
	 * Shared result set keyed by hash key. Each gatherer clears and refills it, and the send
	 * methods read it by index, so its order is the order sent back.
	 */
	private HashList<String, BaseChatObject> resultMap = new HashList<String, BaseChatObject>();

	/**
	 * The list references below are taken in the constructor and all but webAppList are re-read by
	 * prepareSearch before each request.
	 */
	private HashList<String, PairCode> recentList;

	private HashList<Integer, FriendList> friendSpList;
	private HashList<Integer, DepartmentTree> coGroupList;
	private HashList<Integer, ContactGroup> normalGroupList;
	private HashList<Integer, DiscussGroup> disGroupList;
	private HashList<Integer, AppObject> webAppList;

	public ContactSearchSync(CoService service) {

		this.service = service;
		this.objectManager = this.service.getObjectManager();

		this.recentList = objectManager.getAccountBG().getRecentList();
		this.friendSpList = objectManager.getBgS().getSpList();
		this.coGroupList = objectManager.getBgT().getDepartGroups();
		this.normalGroupList = objectManager.getBgT().getEnterpriseGroups();
		this.disGroupList = objectManager.getBgT().getFriendGroups();
		this.webAppList = objectManager.getMiscMap();

	}

	/**
	 * A null key becomes "" so toLowerCase never meets null; e.g. "Anna" gives rawKeyword "Anna"
	 * and keyword "anna".
	 */
	private void setKeyword(String key) {
		this.rawKeyword = (key != null) ? key : "";
		this.keyword = this.rawKeyword.toLowerCase();
	}

	/**
	 * Entry point: refreshes the list references, then answers an empty keyword at once, then
	 * dispatches on sub-command. A sub-command with no case (such as 6, 7 or 12) sends nothing
	 * unless the keyword was empty.
	 */
	public void handleRequest(SearchRequest request) {
		this.prepareSearch();
		if (this.resetIfKeywordEmpty(request)) {
			return;
		}


		switch (request.getSubCMD()) {
			case 1:
				this.pushRecentContacts(request);
				break;
			case 2:
				this.pushSpecialFriends(request);
				break;
			case 3:
				this.pushChatGroupInfo(request);
				break;
			case 4:
				this.pushDisGroupMembers(request);
				break;
			case 5:
				this.pushAllContacts(request);
				break;
			case 8:
				this.pushNormalGroupInfo(request);
				break;
			case 9:
				// Sub-commands 9 and 15 both hand the request to searchChatMsg on the manager's
				// BgG object and build no local result.
				service.getObjectManager().getBgG().searchChatMsg(request);
				break;
			case 10:
				this.pushSearchTopMatches(request);
				break;
			case 11:
				this.pushNormalGroupMatches(request);
				break;
			case 13:
				this.pushCompanyMatches(request);
				break;
			case 14:
				pushAllGroups(request);
				break;
			case 15:
				service.getObjectManager().getBgG().searchChatMsg(request);
				break;
			case 16:
				// Sub-command 16 is the filter-driven search and runs only when the request
				// carries a SearchFilter.
				if (request.getSearchFilter() != null) {
					this.searchByKeywords(request);
				}
				break;
		}
	}

	/**
	 * Returns true when the request was fully answered with an empty result. Sub-command 16 is
	 * exempt because its filter may gather objects without any keyword. getSearchString must not
	 * be null for the other sub-commands, or length() throws.
	 */
	private boolean resetIfKeywordEmpty(SearchRequest request) {
		// 如果关键字为空则返回空结果集
		if (request.getSubCMD() != 16) {
			if (request.getSearchString().length() <= 0) {
				this.clearResults();
				this.sendResultList();
				return true;
			}
		}

		return false;
	}

	/**
	 * Broadest contact search: recents first, then special friends, company members, department
	 * groups, enterprise group members, friend groups and one web app. Because addResultIfAllowed
	 * skips keys already present, an object found among recents keeps that place and match mode
	 * even if it shows up again later.
	 */
	private void pushRecentContacts(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		this.resultMap.clear();

		for (int i = 0; i < recentList.size(); i++) {
			PairCode pairCode = recentList.getAt(i);
			// A null entry ends the scan of this list (break), while null friends below are only
			// skipped (continue).
			if (pairCode == null) {
				break;
			}

			if (this.objectManager.hasObjectByType(pairCode.getMajor(), pairCode.getMinor())) {
				BaseChatObject recentObject = this.objectManager.getObjectByType(pairCode.getMajor(), pairCode.getMinor());
				// Recent objects of type 4 are left out of this search.
				if (recentObject.getType() == 4) {
					continue;
				}

				// Recent objects are matched with mode -1 instead of the default 2 used by
				// addResult, still excluding the login user.
				this.addResultWithMode(recentObject, -1);
			}
		}
		for (int i = 0; i < this.friendSpList.size(); i++) {
			FriendList friendList = this.friendSpList.getAt(i);
			if (friendList == null) {
				break;
			}
			// Friend lists whose sort mode is 4, 6 or -1992 are skipped entirely; every other list
			// contributes all its non-null friends.
			if (friendList.getSortMode() != 4) {
				if (friendList.getSortMode() != 6) {
					if (friendList.getSortMode() != -1992) {
						int friendCount = friendList.getFriendCount();
						for (int j = 0; j < friendCount; j++) {
							FriendEntry fndEntry = friendList.getFriend(j);
							if (fndEntry == null) {
								continue;
							}
							this.addResult(fndEntry);
						}
					}
				}
			}
		}
		// Walks the member ids of every company. The login id is resolved through getAccount, and
		// only when isCurrentAccount confirms it; every other id goes through getUser.
		for (CompanyContactData data : service.getObjectManager().getBgW().getAll()) {
			ConcurrentObjectList<Integer> idList = data.getMemberIds();
			int count = idList.size();

			if (count <= 0) {
				continue;
			}

			// The login id is read once per company from the message key holder, which must be
			// non-null here.
			int loginId = service.getMsgKeyHolder().userId;
			for (int i = 0; i < count; i++) {
				int id = idList.get(i);
				if (loginId == id) {
					if (this.objectManager.isCurrentAccount(loginId)) {
						this.addResult(this.objectManager.getAccount(loginId));
					}
					continue;
				}

				if (this.objectManager.hasUser(id)) {
					this.addResult(this.objectManager.getUser(id));
				}
			}

		}

		// Each node's type id is looked up as an object of type 3 and added only if the manager
		// has it.
		for (int i = 0; i < this.coGroupList.size(); i++) {
			DepartmentTree dep = this.coGroupList.getAt(i);
			if (dep == null) {
				break;
			}

			for (int j = 0; j < dep.getCount(); j++) {
				EntryRecord record = dep.getNode(j);
				if (record == null) {
					break;
				}
				if (this.objectManager.hasObjectByType(3, record.getTypeId())) {
					this.addResult(this.objectManager.getObjectByType(3, record.getTypeId()));
				}
			}
		}

		// Every member of every enterprise group is offered; these loops do not check for null
		// groups or members.
		for (int i = 0; i < this.normalGroupList.size(); i++) {
			ContactGroup normalGroup = this.normalGroupList.getAt(i);
			for (int j = 0; j < normalGroup.getMemberCount(); j++) {
				this.addResult(normalGroup.getMember(j));
			}
		}

		for (int i = 0; i < this.disGroupList.size(); i++) {
			DiscussGroup disGroup = this.disGroupList.getAt(i);
			if (disGroup != null) {
				this.addResult(disGroup);
			}
		}

		for (int i = 0; i < this.webAppList.size(); i++) {
			AppObject webApp = this.webAppList.getAt(i);
			if (webApp == null) {
				continue;
			}

			// 只加入id为6的应用
			if (webApp.getId() == 6) {
				this.addResult(webApp);
			}
		}

		this.sendResultList();
	}

	/**
	 * Collects only friends from special lists whose sort mode is 0 or 1, with the default match
	 * mode and self excluded.
	 */
	private void pushSpecialFriends(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		this.resultMap.clear();

		for (int i = 0; i < this.friendSpList.size(); i++) {
			FriendList list = this.friendSpList.getAt(i);
			if (list == null) {
				break;
			}

			if (list.getSortMode() == 0) {
				int fndCount = list.getFriendCount();
				for (int j = 0; j < fndCount; j++) {
					FriendEntry fnd = list.getFriend(j);
					if (fnd == null) {
						continue;
					}

					this.addResult(fnd);
				}
			} else if (list.getSortMode() == 1) {
				int fndCount = list.getFriendCount();
				for (int j = 0; j < fndCount; j++) {
					FriendEntry fnd = list.getFriend(j);
					if (fnd == null) {
						continue;
					}

					this.addResult(fnd);
				}
			}
		}

		// 发送结果
		this.sendResultList();
	}

	/**
	 * Searches the members of one department group named by the request's hash key and replies
	 * with search type 3. Each result carries its member level through setMemberIdentifyAt.
	 */
	private void pushChatGroupInfo(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		int groupId = BaseChatObject.parseHashId(request.getObjHashKey());
		this.resultMap.clear();

		int unreadCount = 0;
		boolean isSearchByPersonalName = request.isSearchByPersonalName();

		// An unknown group id leaves resultMap empty, so the reply has count 0 but still carries
		// the keyword and type.
		if (this.objectManager.hasCoGroup(groupId)) {
			Department dep = this.service.getObjectManager().getCoGroup(groupId);

			// The value returned by resetUnreadCount becomes the match mode below unless the
			// request asks for search by personal name, which forces mode 2.
			unreadCount = dep.resetUnreadCount();

			int count2 = 0;
			if (dep.getAllMemberIds() != null) {

				HashList<Integer, Integer> memMap = dep.getMemberTypes();

				count2 = memMap.size();
				for (int i = 0; i < count2; i++) {
					int memId = memMap.keyAt(i).intValue();
					if (this.objectManager.hasUser(memId)) {
						FriendEntry user = this.objectManager.getUser(memId);
						// The member-type map value is written into the user's owner level before
						// matching, so the reply can read it back through getOwnerLevel.
						int jobtitleId = memMap.get(memId).intValue();
						user.setOwnerLevel(jobtitleId);

						this.addResultWithMode(user, isSearchByPersonalName ? 2 : unreadCount);
					}
				}
			}
		}

		// Builds the reply by hand instead of via sendResultList, adding member levels for
		// FriendEntry results and setting search type 3.
		SearchRequest result = SearchRequest.create(0);
		int count = this.resultMap.size();

		result.setResultCount(count);

		for (int i = 0; i < count; i++) {
			BaseChatObject obj = this.resultMap.getAt(i);
			result.setObjHashKeyAt(i, obj.getHashKey());
			result.setObjNameAt(i, obj.getDraftText());
			if (obj instanceof FriendEntry) {
				FriendEntry fndEntry = (FriendEntry) obj;

				result.setMemberIdentifyAt(i, fndEntry.getOwnerLevel());
			}
		}

		result.setSearchString(this.rawKeyword);
		result.setSearchType(3);
		this.service.postProcessMessage(result);
	}

	/**
	 * 查找普通群聊成员
	 */
	private void pushNormalGroupInfo(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		int groupId = BaseChatObject.parseHashId(request.getObjHashKey());

		this.resultMap.clear();

		int priority = -1;
		if (this.objectManager.hasNorGroup(groupId)) {
			GroupInfo3 norGroup = this.service.getObjectManager().getNorGroup(groupId);
			priority = norGroup.getPriority();

			HashList<Integer, Integer> memberRoles = norGroup.getMemberRoles();
			HashList<Integer, String> nicknames = norGroup.getNicknames();

			ObjectCache2 nicknameStore = this.service.getObjectManager().getPStore();

			for (int i = 0; i < memberRoles.size(); i++) {
				int memId = memberRoles.keyAt(i);
				if (this.objectManager.hasUser(memId)) {
					FriendEntry user = this.objectManager.getUser(memId);
					int ownerLevel = memberRoles.get(memId);
					user.setOwnerLevel(ownerLevel);

					// 群昵称匹配时直接加入结果
					String nickname = nicknames.get(memId);
					// A member whose group nickname matches the keyword is appended directly,
					// bypassing the self and duplicate checks of addResult. The login account can
					// therefore appear when its nickname matches. An empty or null nickname falls
					// back to addResult.
					if (!TextUtils.isEmpty(nickname) && nicknameStore.getObject(nickname).matches(this.keyword)) {
						this.resultMap.append(user.getHashKey(), user);
					} else {
						this.addResult(user);
					}
				}
			}
		}

		SearchRequest result = SearchRequest.create(0);

		int count = this.resultMap.size();
		result.setResultCount(count);

		for (int i = 0; i < count; i++) {
			BaseChatObject obj = this.resultMap.getAt(i);
			result.setObjHashKeyAt(i, obj.getHashKey());
			result.setObjNameAt(i, obj.getDraftText());
			if (obj instanceof FriendEntry) {
				FriendEntry fndEntry = (FriendEntry) obj;

				result.setMemberIdentifyAt(i, fndEntry.getOwnerLevel());
			}
		}

		result.setCoGroupHostId(priority);

		result.setSearchString(this.rawKeyword);
		result.setSearchType(2);
		this.service.postProcessMessage(result);
	}

	/**
	 * 查找讨论组群成员
	 */
	private void pushDisGroupMembers(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		int groupId = BaseChatObject.parseHashId(request.getObjHashKey());

		this.resultMap.clear();

		if (this.objectManager.hasDisGroup(groupId)) {
			DiscussGroup disGroup = this.service.getObjectManager().getDisGroup(groupId);

			// The loop bound is whatever resetUnreadCount returns, re-read on every pass.
			for (int i = 0; i < disGroup.resetUnreadCount(); i++) {
				// loginId stays -1 when there is no message key holder, so every member is then
				// resolved through getUser.
				int loginId = -1;

				if (this.service.getMsgKeyHolder() != null) {
					loginId = this.service.getMsgKeyHolder().userId;
				}

				int memId = disGroup.getMember(i);
				if (this.objectManager.hasUser(memId)) {

					ChatSession user;
					// The login member is resolved through getAccount, any other member through
					// getUser; a null result is skipped.
					if (loginId != memId) {
						user = this.objectManager.getUser(memId);
					} else {
						user = this.objectManager.getAccount(loginId);
					}

					if (user != null) {
						this.addResult(user);
					}
				}
			}
		}

		this.sendResultList();
	}

	/**
	 * Collects members of the one company whose id is the request's first enterprise id and
	 * replies with search type 4. The company id is passed as the match mode, and self exclusion
	 * is off, so the login account can appear.
	 */
	private void pushSearchTopMatches(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		this.resultMap.clear();

		// Only the first enterprise id in the request is used; companies with a different id or no
		// members are skipped.
		int companyId = request.getEnterpriseIdAt(0);
		for (CompanyContactData data : service.getObjectManager().getBgW().getAll()) {
			if (companyId != data.getCompanyId()) {
				continue;
			}

			ConcurrentObjectList<Integer> idList = data.getMemberIds();
			int count = idList.size();

			if (count <= 0) {
				continue;
			}

			int loginId = service.getMsgKeyHolder().userId;
			for (int i = 0; i < count; i++) {
				int id = idList.get(i);
				if (loginId == id) {
					if (this.objectManager.isCurrentAccount(loginId)) {
						this.addResultIfAllowed(this.objectManager.getAccount(loginId), companyId, false);
					}
					continue;
				}

				if (this.objectManager.hasUser(id)) {
					this.addResultIfAllowed(this.objectManager.getUser(id), companyId, false);
				}
			}

		}
		SearchRequest result = SearchRequest.create(0);
		int count = this.resultMap.size();

		result.setResultCount(count);

		for (int i = 0; i < count; i++) {
			BaseChatObject obj = this.resultMap.getAt(i);
			result.setObjHashKeyAt(i, obj.getHashKey());
			result.setObjNameAt(i, obj.getDraftText());
		}

		result.setSearchString(this.rawKeyword);
		result.setSearchType(4);
		this.service.postProcessMessage(result);
	}

	/**
	 * Same flow as pushSearchTopMatches, but reads the company's selected members instead of all
	 * member ids, and replies with search type 5.
	 */
	private void pushCompanyMatches(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		this.resultMap.clear();

		int companyId = request.getEnterpriseIdAt(0);
		for (CompanyContactData data : service.getObjectManager().getBgW().getAll()) {
			if (companyId != data.getCompanyId()) {
				continue;
			}

			ConcurrentObjectList<Integer> idList = data.getSelectedMembers();
			int count = idList.size();

			if (count <= 0) {
				continue;
			}

			int loginId = service.getMsgKeyHolder().userId;
			for (int i = 0; i < count; i++) {
				int id = idList.get(i);
				if (loginId == id) {
					if (this.objectManager.isCurrentAccount(loginId)) {
						this.addResultIfAllowed(this.objectManager.getAccount(loginId), companyId, false);
					}
					continue;
				}

				if (this.objectManager.hasUser(id)) {
					this.addResultIfAllowed(this.objectManager.getUser(id), companyId, false);
				}
			}

		}
		SearchRequest result = SearchRequest.create(0);
		int count = this.resultMap.size();

		result.setResultCount(count);

		for (int i = 0; i < count; i++) {
			BaseChatObject obj = this.resultMap.getAt(i);
			result.setObjHashKeyAt(i, obj.getHashKey());
			result.setObjNameAt(i, obj.getDraftText());
		}

		result.setSearchString(this.rawKeyword);
		result.setSearchType(5);
		this.service.postProcessMessage(result);
	}

	/**
	 * Matches members of enterprise groups and replies with search type 1. Each result's group id,
	 * rank and source id are sent in place of a hash key.
	 */
	private void pushNormalGroupMatches(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		this.resultMap.clear();

		for (int i = 0; i < this.normalGroupList.size(); i++) {
			ContactGroup normalGroup = this.normalGroupList.getAt(i);
			for (int j = 0; j < normalGroup.getMemberCount(); j++) {
				this.addResult(normalGroup.getMember(j));
			}
		}
		SearchRequest result = SearchRequest.create(0);
		int count = this.resultMap.size();

		result.setResultCount(count);

		for (int i = 0; i < count; i++) {
			BaseChatObject obj = this.resultMap.getAt(i);
			result.setObjNameAt(i, obj.getDraftText());
			result.setGroupIdAt(i, obj.getId());
			// The cast requires every matched member to be a GroupInfo3; any other type throws
			// ClassCastException.
			result.setGroupUserRankAt(i, ((GroupInfo3) obj).resetUnreadCount()); // the group's rank
			result.setEnterpriseIdAt(i, ((GroupInfo3) obj).getSourceId());
		}

		result.setSearchString(this.rawKeyword);
		result.setSearchType(1);
		this.service.postProcessMessage(result);
	}

	/**
	 * 取得搜索依据的所有联系人
	 */
	private void pushAllContacts(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		boolean isNeedMyDevice = request.isMyDeviceNeed();

		this.resultMap.clear();

		for (int i = 0; i < this.recentList.size(); i++) {
			PairCode pairCode = this.recentList.getAt(i);
			if (pairCode == null) {
				break;
			}

			if (this.objectManager.hasObjectByType(pairCode.getMajor(), pairCode.getMinor())) {
				BaseChatObject recentObject = this.objectManager.getObjectByType(pairCode.getMajor(), pairCode.getMinor());
				if (recentObject.getType() == 4) {
					continue;
				}

				// Type-0 recents are FriendEntry objects. Service accounts and entries whose group
				// id is 103 are always dropped, and group id -1992 is dropped unless the request
				// asks for my device.
				if (recentObject.getType() == 0) {
					FriendEntry user = (FriendEntry) recentObject;
					if (user.isServiceAccount()
							|| user.getGroupId() == 103) {
						continue;
					}
					if (!isNeedMyDevice && user.getGroupId() == -1992) {
						continue;
					}
				}

				this.addResult(recentObject);
			}
		}
		for (int i = 0; i < this.friendSpList.size(); i++) {
			FriendList friendList = this.friendSpList.getAt(i);
			if (friendList == null) {
				break;
			}
			if (friendList.getSortMode() != 4) {
				if (friendList.getSortMode() != 6) {
					// Lists with sort mode -1992 are let through only when isNeedMyDevice is set;
					// sort modes 4 and 6 are always skipped.
					if (isNeedMyDevice || friendList.getSortMode() != -1992) {
						int friendCount = friendList.getFriendCount();
						for (int j = 0; j < friendCount; j++) {
							FriendEntry fndEntry = friendList.getFriend(j);
							if (fndEntry == null) {
								continue;
							}

							this.addResult(fndEntry);
						}
					}
				}
			}
		}

		int coGroupCount = 0;

		// When the request does not ask for all department groups, only trees of type 1 are
		// walked. Otherwise every id in the manager's pid map is looked up as a type-3 object.
		if (!request.isAllCoGroupIfNeed()) {
			coGroupCount = this.coGroupList.size();
			for (int i = 0; i < coGroupCount; i++) {
				DepartmentTree dep = this.coGroupList.getAt(i);
				if (dep == null) {
					break;
				}

				if (dep.getType() != 1) {
					continue;
				}

				int count = dep.getCount();
				for (int j = 0; j < count; j++) {
					EntryRecord record = dep.getNode(j);
					if (record == null) {
						break;
					}
					if (this.objectManager.hasObjectByType(3, record.getTypeId())) {
						this.addResult(this.objectManager.getObjectByType(3, record.getTypeId()));
					}
				}
			}
		} else {
			// The loop bound comes from getCoGroupPidCount rather than pidMap.size(), so the count
			// must not exceed the map's size or keyAt goes out of range.
			coGroupCount = this.objectManager.getCoGroupPidCount();
			HashList<Integer, Integer> pidMap = this.objectManager.getCoGroupPidMap();
			for (int i = 0; i < coGroupCount; i++) {
				int id = pidMap.keyAt(i);
				if (this.objectManager.hasObjectByType(3, id)) {
					this.addResult(this.objectManager.getObjectByType(3, id));
				}
			}

		}

		for (int i = 0; i < this.normalGroupList.size(); i++) {
			ContactGroup normalGroup = this.normalGroupList.getAt(i);
			for (int j = 0; j < normalGroup.getMemberCount(); j++) {
				this.addResult(normalGroup.getMember(j));
			}
		}

		for (int i = 0; i < this.disGroupList.size(); i++) {
			this.addResult(this.disGroupList.getAt(i));
		}

		this.sendResultList();
	}

	/**
	 * Same sources as pushRecentContacts minus company members and web apps, and recents use the
	 * default mode 2 here; the reply goes through sendResultList.
	 */
	private void pushAllGroups(SearchRequest request) {
		this.setKeyword(request.getSearchString());
		this.resultMap.clear();

		for (int i = 0; i < this.recentList.size(); i++) {
			PairCode pairCode = this.recentList.getAt(i);
			if (pairCode == null) {
				break;
			}

			if (this.objectManager.hasObjectByType(pairCode.getMajor(), pairCode.getMinor())) {
				BaseChatObject recentObject = this.objectManager.getObjectByType(pairCode.getMajor(), pairCode.getMinor());
				if (recentObject.getType() == 4) {
					continue;
				}

				this.addResult(recentObject);
			}
		}
		for (int i = 0; i < this.friendSpList.size(); i++) {
			FriendList friendList = this.friendSpList.getAt(i);
			if (friendList == null) {
				break;
			}
			if (friendList.getSortMode() != 4) {
				if (friendList.getSortMode() != 6) {
					if (friendList.getSortMode() != -1992) {
						int friendCount = friendList.getFriendCount();
						for (int j = 0; j < friendCount; j++) {
							FriendEntry fndEntry = friendList.getFriend(j);
							if (fndEntry == null) {
								continue;
							}

							this.addResult(fndEntry);
						}
					}
				}
			}
		}

		for (int i = 0; i < this.coGroupList.size(); i++) {
			DepartmentTree dep = this.coGroupList.getAt(i);
			if (dep == null) {
				break;
			}

			for (int j = 0; j < dep.getCount(); j++) {
				EntryRecord record = dep.getNode(j);
				if (record == null) {
					break;
				}

				if (this.objectManager.hasObjectByType(3, record.getTypeId())) {
					this.addResult(this.objectManager.getObjectByType(3, record.getTypeId()));
				}
			}
		}

		for (int i = 0; i < this.normalGroupList.size(); i++) {
			ContactGroup normalGroup = this.normalGroupList.getAt(i);
			for (int j = 0; j < normalGroup.getMemberCount(); j++) {
				this.addResult(normalGroup.getMember(j));
			}
		}

		for (int i = 0; i < this.disGroupList.size(); i++) {
			DiscussGroup disGroup = this.disGroupList.getAt(i);
			if (disGroup != null) {
				this.addResult(disGroup);
			}
		}

		this.sendResultList();
	}

	/**
	 * Default add: match mode 2 and the login user excluded.
	 */
	private void addResult(BaseChatObject obj) {
		this.addResultExcluding(obj, true);
	}

	private void addResultWithMode(BaseChatObject obj, int mode) {
		this.addResultIfAllowed(obj, mode, true);
	}

	/**
	 * Fixes the match mode at 2 and lets the caller choose whether the login user is excluded.
	 */
	private void addResultExcluding(BaseChatObject obj, boolean excludeSelf) {
		this.addResultIfAllowed(obj, 2, excludeSelf);
	}

	/**
	 * Adds obj when it passes three checks in order: not the login user (if excludeSelf), not
	 * already present by hash key, and matchesSearch(mode, keyword). Because the duplicate check
	 * runs first, a later call with a different mode cannot replace or re-test an object already
	 * added.
	 */
	private void addResultIfAllowed(BaseChatObject obj, int mode, boolean excludeSelf) {
		if (excludeSelf) {
			if (obj.getId() == this.service.getMsgKeyHolder().userId) {
				return;
			}
		}

		if (this.resultMap.containsKey(obj.getHashKey())) {
			return;
		}

		if (obj.matchesSearch(mode, this.keyword)) {
			this.resultMap.append(obj.getHashKey(), obj);
		}
	}

	/**
	 * Sends each result's hash key and draft text plus the raw keyword, with no search type set;
	 * an empty resultMap sends a count of 0.
	 */
	private void sendResultList() {
		SearchRequest result = SearchRequest.create(0);
		int count = this.resultMap.size();

		result.setResultCount(count);

		for (int i = 0; i < count; i++) {
			BaseChatObject obj = this.resultMap.getAt(i);
			result.setObjHashKeyAt(i, obj.getHashKey());
			result.setObjNameAt(i, obj.getDraftText());
		}

		result.setSearchString(this.rawKeyword);
		this.service.postProcessMessage(result);
	}

	// 把结果带着查询额外信息一起发送
	private void sendResultWithCode(int searchFilterType, int searchType) {
		SearchRequest result = SearchRequest.create(0);
		int count = this.resultMap.size();

		result.setResultCount(count);

		for (int i = 0; i < count; i++) {
			BaseChatObject obj = this.resultMap.getAt(i);
			result.setObjHashKeyAt(i, obj.getHashKey());
			result.setObjNameAt(i, obj.getDraftText());
		}

		result.setSearchString(this.rawKeyword);
		result.setSearchType(searchType);
		result.setFilterType(searchFilterType);
		this.service.postProcessMessage(result);
	}

	// 检查是否接收指定的对象
	private void addResultIfMatches(BaseChatObject obj, SearchFilter filter) {
		if (!obj.isAccepted(filter)) {
			return;
		}

		if (this.resultMap.containsKey(obj.getHashKey())) {
			return;
		}
		if (filter.mIsSearchByString) {
			if (obj.matchesSearch(filter.mEnterpriseIdForName, this.keyword)) {
				this.resultMap.append(obj.getHashKey(), obj);
			}
		}
		else
		{
			this.resultMap.append(obj.getHashKey(), obj);
		}

	}

	/**
	 * Runs the filter search and echoes the request's filter and search types back with the
	 * results.
	 */
	private void searchByKeywords(SearchRequest request) {
		this.searchWithFilter(request.getSearchFilter(), request.getSearchString());
		this.sendResultWithCode(request.getFilterType(), request.getSearchType());
	}

	/**
	 * Fills resultMap from every source whose filter flag is set, in a fixed order, then moves
	 * top-listed keys to the front. The keyword is updated only for string searches, because
	 * addResultIfMatches reads it only then.
	 */
	private HashList<String, BaseChatObject> searchWithFilter(SearchFilter filter, String keywords) {
		if (filter.mIsSearchByString) {
			this.setKeyword(keywords);
		}
		this.resultMap.clear();

		if (filter.mIsSearchRecent) {
			for (int i = 0; i < this.recentList.size(); i++) {
				PairCode pairCode = this.recentList.getAt(i);
				if (pairCode == null) {
					break;
				}

				// Recents are checked by code key but fetched by major and minor type, so both
				// must point to the same object.
				if (this.objectManager.hasObjectKey(pairCode.getCode())) {
					BaseChatObject recentObject = this.objectManager.getObjectByType(pairCode.getMajor(), pairCode.getMinor());
					this.addResultIfMatches(recentObject, filter);
				}
			}
		}

		if (filter.mIsSearchFriendSp) {
			for (int i = 0; i < this.friendSpList.size(); i++) {
				FriendList friendList = this.friendSpList.getAt(i);
				if (friendList == null) {
					break;
				}

				int friendCount = friendList.getFriendCount();
				for (int j = 0; j < friendCount; j++) {
					FriendEntry fndEntry = friendList.getFriend(j);
					if (fndEntry == null) {
						continue;
					}

					this.addResultIfMatches(fndEntry, filter);
				}
			}
		}

		if (filter.mIsSearchCompanyContact) {
			// An enterprise id of -1 means every company qualifies; any other value limits the
			// scan to that company.
			int companyId = filter.mEnterpriseIdForSearch;
			boolean isLimitedByCompany = (companyId != -1);

			for (CompanyContactData data : service.getObjectManager().getBgW().getAll()) {

				// 跳过没有设置或设置值为2的企业
				ChatSettings option = service.getVideoFloatManager().getItem(data.getCompanyId());
				// A company is scanned only if it has a settings item and that item's getMaxCount
				// is not 2.
				if (option != null && option.getMaxCount() != 2) {
					if (!isLimitedByCompany || companyId == data.getCompanyId()) {
						ConcurrentObjectList<Integer> idList = data.getMemberIds();
						int count = idList.size();
						int loginId = service.getMsgKeyHolder().userId;
						for (int i = 0; i < count; i++) {
							int userId = idList.get(i);
							// Members are looked up as type 0, except the login user, who is
							// looked up as type 99.
							int major = 0;
							if (loginId == userId) {
								major = 99;
							}
							if (this.objectManager.hasObjectByType(major, userId)) {
								this.addResultIfMatches(this.objectManager.getObjectByType(major, userId), filter);
							}
						}
					}
				}

			}
		}

		if (filter.mIsSearchInDisGroup) {
			int groupId = filter.mId;
			if (this.objectManager.hasDisGroup(groupId)) {
				DiscussGroup disGroup = this.service.getObjectManager().getDisGroup(groupId);

				int loginId = this.service.getMsgKeyHolder().userId;
				for (int i = 0; i < disGroup.resetUnreadCount(); i++) {
					int userId = disGroup.getMember(i);
					int major = 0;
					if (loginId == userId) {
						major = 99;
					}
					if (this.objectManager.hasObjectByType(major, userId)) {
						this.addResultIfMatches(this.objectManager.getObjectByType(major, userId), filter);
					}
				}
			}

		}

		if (filter.mIsSearchInNormalGroup) {
			int groupId = filter.mId;

			if (this.objectManager.hasNorGroup(groupId)) {
				GroupInfo3 norGroup = this.service.getObjectManager().getNorGroup(groupId);
				HashList<Integer, Integer> memMap = norGroup.getMemberRoles();

				if (memMap != null) {
					int loginId = this.service.getMsgKeyHolder().userId;

					for (int i = 0; i < memMap.size(); i++) {
						int memId = memMap.keyAt(i);
						int major = 0;
						if (loginId == memId) {
							major = 99;
						}
						if (this.objectManager.hasObjectByType(major, memId)) {
							if (this.objectManager.hasObjectByType(major, memId)) {
								BaseChatObject obj = this.objectManager.getObjectByType(major, memId);
								// Only type-0 members are FriendEntry objects, so the owner level
								// from the role map is set only for them before matching.
								if (major == 0) {
									FriendEntry user = (FriendEntry) obj;
									int jobtitleId = memMap.get(memId);
									user.setOwnerLevel(jobtitleId);
								}

								this.addResultIfMatches(obj, filter);
							}
						}
					}
				}
			}

		}

		if (filter.mIsSearchInCoGroup) {
			int groupId = filter.mId;
			if (this.objectManager.hasCoGroup(groupId)) {
				Department dep = this.service.getObjectManager().getCoGroup(groupId);
				if (dep.getAllMemberIds() != null) {

					HashList<Integer, Integer> memMap = dep.getMemberTypes();

					int count = memMap.size();
					int loginId = this.service.getMsgKeyHolder().userId;
					for (int i = 0; i < count; i++) {
						int memId = memMap.keyAt(i);
						int major = 0;
						if (loginId == memId) {
							major = 99;
						}
						if (this.objectManager.hasObjectByType(major, memId)) {
							if (this.objectManager.hasObjectByType(major, memId)) {
								BaseChatObject obj = this.objectManager.getObjectByType(major, memId);
								if (major == 0) {
									FriendEntry user = (FriendEntry) obj;
									int jobtitleId = memMap.get(memId);
									user.setOwnerLevel(jobtitleId);
								}

								this.addResultIfMatches(obj, filter);
							}
						}
					}
				}
			}

		}

		if (filter.mIsSearchCoGroup) {
			for (int i = 0; i < this.coGroupList.size(); i++) {

				DepartmentTree dep = this.coGroupList.getAt(i);
				if (dep == null) {
					break;
				}

				for (int j = 0; j < dep.getCount(); j++) {
					EntryRecord record = dep.getNode(j);
					if (record == null) {
						break;
					}

					if (this.objectManager.hasObjectByType(3, record.getTypeId())) {
						this.addResultIfMatches(this.objectManager.getObjectByType(3, record.getTypeId()), filter);
					}
				}
			}
		}

		// Walks every id in the department pid map rather than the cached trees; as in
		// pushAllContacts, the count must not exceed the map's size.
		if (filter.mIsSearchFullCoGroup) {
			int coGroupCount = this.objectManager.getCoGroupPidCount();
			HashList<Integer, Integer> pidMap = this.objectManager.getCoGroupPidMap();
			for (int i = 0; i < coGroupCount; i++) {
				int id = pidMap.keyAt(i);
				if (this.objectManager.hasObjectByType(3, id)) {
					this.addResultIfMatches(this.objectManager.getObjectByType(3, id), filter);
				}
			}
		}

		if (filter.mIsSearchNormalGroup) {
			for (int i = 0; i < this.normalGroupList.size(); i++) {
				ContactGroup normalGroup = this.normalGroupList.getAt(i);
				for (int j = 0; j < normalGroup.getMemberCount(); j++) {
					this.addResultIfMatches(normalGroup.getMember(j), filter);
				}
			}
		}

		if (filter.mIsSearchDisGroup) {
			for (int i = 0; i < this.disGroupList.size(); i++) {
				DiscussGroup disGroup = this.disGroupList.getAt(i);
				if (disGroup != null) {
					this.addResultIfMatches(disGroup, filter);
				}
			}
		}

		if (filter.mIsSearchWebApp) {
			for (int i = 0; i < this.webAppList.size(); i++) {
				this.addResultIfMatches(this.webAppList.getAt(i), filter);
			}
		}

		// Objects named in mForceSearchList are offered even without a source flag, still passing
		// through isAccepted and the keyword match.
		if (!CollectionUtil.isEmpty(filter.mForceSearchList)) {
			for (String key : filter.mForceSearchList) {
				if (this.objectManager.hasObjectKey(key)) {
					this.addResultIfMatches(this.objectManager.getObjectByKey(key), filter);
				}
			}
		}

		// 置顶列表中的对象移到结果最前面
		for (int i = filter.mTopList.size() - 1; i >= 0; i--) {
			String key = filter.mTopList.get(i);
			BaseChatObject object = this.resultMap.remove(key);
			if (object != null) {
				this.resultMap.addFirst(object.getHashKey(), object);
			}
		}

		return this.resultMap;
	}

	/**
	 * Re-reads the list references from the object manager so each request sees the current lists;
	 * webAppList is not re-read and keeps the map taken in the constructor.
	 */
	public void prepareSearch() {
		this.searchStarted = true;

		// 更新列表
		this.recentList = this.objectManager.getAccountBG().getRecentList();

		this.friendSpList = this.objectManager.getBgS().getSpList();

		this.coGroupList = this.objectManager.getBgT().getDepartGroups();

		this.normalGroupList = this.objectManager.getBgT().getEnterpriseGroups();

		this.disGroupList = this.objectManager.getBgT().getFriendGroups();
	}

	/**
	 * Resetting rawKeyword makes the empty reply echo "" as its search string.
	 */
	private void clearResults() {
		this.rawKeyword = "";
		this.resultMap.clear();
	}
}
