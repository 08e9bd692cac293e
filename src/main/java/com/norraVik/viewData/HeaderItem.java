/*
 * Header row built with 2 as the first superclass argument and the given index.
 */
package com.norraVik.viewData;

public class HeaderItem extends ListItemData2 {

	public HeaderItem(int index) {
		super(2, index);
	}
}
