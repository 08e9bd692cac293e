/*
 * A single-field text editor reused for several fields. The "modify_type" extra chooses both the
 * view's page and the toolbar title, and "nick_name" seeds the original value. The head menu holds
 * a save item and is exposed through getHeadMenu. Leaving returns to the previous activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ModifyNickNameView;
import com.norraVik.widget.HeadMenuHelper;

public class ModifyNickNameActivity extends BaseActivityWithToolBar
{
	private ModifyNickNameView nickNameView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        nickNameView = ModifyNickNameView.newInstance(this);
        
        // Without extras these defaults apply: an empty name and type 0, which keeps the nickname
        // title.
        String nickName = "";
        int modifyType = 0;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            nickName = bundle.getString("nick_name");
        	modifyType = bundle.getInt("modify_type");
        }
        
        // A bundle without "nick_name" yields null, which is turned into "" so that the view
        // always gets a string.
        nickNameView.setOriginalName(nickName == null ? "" : nickName);
        nickNameView.createPage(modifyType);
        showContentView(nickNameView);
        
        int titleId = R.string.nick_name;
		// For example, types 2 and 3 both give the department name title, while 0 or any unlisted
		// type keeps the nickname title.
		switch (modifyType)
		{ 
		case 1:
			titleId = R.string.staff_name;
			break;
		case 2:
		case 3:
			titleId = R.string.depart_name;
			break;
		case 4:
			titleId = R.string.modify_work_tell;
			break;
		case 5:
			titleId = R.string.modify_work_email;
			break;
		}
        setTitle(titleId);
    }

	@Override
	protected void onStart()
	{
		super.onStart();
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
		switchToLastActivity();
		onBackPressed();
	}
	
	@Override
	protected boolean onMenuKey()
	{
		return true;
	}

	@Override
	public HeadMenuHelper getHeadMenu()
	{	
		return headMenu;
	}
}
