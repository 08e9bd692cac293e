/*
 * Shows one web file in a WebFileView inside a toolbar activity with no visible menu. The file
 * index is read from the "webfileKeyID" extra after the view is built and before it becomes
 * content. Leaving returns to a chat when ChatActivity is on top of the activity tracker, and
 * otherwise simply finishes.
 */
package com.norraVik.activity.webdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.webdisk.WebFileView;

public class WebFileActivity extends BaseActivityWithToolBar {
	private WebFileView webFileView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		isActivityOf(WebFileActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		
		this.webFileView = WebFileView.newInstance(this);
		this.loadWebFileId();
		this.setContentBaseView(this.webFileView);
		
		//设置Actionbar标题
		setTitle(R.string.web_file_view);
	}
	
	@Override
	public boolean isMenuVisible() 
	{
		return false;
	}
	
	@Override
	public void initToolbarMenu() 
	{
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected boolean handleBackKey() 
	{	
		backAndRelease();
		return true;
	}

	@Override
	public void backAndRelease() 
	{
		String topActivity = this.getMainApp().getActivityTracker().getTopName();
		// The back-to-chat flag is set on the web file manager before the chat is reopened with
		// that manager's stored hash key.
		if (topActivity != null && topActivity.equals(ChatActivity.class.getName())) {
			this.getMainApp().getWebFileManager().setBackToChat(true);
			ActivityNavigator.openChatActivity(this, this.getMainApp().getWebFileManager().getChatHashKey(), "");
			this.onBackPressed();
		} else {
			finishWithAnimation(0);
		}
	}

	@Override
	protected void onInit() 
	{

	}
	
	@Override
	protected void onHideView() 
	{
		
	}

	private void loadWebFileId() {
		// A missing extra gives -1, which is passed to setFileIndex unchanged.
		int keyID = this.getIntent().getIntExtra("webfileKeyID", -1);
		this.webFileView.setFileIndex(keyID);
	}
}
