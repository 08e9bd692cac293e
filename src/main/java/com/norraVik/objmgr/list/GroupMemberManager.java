/*
 * Tracks the members of one group for a sectioned list built on IndexedViewManager, which obtains
 * a StateItem per member id and a GroupListItem per section type through the create hooks. groupId
 * holds the current group's hash key and is set through onMemberDelete. The handlers for messages
 * 11 and 2 ignore input until it is set. loadGroupSections fills the sections from a
 * ContactSortPM, and the handlers update member names, search results matched by token and member
 * details, then notify views. Static helpers show dialogs that send remark-change or removal
 * requests.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilters;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.viewData.CursorListViewData;
import com.norraVik.viewData.GroupListItem;
import com.norraVik.viewData.StateItem;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;

public class GroupMemberManager extends IndexedViewManager<StateItem, GroupListItem> {
	private int sortMode = 0;
	/**
	 * A member created with this id gets state 99; changing it later does not alter items that
	 * already exist.
	 */
	private int selectedId = -1;

	private String groupId = "";
	/**
	 * Set by loadGroupSections and by handler 2 when an entry's text equals groupId.
	 */
	private int adminId = -1;
	private int userRank = 0;
	private int hostId = -1;

	/**
	 * Search results are taken only when their search string equals this value.
	 */
	private String token = "";

	/**
	 * Member id to display name, filled by handler 11 subcommand 44.
	 */
	private HashList<Integer, String> memberNameMap = new HashList<>();

	/**
	 * Search results in result order; handler 2 uses these positions to refresh single rows.
	 */
	private HashList<String, StateItem> memberViewMap = new HashList<>();

	@Override
	protected StateItem createItem(int itemIndex) {
		return createMemberViewData(itemIndex);
	}

	@Override
	protected void onItemLoaded(StateItem _item) {
		onMemberViewCreated(_item);
	}

	@Override
	protected GroupListItem createView(int sectionIndex) {
		return createSectionViewData(sectionIndex);
	}

	public void setSelectedId(int id) {
		this.selectedId = id;
	}

	public int getSelectedId() {
		return this.selectedId;
	}

	public String getGroupId() {
		return this.groupId;
	}

	/**
	 * Only stores the key as the current group; nothing is deleted here.
	 */
	public void onMemberDelete(String itemKey) {
		this.groupId = itemKey;
	}

	public String getMemberName(int memberId) {
		return memberNameMap.get(Integer.valueOf(memberId));
	}

	/**
	 * Ranks 3 and 4 count as admin.
	 */
	public boolean isAdminRole() {
		return (userRank == 4 || userRank == 3);
	}

	public int getHostId() {
		return hostId;
	}

	public HashList<String, StateItem> getMemberViewMap() {
		return memberViewMap;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void registerListeners(final BaseActivity context) {

		context.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ContactSortPM param = ContactSortPM.fromBundle(msg.getData());
				if (TextUtils.isEmpty(groupId)) {
					return;
				}

				int[] typeId = new int[2];
				BaseChatObject.parseHashKeyInto(groupId, typeId);
				switch (param.getSubCMD()) {
				case 44:

					// Accepts only when groupId parses to type 1 and its id equals the message
					// option.
					if (typeId[0] != 1 || typeId[1] != param.getOption()) {
						break;
					}

					// A locked message replaces the names; otherwise the entries are added to the
					// existing ones.
					if (param.getLocked()) {
						memberNameMap.clear();
					}

					final int count = param.getIdCount();
					for (int i = 0; i < count; i++) {
						memberNameMap.append(Integer.valueOf(param.getItemWeight(i)), param.getColumnTitle(i));
					}
					checkItem("1/");
					break;
				}
			}
		});

		context.addMessageHandler(9, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				SearchRequest param = SearchRequest.fromBundle(msg.getData());
				switch (param.getSubCMD()) {
				case 0:
					String htmlString = param.getSearchString();
					int searchType = param.getSearchType();
					// Results are taken only when the token is non-empty and equals the search
					// string. The map is cleared before the type check, so types other than 2 and
					// 3 leave it empty with no notification.
					if (!TextUtils.isEmpty(token) && token.equals(htmlString)) {
						memberViewMap.clear();

						if (searchType != 2 && searchType != 3) {
							break;
						}

						int count = param.getResultCount();
						int[] typeId = new int[2];
						for (int i = 0; i < count; i++) {
							BaseChatObject.parseHashKeyInto(param.getObjHashKeyAt(i), typeId);
							StateItem memberItem = getItem(typeId[1]);
							memberViewMap.append(memberItem.getKey(), memberItem);
						}
						checkItem("2/");
					}
					break;
				}
			}
		});

		context.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ItemListMessage param = ItemListMessage.fromBundle(msg.getData());

				if (TextUtils.isEmpty(groupId)) {
					Logger2.info("debugTest", "GroupMemberSpListFG(ObjectDataPM), groupMemberError");
					return;
				}

				switch (param.getSubCMD()) {
				case 3:
					boolean itemChanged = false;
					int dataCount = param.getCount();
					int key;
					for (int i = 0; i < dataCount; i++) {
						// Each entry carries the member id in getMeasuredHeight and the item type
						// in getMeasureWidth.
						key = param.getMeasuredHeight(i);
						// The admin id is taken from this entry even when no cached item matches
						// it.
						if (groupId.equals(param.getText(i))) {
							adminId = param.getRetryCount(i);
						}

						// Only members already in itemCache, and of the matching type, are
						// updated.
						if (!itemCache.containsKey(key)) {
							continue;
						}

						StateItem item = getItem(key);
						if (item.getType() != param.getMeasureWidth(i)) {
							continue;
						}

						item.setTitle(param.getTitle(i));
						item.setFilePath(param.getThumbnail(i));
						item.setThumbPath(param.getAuthor(i));
						item.setFileName(param.getDescription(i));
						item.setNickname(param.getNickname(i));
						item.setTag(param.getTag(i));
						// Per-day notes are written only when the message's enabled flag is set.
						if (param.isEnabled()) {
							int remarkCount = param.getRowCount(i);
							for (int j = 0; j < remarkCount; j++) {
								item.getOrCreateDayItem(param.getCellValue(i, j)).setNote(param.getCellNote(i, j));
							}
						}

						item.setPaused(true);

						// If the member is also a search result, that row is refreshed by its
						// position.
						int currPos = memberViewMap.indexOfKey(item.getKey());
						if (currPos >= 0) {
							setItemValue("2/", currPos);
						}
						itemChanged = true;
					}

					if (itemChanged) {
						checkItem("1/");
					}
					break;
				}
			}
		});
	}

	protected StateItem createMemberViewData(int userId) {
		// 99 marks the selected member at creation; loadGroupSections later overwrites the state
		// with a section type.
		int state = (selectedId == userId) ? 99 : 0;
		return new StateItem(state, userId);
	}

	protected void onMemberViewCreated(StateItem viewData) {}

	protected GroupListItem createSectionViewData(int sectionType) {
		return new GroupListItem(sectionType);
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}

	public int getSortMode() {
		return sortMode;
	}

	public int getGroupType() {
		return (TextUtils.isEmpty(groupId) ? -1 : BaseChatObject.parseHashType(groupId));
	}

	public int getOwnerId() {
		return adminId;
	}

	public void loadGroupSections(ContactSortPM param, boolean notify) {
		String debugLog = "testSortManager, GroupMemberSpListFG, groupType= " + param.getType() + ", isMemberListGroup= " + param.getHidden() +
				", userRank= " + param.getPriority();
		// only groups with a member list carry sections
		if (!param.getHidden()) {
			Logger2.debug("debugTest", debugLog);
			return;
		}

		// update admin id
		adminId = param.getGroupIndex(0);

		// clear section's data
		clearViews();

		// userRank and hostId change only when the hidden flag is set, since the method returns
		// early otherwise.
		int sectionCount = param.getSectionCount();
		userRank = param.getPriority();
		hostId = param.getRank();
		for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
			// get section's attributes
			int sectionType = param.getSectionOffset(sectionIndex);
			String sectionName = param.getSectionTitle(sectionIndex);
			int[] memberIds = param.getSectionIds(sectionIndex);
			debugLog += (", [" + sectionIndex + "]: type= " + sectionType + ", name= " + sectionName + ", length= " + memberIds.length + ", hostID= " +
					hostId);

			// Sections are keyed by section type. A member listed in two sections ends up with the
			// state of the last one.
			GroupListItem sectionView = getView(sectionType);
			sectionView.setCursor(sectionType);
			sectionView.setTitle(sectionName);

			// set all members to this section
			for (int memberId : memberIds) {
				StateItem item = getItem(memberId);
				item.setState(sectionType);
				sectionView.putItem(memberId, item);
			}

			// set sortHost into HOST section
			if (sectionType == 2) {
				// The host member is put once more, keyed by its item index rather than by the
				// member id.
				for (int memberId : memberIds) {
					StateItem item = getItem(memberId);
					if (item.getIndex() == hostId) {
						sectionView.putItem(item.getIndex(), item);
					}
				}
			}
		}

		if (notify) {
			// Sent only on request, so callers can batch loading before the view reloads.
			setItemFlag("1/", false);
		}
		Logger2.debug("debugTest", debugLog);
	}

	// returns {section index, index in section, position in the flat list}
	public int[] findMemberPosition(String key) {
		int numOfSection = viewMap.size();
		if (numOfSection == -1) {
			return null;
		}

		int sectionPos = 0;
		int globalPos = 0;
		for (int i = 0; i < numOfSection; i++) {
			sectionPos = viewMap.getAt(i).getItemCount();
			globalPos += sectionPos;
			for (int j = 0; j < sectionPos; j++) {
				// Keys are compared with the decimal string of each item's index; a null key never
				// matches, so the method returns null.
				if (key == null || !key.equals("" + viewMap.getAt(i).getItemAt(j).getIndex())) {
					continue;
				}

				// The flat position counts one header row per section plus all earlier items, e.g.
				// section sizes 2 and 3 with a key at section 1, index 0 give 0 + (5 − 3 + 1) + 1
				// = 4, after headers at 0 and 3.
				return new int[]{
						i, j, j + (globalPos - sectionPos + 1) + i
				};
			}
		}
		return null;
	}

	public int getSectionSize(int sectionType) {
		GroupListItem view = getView(sectionType);
		// Returns 0 when no view exists for the type.
		return (view == null ? 0 : view.getItemCount());
	}

	public void onDataReset() {}

	// input dialog for changing a member's remark name in the group
	public static void showRemarkDialog(final BaseActivity activity, final String strKey, final int memberId, final String oldRemark) {
		if (TextUtils.isEmpty(strKey)) {
			return;
		}
		int[] typeId = new int[2];
		BaseChatObject.parseHashKeyInto(strKey, typeId);
		// Only group keys, type 1, get the dialog.
		if (typeId[0] != 1) {
			return;
		}
		// Input is limited to 15 characters.
		new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setMessageRes(R.string.modify_remark_in_group)
				.setInput(R.string.please_input_remark_in_group, oldRemark, TextFilters.maxLengthFilter(15), null)
				.setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {

					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						String remarkName = dialog.getInputText();
						// If back settings are disabled, the click returns false and nothing is
						// sent. An unchanged remark returns true without sending. Otherwise
						// subcommand 41 is sent with the group id, one member id and the new name.
						if (activity.isBackSettingEnabled()) {
							if (remarkName.equals(oldRemark)) {
								return true;
							}
							ContactSortPM param;
							param = ContactSortPM.createType1(41);
							param.setOption(typeId[1]);
							param.setIdCount(1);
							param.setItemWeight(0, memberId);
							param.setColumnTitle(0, remarkName);
							activity.sendMessage(param);
							return true;
						} else {
							return false;
						}

					}


				}).setCancelTextRes(R.string.cancel).show();
	}

	/**
	 * The key is parsed only on confirm; subcommand 17 carries the group id from the key and a
	 * one-element list holding the member id.
	 */
	public static void showRemoveMemberDialog(final BaseActivity activity, final String strKey, final int memberId) {
		new CommonDialog.CommonDialogBuilder(activity).setGravity(1).setMessageRes(R.string.confirm_remove_this_member)
				.setConfirmButton(R.string.remove, new CommonDialog.OnButtonClickListener() {

					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						LinkedList<Integer> idList = new LinkedList<>();
						idList.add(Integer.valueOf(memberId));
						ContactSortPM param;
						param = ContactSortPM.createType1(17);
						int[] typeId = new int[2];
						BaseChatObject.parseHashKeyInto(strKey, typeId);
						param.setOption(typeId[1]);
						param.putIdList(idList);
						activity.sendMessage(param);
						return true;
					}

				}).setCancelTextRes(R.string.cancel).show();
	}
}
