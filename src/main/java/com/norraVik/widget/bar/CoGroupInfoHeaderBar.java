/*
 * A page header with no behavior beyond the shared PageHeaderBar.
 */
package com.norraVik.widget.bar;

import android.view.View;

public class CoGroupInfoHeaderBar extends PageHeaderBar{

	public CoGroupInfoHeaderBar(View _parent) {
		super(_parent);
	}
}
