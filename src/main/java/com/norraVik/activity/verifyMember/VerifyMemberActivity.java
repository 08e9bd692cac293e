/*
 * Shows the list of pending applications, either friend requests or requests to join an
 * enterprise, chosen by the byte extra "type" from the launching intent. onCreate stores that type
 * on the app's verify-member manager and sets the title before the view is built, and onDestroy
 * resets the manager afterwards.
 */
package com.norraVik.activity.verifyMember;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.VerifyMemberView;

public class VerifyMemberActivity extends BaseActivityWithToolBar
{
	private byte applyType = 1;// 1:添加好友申请,0:加入企业申请
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(VerifyMemberActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		
	    // Runs before VerifyMemberView.newInstance, so the manager already holds the list type
	    // when the view is created.
	    this.registerMessageHandlers();
	    
	    this.showContentView(VerifyMemberView.newInstance(this));
	   
	}
	
	@Override
	public boolean hasHeadMenu(){
		return false;
	}

	@Override
	public void setupHeadMenuButtons()
	{
		
	}
	
	
	@Override
	protected void initViews()
	{

	}
	
	
	private void registerMessageHandlers()
	{
		// A missing extra reads as 0, which picks the enterprise list; any value other than 0 or 1
		// leaves titleResId at -1.
		this.applyType = this.getIntent().getByteExtra("type", (byte) 0);
		this.getMainApp().getVerifyMemberManager().setListType(applyType);
		//设置标题
		int titleResId = -1;
		switch (this.applyType)
		{
			case 1:
				titleResId = R.string.add_friend_apply;
				break;
			case 0:		
				titleResId = R.string.join_enterprise_apply;
				break;
		}
			this.setTitle(titleResId);
	}
	
	@Override
	public void backAndRelease(){
		setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		this.getMainApp().getVerifyMemberManager().reset();
	}
}
