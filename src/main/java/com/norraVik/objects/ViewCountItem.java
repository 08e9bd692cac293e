/*
 * Avatar view data that also carries a badge count and a total count, each stored and read as
 * given.
 */
package com.norraVik.objects;

import com.norraVik.viewData.AvatarViewData;

public class ViewCountItem extends AvatarViewData {
	private int badgeCount;
	private int totalCount;

	public ViewCountItem(int id) {
		// Passes 0 as the first argument of AvatarViewData.
		super(0, id);
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int l_badgeCount) {
		badgeCount = l_badgeCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int l_totalCount) {
		totalCount = l_totalCount;
	}
}
