/*
 * Shows a SearchResultChatView titled with the keyword of the app-wide chat search result.
 * Confirm, also reached through back, marks the activity for release and opens the chat for that
 * result's hash key and keyword. Unlike its sibling screens, it does not call onBackPressed
 * afterward.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SearchResultChatView;

public class SearchResultChatActivity extends BaseActivityWithToolBar{
	private SearchResultChatView chatView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(SearchResultChatActivity.class);
		super.onCreate(savedInstanceState);
		
		chatView = SearchResultChatView.newInstance(this);
		// The activity is released on switch-out only after onConfirm sets this to true.
		setReleaseOnSwitchOut(false);
		attachView(chatView);

		setToolbarTitle(getMainApp().getChatSearchResult().getKeyword());
	}
	
	@Override
	public boolean isRightButtonVisible() {
		return false;
	}

	@Override
	public void onRightButtonClicked() {
	}

	@Override
	protected void onPrepare() {
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	protected boolean handleBackKey() {
		onConfirm();
		return true;
	}
	
	@Override
	public void onConfirm(){
		setReleaseOnSwitchOut(true);
		ActivityNavigator.toChatActivity(this, getMainApp().getChatSearchResult().getHashKey(), getMainApp().getChatSearchResult().getKeyword());
	}
}
