package com.norraVik.viewData;

/**
 * A contact offered when creating a discussion group or adding members to one. Members already in
 * the group are disabled and cannot be picked.
 */
public class MemberItemData {
	private String hashKey = "";
	private boolean disabled = false;
	private boolean selected = false;

	public MemberItemData(String hashKey, boolean disabled) {
		this.hashKey = hashKey;
		this.disabled = disabled;
	}

	public String getHashKey() {
		return hashKey;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
