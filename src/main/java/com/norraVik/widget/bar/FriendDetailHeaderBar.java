/*
 * Uses the shared page header as is; showOnlineState has an empty body.
 */
package com.norraVik.widget.bar;

import android.view.View;

public class FriendDetailHeaderBar extends PageHeaderBar {
	public FriendDetailHeaderBar(View _parent) {
		super(_parent);
	}
	
	public void showOnlineState(boolean _isShow){
	}
	
	
}
