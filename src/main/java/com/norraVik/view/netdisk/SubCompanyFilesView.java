/*
 * Netdisk view that inflates netdisk_sub_company_files_layout and keeps the NetdiskActivity it is
 * attached to, clearing that reference in onDestroyView. onShow and initListeners have empty
 * bodies, so the view only shows its layout.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.view.BaseView;

public class SubCompanyFilesView extends BaseView
{
	private NetdiskActivity activity = null;

	public SubCompanyFilesView()
	{
		super();
		super.setLayoutResId(R.layout.netdisk_sub_company_files_layout);
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Re-attaching the same activity is a no-op; any other activity must be a NetdiskActivity
		// or the cast throws.
		if(this.activity != activity)
		{
			super.attachActivity(activity);
			this.activity = (NetdiskActivity) activity;
		}
	}

	@Override
	public void onShow()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		initListeners();

		return rootView;
	}

	private void initListeners()
	{

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The reference is cleared after the base teardown, so the base class can still use the
		// activity during its own teardown.
		this.activity = null;
	}
}
