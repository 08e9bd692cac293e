/*
 * Lists the web files tied to a chat or group identified by the "hash_key" extra, which becomes
 * the view's path. On back the screen opens a detail page chosen from the hash type of that key
 * and the "from_act" extra, then calls onBackPressed. onDestroy resets the app's web-file list
 * state and drops the view.
 */
package com.norraVik.activity.webdisk;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.view.webdisk.WebFileListView;

public class WebFileListActivity extends BaseActivityWithToolBar
{
	private WebFileListView listView = null;
	private String hashKey= null;
	private int fromAct = -1;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		this.isActivityOf(WebFileListActivity.class);
		super.onCreate(saveInstanceState);
		this.setReleaseOnSwitchOut(false);

		this.listView = WebFileListView.newInstance(this);
		this.registerMessageHandlers();

		this.showContentView(this.listView);
		this.setTitle(R.string.webfile_list);
	}

	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}

	@Override
	public void setupHeadMenuButtons()
	{
		this.headMenu.setMenuItem(1, false, R.string.choose);

	}


	@Override
	public void backAndRelease()
	{
		this.setReleaseOnSwitchOut(true);
		// An empty or missing key opens the main screen. Hash type 0 opens the special-account
		// detail when from_act is 1 and the chat detail otherwise; 3 goes to
		// openDepartmentGroupInfo, 1 to openNorGroupInfo, 2 to openDisGroupDetail, and any other
		// type to the main screen.
		if(TextUtils.isEmpty(hashKey)){
			ActivitySwitcher.openMainDefault(this);
		}else{
			if(BaseChatObject.parseHashType(hashKey) == 0){
				if(fromAct==1){
					ActivitySwitcher.openSpecialAccountDetail(this,hashKey,"");
				}else{
					ActivitySwitcher.openChatDetail(this,hashKey,"");
				}
			} else if(BaseChatObject.parseHashType(hashKey) == 3){
				ActivitySwitcher.openDepartmentGroupInfo(this,hashKey);
			} else if(BaseChatObject.parseHashType(hashKey) == 1){
				ActivitySwitcher.openNorGroupInfo(this,hashKey);
			} else if(BaseChatObject.parseHashType(hashKey) == 2){
				ActivitySwitcher.openDisGroupDetail(this,hashKey);
			} else{
				ActivitySwitcher.openMainDefault(this);
			}
		}

		this.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.getMainApp().getWebFileListFG().reset();
		this.listView = null;

	}

	private void registerMessageHandlers()
	{
		this.hashKey  = this.getIntent().getStringExtra("hash_key");
		this.fromAct  = this.getIntent().getIntExtra("from_act",-1);
		this.listView.setPath(this.hashKey);
	}

	@Override
	protected void initViews()
	{

	}

}
