/*
 * Runs the chat screen around a ChatView and the shared ChatMsgManager. canFinishCreate needs a
 * session key or chat hash key, and updateLoginState loads local data, the saved draft and the
 * listeners. registerMessageHandlers leaves the screen and is reached from back or from a restart
 * without a session. Pause saves and syncs the draft; pause and stop turn the manager's select
 * mode on, while start, resume and destroy turn it off.
 */
package com.norraVik.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.EditSnapshot;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.RecentManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.view.ChatView;

public class ChatActivity extends BaseActivityWithToolBar {
	/**
	 * Set only on the exit path. onBasePause sends it in a flag packet and, when it is true,
	 * resets the pending index to -1.
	 */
	private boolean isExiting = false;
	private boolean isFromMain = false;
	private ChatView chatView = null;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		ChatMsgManager chatMsgMgr = this.getMainApp().getChatMsgMgr();
		String hashKey;
		// With no session key, the chat hash key opens the session under the stored chat name; if
		// that key is empty too, creation stops by returning false.
		if(TextUtils.isEmpty(chatMsgMgr.getSessionKey())) {
			hashKey = chatMsgMgr.getChatHashKey();
			if(TextUtils.isEmpty(hashKey)) {
				Logger2.error("log_debug", " hashKey is null, hashKey = "+hashKey);
				return false;
			}
			chatMsgMgr.setChatObject(hashKey, chatMsgMgr.getChatName());
		}
		chatView = ChatView.create(this);
        setReleaseOnSwitchOut(false);
		showContentView(chatView);
		return true;
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		chatView.refreshHeader();
	}

	public ChatView getChatView() {
		return this.chatView;
	}

	@Override
	protected boolean initScaledDensity() {
		chatView.refreshAdapterState();
		return super.initScaledDensity();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Without a session key or a view, the screen leaves through the exit path; otherwise it
		// only reloads local data.
		if(TextUtils.isEmpty(this.getMainApp().getChatMsgMgr().getSessionKey()) || chatView == null) {
			this.registerMessageHandlers();
		} else {
			this.chatView.initLocalData();
		}
	}

	@Override
	protected boolean updateLoginState() {
		String hashKey = this.getMainApp().getChatMsgMgr().getSessionKey();
		if (TextUtils.isEmpty(hashKey)) {
			Logger2.error("log_debug", " hashKey is null,hashKey = " + hashKey);
			return false;
		}
		chatView.attachActivity(this);

		MainApp mainApp = this.getMainApp();
		ChatMsgManager chatMsgMgr = mainApp.getChatMsgMgr();
		mainApp.addPendingTask(chatMsgMgr.getSessionKey());

		// Forward mode is on during initLocalData only when select mode is still set, and it is
		// always turned off afterwards.
		if (chatMsgMgr.isSelectMode()) {
			chatMsgMgr.setForwardMode(true);

		}
        chatView.initLocalData();

        chatMsgMgr.setForwardMode(false);
        restoreChatObject();
        mainApp.getWebFileListFG().registerCallbacks(this);
        mainApp.getVideoMsgMgr().registerListeners(this);
        mainApp.getActivityTracker().setCurrentName(ChatActivity.class.getName());


        // This local shadows the field. Home is disabled only the first time the extra is true,
        // and the field stays set until the exit path clears it.
        boolean isFromMain = getIntent().getBooleanExtra("IS_FROM_MAIN", false);
        this.chatView.refreshInputPanel();

        if(isFromMain && !this.isFromMain) {
            this.isFromMain = true;
            this.chatView.setHomeEnabled(false);
        }

        chatMsgMgr.setHasScrolledToBottom(false);
        // Outside select mode the view does a full refresh; in select mode the snapshot cache is
        // resumed and the adapter state redrawn instead.
        if(!chatMsgMgr.isSelectMode()) {
            chatView.onRefresh();
        } else {
            chatMsgMgr.resumeSnapCache();
            chatView.refreshAdapterState();
        }

        return true;
	}

	@Override
	protected boolean handleBackKey() {
		ChatMsgManager chatMsgMgr = this.getMainApp().getChatMsgMgr();
		// When the manager is paused, back refreshes the view. Otherwise back first closes an open
		// bottom panel and leaves only when closeBottomPanel returns false. The key is always
		// consumed.
		if(chatMsgMgr != null && chatMsgMgr.isPaused()) {
			chatView.onRefresh();
		} else {
			if(!chatView.closeBottomPanel()) {
				this.registerMessageHandlers();
			}
		}
		return true;
	}
	
	@Override
	protected void initViews() {
		
	}

	public void registerMessageHandlers() {
		this.setReleaseOnSwitchOut(true);
		isExiting = true;

		MainApp mainApp = this.getMainApp();
		// With more than one advert the main screen opens. Otherwise the previously tracked
		// activity decides: none or a non-group screen opens the main screen, while one of the
		// three group screens clears pending tasks and switches back to it.
		if (mainApp.getAdvertCount() > 1) {
			ActivitySwitcher.openMainDefault(this);
		} else {
			String lastActivityClassName = mainApp.getActivityTracker().getSecondName();
			if (lastActivityClassName == null) {
				// 不存在上一个Activity，则回到MainActivity
				ActivitySwitcher.openMainDefault(this);
			} else {
				if (lastActivityClassName.equals(NormalGroupActivity.class.getName())
						|| lastActivityClassName.equals(DisGroupActivity.class.getName())
						|| lastActivityClassName.equals(DepartmentGroupActivity.class.getName())) {
					// 群组or部门组
					mainApp.clearPendingTask();
					this.switchToLastActivity();
				} else {
					ActivitySwitcher.openMainDefault(this);
				}
			}			
		}
		// After navigation, the bottom panel is closed, sub-command 26 is sent and isFromMain is
		// reset, so a later return can disable home again.
		this.onBackPressed();

        if (chatView != null){
            chatView.closeBottomPanel();
        }

        sendMessage(ProcessMsgPacket.ofSubCmd(26));

        isFromMain = false;
	}

	private void isSwitchingOutOfApp() {
		MainApp mainApp = this.getMainApp();
		int time = 0;
		EditSnapshot draftCallback = chatView.getCurrentMsgView();
		ChatMsgManager chatMsgMgr = mainApp.getChatMsgMgr();
		RecentManager syncMgr = mainApp.getSyncMgr();

		// The draft key prefers the session key, then the chat hash key, and nothing happens when
		// both are empty. The snapshot is cached under the session key.
		String hashkey = chatMsgMgr.getSessionKey();
		if(TextUtils.isEmpty(hashkey)) {
			hashkey = chatMsgMgr.getChatHashKey();
		}

		if(!TextUtils.isEmpty(hashkey)) {
			String draft = draftCallback.getLabel();

			chatMsgMgr.putCallback(chatMsgMgr.getSessionKey(), draftCallback);

			// Only a changed draft is synced. An empty draft stores time 0, any other draft the
			// current elapsed seconds, and packet 54 carries the key, both draft texts and that
			// time.
			if(syncMgr.hasDisplayNameChanged(hashkey, draft)) {
				if (TextUtils.isEmpty(draft)) {
					syncMgr.updateItem(hashkey, "", 0, this);
				} else {
					time = TimeUtil.getElapsedSeconds();
					syncMgr.updateItem(hashkey, draft, time, this);
				}

				ProcessMsgPacket synMsgPacket = ProcessMsgPacket.ofSubCmd(54);
				synMsgPacket.setMsgHashkey(hashkey);
				synMsgPacket.setDraftPureText(draftCallback.getLabel());
				synMsgPacket.setDraftOriginalText(draftCallback.getText());
				synMsgPacket.setDraftEditTime(time);
				sendMessage(synMsgPacket);
			}
		}
	}
	
	
	private void restoreChatObject() {
		ChatMsgManager chatMsgMgr = this.getMainApp().getChatMsgMgr();
		EditSnapshot draftCallback = chatMsgMgr.getCallback(chatMsgMgr.getSessionKey());
		chatView.setMsgItem(draftCallback);
		// When no snapshot is cached for the session, sub-command 25 is sent.
		if (draftCallback == null) {
			sendMessage(ProcessMsgPacket.ofSubCmd(25));
		}
	}

	@Override
	protected void onBasePause() {
		// Runs first, so the draft is saved before select mode is set, the exit flag is sent and
		// the view is left.
		this.isSwitchingOutOfApp();
		ChatMsgManager chatMsgMgr = this.getMainApp().getChatMsgMgr();
		chatMsgMgr.setSelectMode(true);
		sendMessage(ProcessMsgPacket.ofFlag(isExiting));
		this.getMainApp().getWebFileListFG().resetOfflineState();
		this.getMainApp().getVideoMsgMgr().resetOfflineState();

		if(isExiting) {
			chatMsgMgr.setPendingIndex(-1);
		}

		this.chatView.onLeave();
		super.onBasePause();
	}

	@Override
	public void onBaseStop() {
		this.getMainApp().getSessionObjectMgr().stop();
        this.getMainApp().getChatMsgMgr().setSelectMode(true);
 		super.onBaseStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.getMainApp().getChatMsgMgr().setSelectMode(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.getMainApp().getChatMsgMgr().setSelectMode(false);
	}

	@Override
	public void onDestroy() {
		this.getMainApp().getChatMsgMgr().setSelectMode(false);
		this.getMainApp().getMiscCache().clearModeListener();
		super.onDestroy();
		chatView = null;
	}

}
