package com.norraVik.viewData;

import com.norraVik.objects.BaseChatObject;

import java.util.ArrayList;

/**
 * One member found by a member search or listed in a group's member list. The hash key gives the
 * user type (0 contact, 99 the login account) and the user's id.
 */
public class SearchItemData {
	private String hashKey = "";
	private String name = "";
	private int userType = 0;
	private int digitId = 0;
	/**
	 * Companies the member belongs to.
	 */
	private ArrayList<Integer> enterpriseIds = new ArrayList<Integer>();
	private int spType = 0;
	private boolean checkable = true;
	private boolean enabled = true;
	private boolean selected = false;

	public SearchItemData(String hashKey, String name) {
		this.hashKey = hashKey;
		this.name = name;
		int[] parts = BaseChatObject.parseHashKey(hashKey);
		if (parts != null) {
			this.userType = parts[0];
			this.digitId = parts[1];
		}
	}

	public String getHashKey() {
		return hashKey;
	}

	public String getName() {
		return name;
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * The member's user id.
	 */
	public int getDigitId() {
		return digitId;
	}

	public ArrayList<Integer> getEnterpriseIds() {
		return enterpriseIds;
	}

	/**
	 * Member type within the group, 0 for a plain member.
	 */
	public int getSpType() {
		return spType;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
