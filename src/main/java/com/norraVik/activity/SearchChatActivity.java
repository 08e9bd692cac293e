/*
 * Searches one chat: the hash_key extra goes to SearchChatView, shown under a search title with no
 * tool bar items. Closing returns through backToPrevious(0).
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SearchChatView;

public class SearchChatActivity extends BaseActivityWithToolBar {
	private SearchChatView searchView;
	private String hashKey = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.registerActivityClass(SearchChatActivity.class);

		// Set before super.onCreate; onClose turns it on just before leaving.
		this.setReleaseOnSwitchOut(false);

		super.onCreate(savedInstanceState);

		searchView = SearchChatView.newView(this);

		// getStringExtra yields null when the extra is absent, and that null is passed on to the
		// view.
		hashKey = this.getIntent().getStringExtra("hash_key");
		searchView.setHashKey(hashKey);

		this.setMainViewWithToolBar(searchView);

		this.setTitle(R.string.search);
	}

	@Override
	public boolean hasToolBarItems() {
		return false;
	}

	@Override
	public void initToolBarItems() {

	}

	@Override
	protected void onPrepare() {

	}

	@Override
	protected boolean handleBackKey() {
		this.onClose();
		return true;
	}

	@Override
	public void onClose() {
		setReleaseOnSwitchOut(true);
		this.backToPrevious(0);
	}

}
