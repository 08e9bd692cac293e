/*
 * Shows and edits one reminder, chosen by the "mode" and "remind_id" extras. Creation is split in
 * two: canCreate only registers the class, and canFinishCreate returns false when the application
 * has no enterprise data. Otherwise canFinishCreate builds the view, loads the reminder and sets
 * the title. A new intent reloads the reminder, pausing saves the view's state, and back asks the
 * view to confirm the exit.
 */
package com.norraVik.activity.remind;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.view.remind.RemindDetailView;

public class RemindDetailActivity extends BaseActivityWithToolBar {
	private RemindDetailView detailView = null;

	@Override
	protected boolean canCreate(Bundle savedInstanceState) {
		this.isActivityOf(RemindDetailActivity.class);

		return true;
	}

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		if (this.getMainApp().getEnterpriseData() == null) {
			return false;
		}

		// Kept alive while the user edits; backAndRelease turns release on before leaving.
		this.setReleaseOnSwitchOut(false);

		this.detailView = RemindDetailView.create(this);

		// Must run after the view exists, because it does nothing while the view is null.
		this.registerMessageHandlers();
		
		this.showContentView(this.detailView);

		this.setTitle(R.string.remind_detail);

		return true;
	}
	
	@Override
	public boolean hasHeadMenu() {
		return true;
	}
	
	@Override
	public void setupHeadMenuButtons() {
		this.headMenu.setMenuItem(0, false, R.string.done);
		// The view adjusts the Done item set on the line above.
		this.detailView.updateSaveMenu();
	}
	
	private void registerMessageHandlers() {
		if (this.detailView != null) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// A missing key reads as 0 for either value.
				this.detailView.setRemind(bundle.getInt("mode"), bundle.getInt("remind_id"));
			}
		}
	}

	@Override
	protected boolean canHandleIntentFinish(Intent intent) {
		this.registerMessageHandlers();
		// Reloads the reminder when another intent reaches this screen.
		return true;
	}

	@Override
	protected boolean handleBackKey() {
		this.detailView.confirmExit();
		return true;
	}
	
	@Override
	protected void initViews() {
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);

		String topActivityClassName = this.getMainApp().getActivityTracker().getTopName();
		
		Intent intent = this.getMainApp().getActivityTracker().getTopIntent();
		if (intent == null) {
			ActivitySwitcher.openMainDefault(this);
		} else {
			// When the top activity is a chat, the chat is reopened from the chat manager instead
			// of from the stored intent; if no chat object is set, the reminder list opens.
			if (ChatActivity.class.getName().equals(topActivityClassName)) {
				ChatMsgManager cmm = this.getMainApp().getChatMsgMgr();
				if (cmm.hasChatObject() == true) {
					ActivitySwitcher.switchToChat(this, cmm.getChatHashKey(), cmm.getChatName());	
				} else {
					ActivitySwitcher.openRemindMain(this);
				}
			} else {
				this.switchToActivity(intent);
			}
		}

		this.onBackPressed();
	}
	
	@Override
	protected boolean canPause() {
		if (this.detailView != null) {
			// The view is null when creation stopped early, so saving is skipped then.
			this.detailView.saveState();
		}
		return true;
	}
}
