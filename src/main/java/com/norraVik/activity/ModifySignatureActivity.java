/*
 * Shows a signature editor seeded from the "signature" extra, with a save item in the head menu
 * that getHeadMenu exposes. Leaving always opens the my-information screen rather than the
 * previous activity.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifySignatureView;
import com.norraVik.widget.HeadMenuHelper;

public class ModifySignatureActivity extends BaseActivityWithToolBar
{
	private ModifySignatureView signatureView = null;
	private Intent intent = null;
	private Bundle extras = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(ModifySignatureActivity.class);
    	setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        signatureView = ModifySignatureView.create(this);
        
        intent = getIntent();
        extras = intent.getExtras();
		// A missing extras bundle throws here, while a missing key passes null on to the view.
		String Signature = extras.getString("signature");
		
		signatureView.setSignature(Signature);
		
        showContentView(signatureView);
        
        setTitle(R.string.work_signature);
    }

	@Override
	protected void initViews()
	{
		
	}

	@Override
	public HeadMenuHelper getHeadMenu()
	{	
		return headMenu;
	}

	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}
	
	@Override
	public void setupHeadMenuButtons()
	{	
		headMenu.setMenuItem(0, false, R.string.save);
	}
	
	@Override
	protected void onBasePause()
	{
		
	}
	
	@Override
	protected void onBaseStop()
	{
		
	}
	
	@Override
	public void backAndRelease()
	{	
		// Opens the information screen explicitly, whichever screen launched this one, then
		// completes the back press.
		ActivitySwitcher.openMyInformation(this);
		onBackPressed();
	}
	
	@Override
	protected boolean onMenuKey()
	{
		return true;
	}
}
