/*
 * Cursor list view data for StateItem rows of one group, built with fixed code 102 and the group
 * id.
 */
package com.norraVik.viewData;

public class GroupListItem extends CursorListViewData<StateItem>{

	public GroupListItem(int groupId) {
		super(102, groupId);
	}
}
