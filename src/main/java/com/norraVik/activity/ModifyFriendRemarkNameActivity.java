/*
 * Edits the remark name of the friend identified by the "hashkey" extra. The back key routes
 * through backAndRelease, which asks whether to save when the view reports unsaved changes. Saving
 * hands off to the view's submit, and giving up switches back without it. Release on switch-out
 * stays off while editing and is turned on for the back key and in switchToLastActivity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifyFriendRemarkNameView;
import com.norraVik.widget.newDialog.CommonDialog;

public class ModifyFriendRemarkNameActivity extends BaseActivityWithToolBar
{
	private ModifyFriendRemarkNameView remarkNameView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        remarkNameView = ModifyFriendRemarkNameView.create(this);
        showContentView(remarkNameView);
        setTitle(R.string.remark_info);
        
        
        Bundle extras = getIntent().getExtras();
        // Without extras the view gets no friend id, but the page is still shown.
        if(extras != null)
        {
        	String friendHashkey = extras.getString("hashkey");
        	remarkNameView.setFriendId(friendHashkey);
        }
		
    }
	
	@Override
	protected void initViews()
	{
	
	}

	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}

	@Override
	public void setupHeadMenuButtons()
	{
		// The save item here is a text item and is enabled from the start, rather than a menu item
		// set up as in the other editors.
		headMenu.setTextItem(0, getString(R.string.save));
		headMenu.setItemEnabled(0, true);
	}
	
	@Override
	protected boolean handleBackKey()
	{
		// Release is switched on before leaving, so the activity is released once it is switched
		// out.
		setReleaseOnSwitchOut(true);
		backAndRelease();
		return true;
	}
	
	@Override
	public void backAndRelease()
	{
		// With no changes, the user leaves at once and no dialog is shown.
		if(remarkNameView.hasChanges())
		{
			new CommonDialog.CommonDialogBuilder(this)
					.setGravity(2)
					.setMessageRes(R.string.is_save_this_modify)
					.setConfirmButton(R.string.save, new CommonDialog.OnButtonClickListener()
					{
						@Override
						public boolean onButtonClick(CommonDialog dialog)
						{
							remarkNameView.submit();

							return true;
						}
					})
					.setCancelButton(R.string.give_up, new CommonDialog.OnButtonClickListener()
					{
						@Override
						public boolean onButtonClick(CommonDialog dialog)
						{
							switchBack(false);
							return true;
						}
					}).show();
		}
		else
		{
			switchBack(false);
		}
	}
	
	@Override
	public void switchToLastActivity()
	{
		// Every switch back through this method releases the activity, whichever path triggers it.
		setReleaseOnSwitchOut(true);
		super.switchToLastActivity();
	}

}
