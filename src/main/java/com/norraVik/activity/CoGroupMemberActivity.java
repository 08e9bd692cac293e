/*
 * Hosts a CoGroupMemberView for the group keyed by the "hashKey" extra. Its search toolbar shows
 * the search icon and hides the more and confirm items. The key and the "transfer_host" extra
 * (default -1) are pushed to the view in onStart. On confirm or back, view modes 2, 3 and 4 submit
 * in place. Other modes leave, and the destination depends on the key's hash type and the view
 * mode.
 */
package com.norraVik.activity;

import com.norraVik.objects.BaseChatObject;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.GroupKeyUtil;
import com.norraVik.view.CoGroupMemberView;

public class CoGroupMemberActivity extends BaseActivityWithSearchToolbar {
	private CoGroupMemberView memberView = null;
	private String hashKey = "";

	@Override
	protected void onPrepare() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(CoGroupMemberActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		// 选择群成员
		memberView = CoGroupMemberView.newInstance(this);
		attachView(memberView);
		setTitle(R.string.cogroup_member);
	}

	@Override
	public void setupToolbarMenu() {
		toolbarMenu.setItemIcon(0, true, R.drawable.btn_search);
		getMenuBar().setItemVisible(0, true);

		toolbarMenu.setItemIcon(1, true, R.drawable.bar_btn_more);
		getMenuBar().setItemVisible(1, false);

		toolbarMenu.setItemText(2, getStringRes(R.string.confirm));
		getMenuBar().setItemVisible(2, false);
	}

	@Override
	public void onStart() {

		// Read in onStart rather than onCreate, so the view is set from the intent again every
		// time the activity becomes visible.
		hashKey = getIntent().getStringExtra("hashKey");
		memberView.setHashKey(hashKey);
		memberView.setTransferHostType(getIntent().getIntExtra("transfer_host",-1));  // 转让群主
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean handleBackKey() {
		onConfirm();
		return true;
	}

	@Override
	public void onConfirm() {
		Logger2.debug("testGroupManager, CoGroupMemberActivity, view= " + ((memberView == null) ? "null" : memberView.getMode()));
		if ((memberView != null && memberView.getMode() == 2) ||
				memberView.getMode() == 3 || memberView.getMode() == 4
			)
		{
			memberView.submit();
		} else {
			setReleaseOnSwitchOut(true);
			// Hash type 3 is checked before the mode, so a mode 5 view on such a key still goes to
			// the smart group screen instead of calling goBack.
			if(BaseChatObject.parseHashType(hashKey) == 3) {
				ActivityNavigator.toSmartGroupActivity(this, hashKey, 2);
			} else if (memberView != null && memberView.getMode() == 5) {
				goBack(2);
			} else {
				ActivityNavigator.toGroupDetailActivity(this, hashKey, 2);
			}

			onBackPressed();
		}
	}

	@Override
	protected void onForeground() {
	}

	@Override
	protected void onBackground() {
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		memberView = null;
	}
}
