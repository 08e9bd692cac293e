/*
 * Shows the chat image list. Creation resets the image list manager and shows a ChatImageView,
 * initViews registers for the manager's responses, and destroy resets the manager again. Back
 * first leaves choose mode when it is on.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ChatImageView;

public class ChatImageActivity extends BaseActivityWithToolBar {

	/**
	 * Public choose-mode flag; back clears it and restores the choose label.
	 */
	public boolean isChoosing = false;
	private ChatImageView chatImageView = null;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		setReleaseOnSwitchOut(false);
		
		chatImageView = ChatImageView.create(this);

		getMainApp().getChatImageListManager().reset();
		showContentView(chatImageView);
		setTitle(R.string.chat_images);
		return true;
	}
	
	@Override
	protected void initViews() {
		getMainApp().getChatImageListManager().registerResponseListener(this);
	}
	
	@Override
	protected boolean handleBackKey() {
		// In choose mode, back leaves that mode and redraws the list instead of going back; the
		// key is always consumed.
		if(isChoosing) {
			isChoosing = false;
			headMenu.setMenuItem(0, false, R.string.chat_imgage_choose);
			chatImageView.exitChooseMode();
			chatImageView.refreshAdapter();
		} else {
			this.backAndRelease();
		}
		return true;
	}
	

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.getMainApp().getChatMsgMgr().setForwardMode(true);
		switchToLastActivity();		
		this.onBackPressed();
	}


	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		headMenu.setMenuItem(0, false, this.isChoosing ? R.string.cancel : R.string.chat_imgage_choose);
		// Item 0 starts hidden.
		headMenu.setItemVisible(0, false);
	}

	@Override
	public void onDestroy() {
		getMainApp().getChatImageListManager().reset();
		
		headMenu = null;
		
		super.onDestroy();
	}
}
