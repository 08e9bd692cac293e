/*
 * Shows the main sign-in page for the int "1/" extra (-1 when missing). The head menu holds a
 * sign-record item and a settings icon, which shows only when the application's enterprise data
 * allows sign settings for the view's enterprise. Pauses are forwarded to the view. Leaving clears
 * the member manager's location item before returning to the previous activity.
 */
package com.norraVik.activity.sign;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.sign.SignMainView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.ccenum.BooleanExtended;

public class SignMainActivity extends BaseActivityWithToolBar {

	private SignMainView signMainView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SignMainActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);

		this.signMainView = SignMainView.newInstance(this,
				this.getIntent().getIntExtra("1/", -1));
		this.showContentView(this.signMainView);

		this.setTitle(R.string.sign);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (this.signMainView != null) {
			this.signMainView.onPause();
		}
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		// The location item lives in the shared member manager, so it outlives this activity
		// unless it is cleared here.
		this.getMainApp().getMemberMgr().setLocationItem(null);
		this.switchToLastActivity();
	}
	
	@Override
	public boolean hasHeadMenu() {
		return true;
	}
	
	@Override
	public void setupHeadMenuButtons() {
		this.headMenu.setMenuItem(0, false, R.string.sign_record);
		this.headMenu.setMenuItem(1, true, R.drawable.bar_btn_setting);
		
		UserViewData uvd = this.getMainApp().getEnterpriseData();
		// The icon is visible only when enterprise data exists and the check returns TRUE; any
		// other BooleanExtended value, or no data at all, hides it.
		boolean visible = (uvd != null) && (uvd.getSignSettingAble(this.signMainView.getEnterpriseId()) == BooleanExtended.TRUE);
		this.headMenu.setItemVisible(1, visible);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.signMainView = null;
	}
	
	@Override
	protected void initViews() {
	}
}
