/*
 * Selection screen over avatar entries. The selector object passed under the "data/" extra
 * configures the view and also supplies the page title. This activity is marked for release
 * already in onCreate, so backAndRelease only switches to the last activity.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithSelection;
import com.norraVik.objects.crm.selectChargeMan.SelectChargeManBase;
import com.norraVik.view.crm.CRMSelectChargeManView;
import com.norraVik.viewData.AvatarViewData;

/**
 * The type Crm select charge man activity.
 */
public class CRMSelectChargeManActivity extends BaseActivityWithSelection<AvatarViewData> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(true);
        CRMSelectChargeManView view = CRMSelectChargeManView.create(this);

        // The same selector object feeds the view and then, after attaching, the title resource.
        SelectChargeManBase selectChargeManBase = (SelectChargeManBase) getIntent().getSerializableExtra("data/");
        view.setSelector(selectChargeManBase);
        attachView(view);

        this.setTitle(selectChargeManBase.getTitleRes());
	}

	@Override
	public void initContent() {

	}

    @Override
    protected void initViews() {

    }

	@Override
	public void backAndRelease() {
		CRMSelectChargeManActivity.this.switchToLastActivity();
	}

}
