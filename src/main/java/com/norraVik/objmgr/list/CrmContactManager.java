/*
 * Keeps contact-list state for several views: a cache of view items by hash key, plus ordered maps
 * of sections, groups, search results and name cards. Handlers added by registerListeners rebuild
 * these maps from incoming messages and then call checkItem or setItemText so the views identified
 * by tags such as "3/" refresh. Items are created once through getOrCreateItem or getOrCreateSp
 * and reused from viewCache, so every map holds the same objects. Name cards arrive from the
 * contact SDK after an app-link message of type 20000 stores the token. filterNameCards narrows
 * them, and the search handler appends the narrowed cards to its results.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.zallarix.sdk.contact.ContactSDKCallback2;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.AppLinkRequest;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.viewData.BaseJsonItem;
import com.norraVik.viewData.ContactItem;
import com.norraVik.viewData.GroupItem2;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UserItem;
import com.norraVik.viewData.UserSection;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrmContactManager extends BaseViewManager {
	/**
	 * Single store of every item ever created by key; the other maps only hold references to these
	 * objects, so a change made through one map shows in all of them.
	 */
	private Hashtable<String, ImageViewData> viewCache = null;

	private HashList<String, UserSection> spMap = null;

	private HashList<String, ImageViewData> contactMap = null;

	private HashList<String, BaseJsonItem> memberMap = null;

	private HashList<String, GroupItem2> groupMap = null;

	private ConcurrentObjectList<ContactItem> nameCardList = null;

	private ConcurrentObjectList<ContactItem> filteredNameCards = null;

	private boolean isMemberListLoaded = false;

	/**
	 * Set by the first full section list; from then on change notifications trigger re-requests,
	 * and requestSpList stops sending.
	 */
	private boolean spLoaded = false;
	private boolean groupLoaded = false;
	/**
	 * Set by the app-link handler just before the name-card query and passed on to the SDK.
	 */
	private String token = "";

	public CrmContactManager() {
		viewCache = new Hashtable<>();
		spMap = new HashList<>();
		contactMap = new HashList<>();
		memberMap = new HashList<>();
		groupMap = new HashList<>();
		nameCardList = new ConcurrentObjectList<>();
		filteredNameCards = new ConcurrentObjectList<>();
	}

	public HashList<String, UserSection> getSpMap() {
		return spMap;
	}

	public HashList<String, GroupItem2> getGroupMap() {
		return groupMap;
	}

	public ConcurrentObjectList<ContactItem> getNameCardList() {
		return nameCardList;
	}

	public HashList<String, ImageViewData> getContactMap() {
		return contactMap;
	}

	/**
	 * Only reports whether the key is present in contactMap; it removes nothing.
	 */
	public boolean onMemberDelete(String srcId) {
		return contactMap.containsKey(srcId);
	}

	public HashList<String, BaseJsonItem> getMemberMap() {
		return memberMap;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Asks each of the four views to re-check its items; handlers call this after rebuilding a
	 * map.
	 */
	public void refreshAllViews() {
		checkItem("2/");
		checkItem("1/");
		checkItem("4/");
		checkItem("5/");
	}

	public void notifyContactChanged(ImageViewData item) {
		setItemText("3/", item.getKey());
	}

	/**
	 * Clears only the search results and filtered cards; viewCache, spMap, groupMap and
	 * nameCardList keep their contents.
	 */
	public void clearCaches() {
		memberMap.clear();
		filteredNameCards.clear();
	}

	// serializes the non-contact items as runs of one type: start tag + JSON array + end tag
	public String serializeMembers() {
		final String MEMBER_START = "@!#10&";
		final String GROUP_START = "@!#16&";
		final String END = "#!@";
		String outStr = "";
		// curType is the type of the current run, and a new run starts whenever an item's type
		// differs from the previous one, e.g. types 0,0,1,0 give MEMBER_START[a,b]END
		// GROUP_START[c]END MEMBER_START[d]END.
		int curType = -1;
		boolean appended = false;
		int count = contactMap.size();
		JSONArray jArray = new JSONArray();
		JSONObject jObj;
		for (int i = 0; i < count; i++) {
			BaseJsonItem item = (BaseJsonItem) contactMap.getAt(i);
			// ContactItem entries are left out of the output entirely.
			if (item instanceof ContactItem)
				continue;
			String startStr = null;
			// Type 0 gets the member tag; every other type gets the group tag.
			if (item.getType() == 0)
				startStr = MEMBER_START;
			else
				startStr = GROUP_START;
			jObj = item.toJson();
			if (!appended) {
				appended = true;
				curType = item.getType();
				outStr += startStr;
			} else if (curType != item.getType()) {
				outStr += jArray.toString() + END + startStr;
				curType = item.getType();
				jArray = new JSONArray();
			}
			jArray.put(jObj);
		}
		// Closes the last run; when no item qualifies this appends only an empty array "[]" and
		// END, with no start tag.
		outStr += jArray.toString() + END;
		return outStr;
	}

	/**
	 * Collects the SDK contact objects of the ContactItem entries, in contactMap order.
	 */
	public List<ContactInfo> getContactInfos() {
		List<ContactInfo> infos = new LinkedList<>();
		for (int i = 0; i < contactMap.size(); i++) {
			ImageViewData content = contactMap.getAt(i);
			if (content instanceof ContactItem) {
				infos.add(((ContactItem) content).getContact());
			}
		}
		return infos;
	}

	/**
	 * Case-sensitive substring match on six name and company fields; an empty key matches every
	 * card, since contains("") is true.
	 */
	public void filterNameCards(String filterKey) {
		filteredNameCards.clear();
		for (int i = 0; i < nameCardList.size(); i++) {
			ContactItem item = nameCardList.get(i);
			if (item.getNamePart1().contains(filterKey) || item.getNamePart2().contains(filterKey) || item.getDisplayName().contains(filterKey) || item
					.getCompanyPart1().contains(filterKey) ||
					item.getCompanyPart2().contains(filterKey) || item.getCompanyName().contains(filterKey)) {
				filteredNameCards.add(item);
			}
		}
	}



	/**
	 * Requests only until handler 3 has received a full list (subcommand 12); after that, updates
	 * come from its change notifications.
	 */
	public void requestSpList(BaseActivity context) {
		if (!spLoaded) {
			context.sendMessage(FriendSpData.create(12));
		}
	}

	public void requestGroupList(BaseActivity context) {
		if (!groupLoaded) {
			context.sendMessage(GroupInfoRequest.ofSubCmd(12));
		}
	}

	public void queryNameCardList(BaseActivity context, String filtered) {

		// The result arrives later through onSuccess or onException; nameCardList is unchanged
		// until then.
		context.getMainApp().getContactSdk().getContactListInfo(context, filtered, token, new ContactSDKCallback2() {
			@Override
			public void onSuccess(Object o) {
				setContactList((List<ContactInfo>) o);
			}

			public void setContactList(List<ContactInfo> infos) {
				if (infos != null) {
					Logger2.verbose("ysz GetNameCardListFG(setContactList onSuccess) : size=" + infos.size());
					// Card keys are built from type 4 and the list position, so position i reuses
					// the cached ContactItem for i and only its contact is replaced; cached cards
					// beyond the new size stay in viewCache.
					nameCardList.clear();
					for (int i = 0; i < infos.size(); i++) {
						String key = BaseChatObject.makeHashKey(4, i);
						ContactItem item = (ContactItem) getOrCreateItem(key);
						item.setContact(infos.get(i));
						nameCardList.add(item);
						// Runs once per card, so the view is notified once for every card added,
						// not once per list.
						checkItem("5/");
					}
				}
			}

			@Override
			public void onException(Throwable throwable) {
				Logger2.error("ysz crm getContactList error", throwable);
			}
		});

	}

	/**
	 * Picks the class from the key's hash type: 0 gives UserItem, 4 gives ContactItem, any other
	 * type gives GroupItem2. An item already cached under the key is returned as it is.
	 */
	private BaseJsonItem getOrCreateItem(String key) {
		ImageViewData item = viewCache.get(key);
		if (item == null) {
			int hashType = BaseChatObject.parseHashType(key);
			if (hashType == 0)
				item = new UserItem(key);
			else if (hashType == 4) {
				item = new ContactItem(key);
			} else
				item = new GroupItem2(key);
			viewCache.put(key, item);
		}
		return (BaseJsonItem) item;
	}

	private UserSection getOrCreateSp(String key) {
		// Assumes a cached entry under this key was created here as a UserSection.
		UserSection item = (UserSection) viewCache.get(key);
		if (item == null) {
			item = new UserSection(key);
			viewCache.put(key, item);
		}
		return item;
	}

	public void registerListeners(final BaseActivity context) {
		// Subcommands 0, 2, 4, 9 and 10 re-request the full section list, but only after the first
		// load; subcommand 12 replaces spMap. Every subcommand ends with refreshAllViews.
		context.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				FriendSpData param = FriendSpData.fromBundle(msg.getData());
				int subCMD = param.getSubCMD();
				String title;
				switch (subCMD) {
				case 0:
				case 2:
				case 4:
				case 9:
				case 10:
					if (spLoaded) {
						context.sendMessage(FriendSpData.create(12));
					}
					break;
				case 12:
					spLoaded = true;
					spMap.clear();
					int spCount = param.getSize();
					for (int i = 0; i < spCount; i++) {
						String key = BaseChatObject.makeHashKey(100, param.getSpId(i));
						// Sections come from the cache, so views keep the same instances while
						// their members are cleared and refilled.
						UserSection item = getOrCreateSp(key);
						spMap.append(key, item);

						title = param.getMemberName(i);
						item.setTitle(title);

						item.setPaused(true);
						item.clearItems();

						ArrayList<Integer> memberList = param.getMemberIds(i);
						if (memberList != null) {
							for (Integer id : memberList) {
								String memberKey = BaseChatObject.makeHashKey(0, id.intValue());
								UserItem member = (UserItem) getOrCreateItem(memberKey);
								// Members are shared cached UserItems keyed by their index, so one
								// member in two sections is the same object.
								item.putItem(member.getIndex(), member);
							}
						}
						Logger2
								.debug("FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER [" + i + "] " + item.getIndex() + " size=" + item.getItemCount());
					}
					Logger2.debug("TransponderListFG FriendSpPM.SUB_REFRESH_ALL_SP_AND_MEMBER num=" + spCount);
					break;
				}
				refreshAllViews();
			}
		});

		// Subcommand 9 re-requests the group list once it has been loaded; subcommand 12 replaces
		// groupMap. Every subcommand ends with refreshAllViews.
		context.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				GroupInfoRequest param = GroupInfoRequest.fromBundle(msg.getData());
				int subCMD = param.getSubCMD();
				switch (subCMD) {
				case 9:
					if (groupLoaded) {
						context.sendMessage(GroupInfoRequest.ofSubCmd(12));
					}
					break;

				case 12:
					groupLoaded = true;
					groupMap.clear();
					int totalSpCount = param.getNorGroupSpSize();
					// Group entries are numbered by a running counter across all subgroups, e.g.
					// subgroup sizes 2 and 3 read entries 0–1 and then 2–4.
					int i = 0;
					for (int sp = 0; sp < totalSpCount; sp++) {
						int groupNum = param.getSubGroupSize(sp);
						for (int n = 0; n < groupNum; n++) {
							int groupId = param.getGroupId(i);
							String groupTitle = param.getGroupName(i);
							String strKey = BaseChatObject.makeHashKey(1, groupId);
							GroupItem2 item = (GroupItem2) getOrCreateItem(strKey);
							item.setTitle(groupTitle);
							groupMap.append(strKey, item);
							++i;
						}
					}
					break;
				}
				refreshAllViews();
			}
		});

		// Fills in details of items already in viewCache; keys not yet cached are skipped, and any
		// found key, whatever its type, marks a change.
		context.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ItemListMessage param = ItemListMessage.fromBundle(msg.getData());

				int dataCount = param.getCount();
				boolean itemChanged = false;
				for (int i = 0; i < dataCount; i++) {
					ImageViewData item = viewCache.get(param.getText(i));
					if (item == null)
						continue;
					switch (item.getType()) {
					case 0:
						UserItem memberItem = (UserItem) item;
						memberItem.setTitle(param.getTitle(i));
						memberItem.setDigitId(param.getDigitId(i));
						memberItem.setFilePath(param.getThumbnail(i));
						memberItem.setThumbPath(param.getAuthor(i));
						memberItem.setFileName(param.getDescription(i));
						memberItem.setPaused(true);
						break;

					// Type 100 is the section type whose keys getOrCreateSp builds.
					case 100:
						UserSection spItem = (UserSection) item;
						spItem.setTitle(param.getTitle(i));
						spItem.setPaused(true);
						break;
					}
					setItemText("3/", item.getKey());
					itemChanged = true;
				}
				if (itemChanged) {
					refreshAllViews();
				}
			}
		});

		// Subcommand 19 marks a group: position 0 sets status 3 with owner and title, any other
		// position sets status 2 only. No refresh is sent here.
		context.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				String key;
				int groupId;
				int groupIndex;
				String groupOwner, groupName;
				ContactSortPM param = ContactSortPM.fromBundle(msg.getData());
				switch (param.getSubCMD()) {
				case 19:

					groupId = param.getOption();
					groupIndex = param.getPosition();
					key = BaseChatObject.makeHashKey(1, groupId);
					GroupItem2 groupItem = (GroupItem2) getOrCreateItem(key);
					if (groupIndex == 0) {
						groupOwner = param.getPrefix();
						groupName = param.getSuffix();
						groupItem.setStatus(3);
						groupItem.setOwner(groupOwner);
						groupItem.setTitle(groupName);
					} else
						groupItem.setStatus(2);
					groupItem.setPaused(true);
					break;
				}
			}
		});

		// Subcommand 0 rebuilds memberMap from search results of types 0 and 1. Unseen keys of any
		// type still get an item created in viewCache. checkItem runs for every subcommand.
		context.addMessageHandler(9, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				SearchRequest param = SearchRequest.fromBundle(msg.getData());
				switch (param.getSubCMD()) {
				case 0:
					memberMap.clear();
					int count = param.getResultCount();
					for (int i = 0; i < count; i++) {
						String key = param.getObjHashKeyAt(i);
						BaseJsonItem item = getOrCreateItem(key);
						if (item.getType() == 0 || item.getType() == 1) {
							memberMap.append(key, item);
						}
					}

					// Cards appear here only if filterNameCards ran before these results arrived.
					for (int i = 0; i < filteredNameCards.size(); i++) {
						ContactItem item = filteredNameCards.get(i);
						memberMap.append(item.getKey(), item);
					}
					break;
				}
				checkItem("3/");
			}
		});

		context.addMessageHandler(19, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				AppLinkRequest param = AppLinkRequest.fromBundle(msg.getData());
				switch (param.getSubCMD()) {
				case 9:
					// This local token shadows the field, which is why the field is assigned
					// through CrmContactManager.this below.
					String token = param.getRemark();
					int type = param.getAppType();
					if (type == 20000) {
						Logger2.info("ysz newNameCardCRMSelectTreeView(onBackGroundMsg) : type=" + type + "  token=" + token);
						MainApp app = context.getMainApp();
						// Without enterprise data the token is neither stored nor used.
						if (app.getEnterpriseData() != null) {
							CrmContactManager.this.token = token;
							String filtered = app.getEnterpriseData().getAccount();

							queryNameCardList(context, filtered);
						}
					}
					break;
				}
			}
		});
	}
}
