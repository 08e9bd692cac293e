/*
 * Shows a ChangeFriendSpView and, on every start, reloads its id list, hash key and choose-only
 * flag from the intent before the base onStart runs. Back switches to the last activity, and
 * release is on from creation.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ChangeFriendSpView;

import java.util.LinkedList;
import java.util.List;

public class ChangeFriendSpActivity extends BaseActivityWithToolBar{

	private ChangeFriendSpView changeFriendSpView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ChangeFriendSpActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
        changeFriendSpView = ChangeFriendSpView.newInstance(this);
        showContentView(changeFriendSpView);
        setTitle(R.string.choose_friend_sp);
	}

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        getHeadMenu().setMenuItem(0, true, R.drawable.btn_menu);
    }

    @Override
	public void onStart() {

		String hashKey = this.getIntent().getStringExtra("sp_hk");
		// Ids come from indexed extras: count 2 reads "hk0" and "hk1", each defaulting to 0, and a
		// missing count gives an empty list.
		List<Integer> spList = new LinkedList<Integer>();
		int length = this.getIntent().getIntExtra("count", 0);
		for (int i = 0; i < length; i++) {
			spList.add(this.getIntent().getIntExtra("hk"+i, 0));
		}
		boolean isFromVerify = this.getIntent().getBooleanExtra("is_from_verify", false);
		changeFriendSpView.setSpIds(spList);
		changeFriendSpView.setHashKey(hashKey);
		changeFriendSpView.setJustChoose(isFromVerify);
		// View state is set before super.onStart, so it is in place when the base start logic
		// runs.
		super.onStart();
	}

	@Override
	protected void initViews() {

	}

	public ChangeFriendSpView getChangeFriendSpView(){
		return changeFriendSpView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void backAndRelease() {
		switchToLastActivity();
	}
}
