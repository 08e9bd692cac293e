package com.norraVik.viewData;

public class SettingItem extends AttendanceDayMapViewData {
	private String title = "";
	private boolean expanded = false;
	private int displayMode = 2;
	private int sortOrder = -2;
	private int priority = 1;
	private int groupIndex = -1;
	private boolean pinned = false;

	/**
	 * Passes 0 with the index to the superclass.
	 */
	public SettingItem(int index) {
		super(0, index);
	}

    /**
     * The title goes to the superclass only. The title field here stays empty until setTitle3.
     */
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

	public boolean isPinned() {
		return this.pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
}
