/*
 * Cursor list of UserItem rows keyed by a group id string, with a selected flag that starts false.
 */
package com.norraVik.viewData;

public class UserSection extends CursorListViewData<UserItem> {

	private boolean selected = false;
	public UserSection(String groupId) {
		super(groupId);
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
	
}
