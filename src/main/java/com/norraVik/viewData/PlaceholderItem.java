/*
 * List item built with 104 as the first superclass argument and the given count.
 */
package com.norraVik.viewData;

public class PlaceholderItem extends CursorListViewData<ListItemData2> {

	public PlaceholderItem(int count) {
		super(104, count);
	}
}
