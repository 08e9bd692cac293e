/*
 * Shows chat details for the hash key and name passed in the intent, re-reading them on each
 * resume, with a report item in the head menu. Back returns to that chat in forward mode.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ChatDetailView;

public class ChatDetailActivity extends BaseActivityWithToolBar{

	public static String EXTRA_HASH_KEY = "detail_hash_key";
	public static String EXTRA_CHAT_NAME = "chat_name";
	public static String EXTRA_TITLE = "title_str";

	private ChatDetailView chatDetailView = null;

	private String hashKey = null;
	private String chatName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ChatDetailActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);


		chatDetailView = ChatDetailView.create(this);
		registerMessageHandlers();

		showContentView(chatDetailView);
	}

	/**
	 * Runs in onCreate and again before every super.onResume, so the key is passed to the view
	 * again each time the screen resumes.
	 */
	private void registerMessageHandlers() {
		hashKey = this.getIntent().getStringExtra(EXTRA_HASH_KEY);
		chatDetailView.setHashKey(hashKey);
		chatName = this.getIntent().getStringExtra(EXTRA_CHAT_NAME);
		setTitle(R.string.chat_detail);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		registerMessageHandlers();
		super.onResume();
	}

	@Override
	protected void initViews() {
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		headMenu.setMenuItem(0, false, R.string.report);
	}

	@Override
	public void backAndRelease() {
		setReleaseOnSwitchOut(true);
        getMainApp().getChatMsgMgr().setForwardMode(true);
        // Uses the hashKey and chatName read last by registerMessageHandlers; forward mode is set
        // before the switch.
        ActivitySwitcher.switchToChat(this, hashKey, chatName);
		onBackPressed();
	}

	@Override
	protected void onBaseStop() {

	}
}
