package com.norraVik.viewData;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class EnterpriseMemberViewData extends ListItemData {

	public EnterpriseMemberViewData(int id) {
		super(id);
	}

	/**
	 * true if the activity reports the feature for getOrder(). For kind 1 it shows the freeze
	 * toast and also returns true. Otherwise false.
	 */
	public boolean checkEnterpriseNotFrozen(BaseActivity activity) {
		if (activity.hasFeature(this.getOrder())) {
			return true;
		}

		if (this.getKind() == 1) {
			activity.showToastRes(R.string.fail_this_enterprise_is_freeze);
			return true;
		}
		return false;
	}

	/**
	 * true, after a toast, only when the group is frozen and the item is not a media type. The
	 * frozen flag is the visible flag the group update (type 1) sets.
	 */
	public boolean checkNorGroupNotFrozen(BaseActivity activity) {
		if (this.isVisible() && !this.isMediaType()) {
			activity.showToastRes(R.string.nornorgroup_is_freezed_not_send_msg);
			return true;
		}
		return false;
	}

}
