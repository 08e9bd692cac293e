/*
 * Abstract three-item drop-down menu with record, appeals and settings labels and icons, and every
 * item shows an icon. The appeals item at position 1 shows a red hint only when the constructor's
 * flag is true. Subclasses still supply onItemClick.
 */
package com.norraVik.widget.menu.expandmenu;

import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public abstract class MainExpandMenu extends BaseExpandMenu {
	private final static int[] labelIds = new int[]{ R.string.recorded, R.string.appeals_mgr, R.string.settings };
	private final static int[] iconIds = new int[]{ R.drawable.menu_record, R.drawable.menu_appeals, R.drawable.menu_setting };
	private boolean showAppealRedHint = false;

	public MainExpandMenu(BaseActivity activity, boolean showAppealRedHint){
		super(activity);
		this.showAppealRedHint = showAppealRedHint;
	}

	@Override
	public int getItemCount() {
		return MainExpandMenu.labelIds.length;
	}

	@Override
	public boolean hasIcon(int position) {
		return true;
	}

	@Override
	public int getIconRes(int position) {
		return MainExpandMenu.iconIds[position];
	}

	@Override
	public void bindLabel(TextView tv, int position) {
		tv.setText(labelIds[position]);
	}

	@Override
	public boolean hasRedHint(int position) {
		return position == 1 && this.showAppealRedHint;
	}
}
