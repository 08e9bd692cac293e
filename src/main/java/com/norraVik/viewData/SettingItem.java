/*
 * Per-contact settings row that adds display, ordering, pin, blacklist, service-account and
 * enterprise values to its superclass data. Most members are plain accessors whose defaults are
 * set in the field declarations. isSelf instead compares this item's index with that of the user
 * data returned by the application singleton.
 */
package com.norraVik.viewData;

import com.norraVik.core.MainApp;

public class SettingItem extends AttendanceDayMapViewData {
	/**
	 * Set through setTitle3 and kept apart from the String given to the superclass constructor.
	 */
	private String title = "";
	private boolean expanded = false;
	/**
	 * Defaults: displayMode 2, sortOrder -2, priority 1 and groupIndex -1; visible starts true,
	 * and the other flags start false or 0.
	 */
	private int displayMode = 2;
	private int sortOrder = -2;
	private int priority = 1;
	private int groupIndex = -1;
	private boolean pinned = false;
	private boolean inBlackList = false;
	private String digitId = "";
	private String description = "";
	private String remark = "";
	private boolean serviceAccount = false;
	private int serviceAccountFlag = 0;
	private int companyId = 0;
	private boolean dirty = false;
	private boolean visible = true;

	/**
	 * The int constructor passes 0 and the index to the superclass; the String constructor
	 * forwards only the title.
	 */
	public SettingItem(int index) {
		super(0, index);
	}

    public SettingItem(String title){
        super(title);
    }

	public void setTitle3(String title) {
		this.title = title;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getGroupIndex() {
		return this.groupIndex;
	}

	public boolean isPinned() {
		return this.pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isInBlackList() {
		return inBlackList;
	}

	public void setInBlackList(boolean inBlackList) {
		this.inBlackList = inBlackList;
	}

	public String getDigitId() {
		return digitId;
	}

	public void setDigitId(String digitId) {
		this.digitId = digitId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Service accounts are the system's own accounts (office assistant and the like).
	 */
	public boolean isSystemAccount() {
		// Reads the serviceAccount field that setServiceAccount writes; the getter and setter
		// names differ.
		return serviceAccount;
	}

	public void setServiceAccount(boolean serviceAccount) {
		this.serviceAccount = serviceAccount;
	}

	public int getServiceAccountFlag() {
		return serviceAccountFlag;
	}

	public void setServiceAccountFlag(int serviceAccountFlag) {
		this.serviceAccountFlag = serviceAccountFlag;
	}

	/**
	 * The enterprise the contact belongs to, or 0 when none is known.
	 */
	public int getCompanyId() {
		return companyId;
	}

	/**
	 * Writes companyId, the value getCompanyId returns.
	 */
	public void setEnterpriseId(int companyId) {
		this.companyId = companyId;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Whether this item is the logged-in user.
	 */
	public boolean isSelf() {
		// Fetches the logged-in user's data from the MainApp singleton on every call and compares
		// indices with ==; a null result gives false.
		UserViewData self = MainApp.getInstance().getEnterpriseData();
		return self != null && self.getIndex() == getIndex();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
