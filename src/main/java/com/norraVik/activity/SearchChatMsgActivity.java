/*
 * Searches the messages of one chat, given by the intent's "hash_key" extra, optionally narrowed
 * to a member by "member_id". Setup happens in canFinishCreate, which always lets creation finish.
 * Option-menu selections are passed straight to the search view. onDestroy clears the stored state
 * after the base destroy.
 */
package com.norraVik.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SearchChatMsgView;

public class SearchChatMsgActivity extends BaseActivityWithToolBar {
    private String hashKey = null;
    /**
     * Starts at -1 and goes back to -1 in onDestroy.
     */
    private int memberId = -1;
    private SearchChatMsgView searchView = null;

    @Override
    protected boolean canCreate(Bundle savedInstanceState) {
        isActivityOf(SearchChatMsgActivity.class);
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle storedState) {
        setReleaseOnSwitchOut(false);
        this.searchView = SearchChatMsgView.create(this);
        // Extras must exist; getExtras is dereferenced without a check.
        this.hashKey = getIntent().getExtras().getString("hash_key");
        // A missing extra reads as 0, and the check below maps 0 or less to -1; for example, 0
        // becomes -1 and 42 stays 42.
        this.memberId = getIntent().getExtras().getInt("member_id");
        // search() takes the chat hash key and a member id (-1: keyword search, no member filter).
        this.searchView.search(this.hashKey, this.memberId > 0 ? this.memberId : -1);
        showContentView(this.searchView);
        setTitle(R.string.search_chat);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The view's result is returned as is, including for items it does not handle.
        return this.searchView.onOptionsItemSelected(item);
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Fields are reset only after the base destroy has run.
        super.onDestroy();
        this.searchView = null;
        this.hashKey = null;
        this.memberId = -1;
    }
}
