/*
 * Shows the info of a normal group whose key arrives in the "detail_hashkey" extra. The head menu
 * sets up an exit item and hides it, and shows a report item. On the back action, if the screen
 * below is the chat, group creation or group manager screen, the chat for this group opens;
 * otherwise the page returns to the previous activity.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.Logger2;
import com.norraVik.view.NorGroupInfoView;

public class NorGroupInfoActivity extends BaseActivityWithToolBar
{
	private NorGroupInfoView infoView = null;
	/**
	 * Starts as "" and stays "" when the extra is missing.
	 */
	private String hashKey = "";
 
	public static String detailHashkeyExtra = "detail_hashkey";
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(NorGroupInfoActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        infoView = NorGroupInfoView.create(this);
        // Must run after infoView is created, because a present key is passed straight to the
        // view.
        getIntentAndSetHashKey();
        showContentView(infoView);
        
        setTitle(R.string.normal_group_info);
    }
    
	@Override
	protected void initViews()
	{
		
	}
            
    /**
     * A null key is logged, and hashKey stays ""
     * with nothing passed to the view.
     */
    private void getIntentAndSetHashKey()
    {
 
        Intent intent = getIntent();
        String hk = intent.getStringExtra(detailHashkeyExtra);
        if(hk == null)
        {
        	Logger2.wtf("debug", "NorGroupInfoActivity(getIntentAndSetHashKey) : hashKey is null");
        }
        else
        {
        	hashKey = hk;
        	infoView.setHashKey(hashKey);
        }
        
      
    }
	
	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}

	@Override
	public void setupHeadMenuButtons()
	{
		// Item 0 is made visible while it is configured and then hidden again, so only item 1,
		// report, shows.
		headMenu.setItemVisible(0, true);
		headMenu.setMenuItem(0, false, R.string.exit_normal_group);
		headMenu.setItemVisible(0, false);
		
		headMenu.setItemVisible(1, true);
		headMenu.setMenuItem(1, false, R.string.report);
	}
	
	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		
		String lastClassName = getMainApp().getActivityTracker().getSecondName();
 
		// For example, with the chat screen below, the chat for hashKey opens and the back press
		// follows; from any other screen only switchToLastActivity runs.
		if(ChatActivity.class.getName().equals(lastClassName)
				|| CreateNormalGroupActivity.class.getName().equals(lastClassName)
				|| NormalGroupManagerActivity.class.getName().equals(lastClassName))
		{
			// If the extra was missing, the key passed here is "".
			ActivitySwitcher.switchToChat(this, this.hashKey, "");
			onBackPressed();
		}
		else
		{
			switchToLastActivity();
		}
	}
	
	@Override
	protected void onBaseStop()
	{
		
	}

    @Override
    public void onDestroy()
    {
    	// The view reference is cleared before super.onDestroy runs.
    	infoView = null;
        super.onDestroy();
    }
}
