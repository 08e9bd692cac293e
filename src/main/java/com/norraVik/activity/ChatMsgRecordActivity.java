/*
 * Shows chat message records, located by a fingerprint and a hash key from the intent. onCreate
 * creates the ChatMsgRecordView, applies those extras, shows the view and then reports the
 * activity ready; menu items go to the base handler. Leaving clears the manager's pending view
 * data and default chat data and sends sub-command 58, and stop halts the session object manager.
 */
package com.norraVik.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.view.ChatMsgRecordView;

public class ChatMsgRecordActivity extends BaseActivityWithToolBar {
    private ChatMsgRecordView recordView = null;
    /**
     * Guards the observer registration made in onBasePause.
     */
    private boolean observerRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ChatMsgRecordActivity.class);
        super.onCreate(savedInstanceState);
        this.recordView = ChatMsgRecordView.newInstance(this);
        setReleaseOnSwitchOut(false);

        // The locate extras are applied before the view is shown; either one may be null when
        // absent.
        applyLocateIntent();

        this.showContentView(this.recordView);
        this.notifyActivityReady();
    }

    public ChatMsgRecordView getChatMsgRecordView() {
        return recordView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.handleMenuItem(item);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        // Back leaves unless the multi-select menu is showing. Then it only hides the menu and
        // stays.
        if(this.recordView != null && this.recordView.isMultiMenuShown()) {
            this.recordView.hideMultiMenu();
        } else {
            setReleaseOnSwitchOut(true);
            switchToLastActivity();
            this.onBackPressed();
            ChatMsgManager chatMsgMgr = this.getMainApp().getChatMsgMgr();
            // Each cached set is cleared before its reference is dropped, and either may already
            // be null.
            if (chatMsgMgr.getPendingViewDataSet() != null) {
                chatMsgMgr.getPendingViewDataSet().clear();
                chatMsgMgr.setPendingViewDataSet(null);
            }
            if (chatMsgMgr.getDefaultChatData() != null) {
                chatMsgMgr.getDefaultChatData().clearAll();
                chatMsgMgr.setDefaultChatData(null);
            }

            // Sent on leaving, after both caches are dropped.
            sendMessage(ProcessMsgPacket.ofSubCmd(58));
        }
    }

    @Override
    protected void onBasePause() {
        super.onBasePause();
        if (this.recordView != null && !this.observerRegistered) {
            // The observer is registered once, on the first pause, after the base pause work has run.
            this.recordView.registerObserver();
            this.observerRegistered = true;
        }
    }

    @Override
    protected void onBaseStop() {
        this.getMainApp().getSessionObjectMgr().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared after the base destroy runs; backAndRelease and onBasePause both null-check it.
        this.recordView = null;
    }

    private void applyLocateIntent(){
        this.recordView.setFingerPrint(this.getIntent().getStringExtra("locate_msg_fingerprint"));
        this.recordView.setChatTarget(this.getIntent().getStringExtra("locate_hash_key"));
    }
}
