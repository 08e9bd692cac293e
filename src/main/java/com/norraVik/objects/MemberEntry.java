/*
 * Holds one app's counters and display fields for an owner, with the app profile fetched from the
 * object manager at construction. The unread total reported to the service is base plus bonus
 * count. sendUpdate pushes this single entry with the fields that ItemCollection.sendToService
 * writes per row, but takes the sort type from the owner's collection through the object manager.
 */
package com.norraVik.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.AppListMessage;

public class MemberEntry {
	private int ownerId;
	private AppObject profile;

	/**
	 * Only grows, through raiseMaxScore.
	 */
	private int maxScore = 0;
	private int baseCount = 0;
	private int bonusCount = 0;
	private int extraCount = 0;
	/**
	 * 1 once a message for the app has arrived unmarked (see ReceiveChatMsgHandler.handleAppMsg).
	 */
	private int newFlag = 0;

	/**
	 * -1 until set; ItemCollection.sortItems orders entries by this value.
	 */
	private int position = -1;
	private int index = -1;
	private int state = 1;
	private int sortKey = -1;

	private String imageUrl = "";
	private String imagePathValue = null;

	public MemberEntry(int ownerId, int l_appId) {
		this.ownerId = ownerId;
		profile = CoService.getInstance().getObjectManager().getMisc(l_appId);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int l_index) {
		index = l_index;
	}

	public void raiseMaxScore(int l_score) {
		if (l_score > maxScore) {
			maxScore = l_score;
		}
	}

	public void setNewFlag(int l_newFlag) {
		newFlag = l_newFlag;
	}

	public void setPosition(int l_position) {
		position = l_position;
	}

	public int getPosition() {
		return position;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setBonusCount(int l_bonus) {
		bonusCount = l_bonus;
	}

	public int getBonusCount() {
		return bonusCount;
	}

	public void setExtraCount(int l_count) {
		extraCount = l_count;
	}

	public int getExtraCount() {
		return extraCount;
	}

	@NonNull
	public AppObject getProfile() {
		return profile;
	}

	public int getTotalCount() {
		return baseCount + bonusCount;
	}

	public int getBaseCount() {
		return baseCount;
	}

	public void setBaseCount(int l_count) {
		baseCount = l_count;
	}

	public void addBaseCount(int l_count) {
		baseCount += l_count;
		// Clamped at zero: a base of 3 plus -5 leaves 0.
		if (baseCount < 0) {
			baseCount = 0;
		}
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int l_sortKey) {
		sortKey = l_sortKey;
	}

	public void setImageUrlFromBytes(byte[] l_data) {
		// Null or empty data sets the URL to null. Non-empty data needs at least two bytes; bytes
		// {5, 7} give "4/007.jpg".
		if (l_data == null || l_data.length == 0) {
			imageUrl = null;
		} else {
			imageUrl = (l_data[0] - 1) + "/" + String.format("%03d", l_data[1]) + ".jpg";
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImagePath() {
		return imagePathValue;
	}

	public void setImagePath(String l_path) {
		if (TextUtils.isEmpty(l_path)) {
			// Null or empty is stored as "", so after any call getImagePath is non-null; before
			// the first call it returns null.
			imagePathValue = "";
		} else {
			imagePathValue = l_path;
			imagePathValue.lastIndexOf('/');
		}
	}

	public void setState(int l_state) {
		state = l_state;
	}

	public int getState() {
		return state;
	}

	/**
	 * Sends this entry's state as a single-item app list update.
	 */
	public void sendUpdate() {
		// Subcommand 12 carries one row at index 0.
		AppListMessage packet = AppListMessage.createWithSubCmd(12);
		packet.setEnterpriseId(0, ownerId);

		packet.setAppType(0, profile.getId());
		packet.setAppShow(0, extraCount == 1);
		packet.setAppOrder(0, position);
		packet.setGid(0, index);
		packet.setAppName(0, profile.getDraftText());
		packet.setNotReadNum(0, this.getTotalCount());
		packet.setSendId(0, sortKey);

		packet.setImageIco(0, profile.getIconKey());
		packet.setSelfIconUrl(0, profile.getIconPath());
		packet.setSendDefaultHead(0, imageUrl);
		packet.setSendSelfHead(0, imagePathValue);

		CCObjectManager objMgr = CoService.getInstance().getObjectManager();
		// The sort type comes from the owner's collection as held by the object manager, not from
		// this entry.
		packet.setDynamicId(0, objMgr.getBgB().getOaItem(ownerId).getSortType());
		packet.setAppIndexInOffice(0, profile.getRank());

		CoService.getInstance().sendProcessMessageImmediate(packet);
	}
}
