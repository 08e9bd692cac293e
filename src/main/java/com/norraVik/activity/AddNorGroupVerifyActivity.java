/*
 * Shows the request to join a group. onCreate reads the group id, group name and host name from
 * intent extras, passes them to an AddNorGroupVerifyView and shows it under a head menu with send
 * and done items.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.AddNorGroupVerifyView;

public class AddNorGroupVerifyActivity extends BaseActivityWithToolBar{

	
	private AddNorGroupVerifyView verifyView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AddNorGroupVerifyActivity.class);
		super.onCreate(savedInstanceState);
        // Release is on from creation, rather than only in backAndRelease as on most sibling
        // screens.
        setReleaseOnSwitchOut(true);

		Bundle b = getIntent().getExtras();
		// Bundle.getInt yields 0 when group_id is absent, and the two string reads yield null; the
		// extras themselves must exist or b is null.
		int groupId = b.getInt("group_id");
		String groupName = b.getString("group_name");
		String hostName = b.getString("host_name");
        verifyView = AddNorGroupVerifyView.newInstance(this);


		verifyView.setGroupInfo(groupId, groupName, hostName);
        showContentView(verifyView);
        setTitle(R.string.apply_norgroup);
	}

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        // Button 1 shows the send label and button 0 shows the done label. Button 0 starts hidden;
        // the view shows it in place of send once the request is sent.
        headMenu.setMenuItem(1, false, R.string.send);
        headMenu.setMenuItem(0, false, R.string.done);
        headMenu.setItemVisible(0, false);
    }


	
	@Override
	protected void initViews() {
		
	}

	@Override
	public void backAndRelease() {
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}

	@Override
	protected void onBasePause() {
	}

	@Override
	protected void onBaseStop() {

	}
}
