/*
 * Shows an account detail view. On every resume it reads a hash key and a chat name from the
 * intent and gives the hash key to the view. backAndRelease uses both values to open the chat for
 * that key, with forward mode set on the chat message manager.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SpecialAccountDetailView;

public class SpecialAccountDetailActivity extends BaseActivityWithToolBar {

    public static String detailHashKeyExtra = "detail_hash_key";
    public static String chatNameExtra = "chat_name";
    private SpecialAccountDetailView detailView = null;
    /**
     * Both values are kept in fields because backAndRelease needs them after onResume has read
     * them.
     */
    private String hashKey = null;
    private String chatName = null;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        this.isActivityOf(SpecialAccountDetailActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.detailView = SpecialAccountDetailView.create(this);

        this.showContentView(detailView);
        this.setTitle(R.string.remind_detail);
    }

    private void registerMessageHandlers(){

        // Extras are read on each resume, before the base resume. A missing extra gives null,
        // which reaches setAccountId and later switchToChat.
        this.hashKey = getIntent().getStringExtra(detailHashKeyExtra);
        this.detailView.setAccountId(this.hashKey);
        this.chatName = getIntent().getStringExtra(chatNameExtra);
    }
    @Override
    public void onResume (){
        this.registerMessageHandlers();
        super.onResume();
    }
    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {

    }

    @Override
    public void backAndRelease(){
        this.setReleaseOnSwitchOut(true);
        // Forward mode is set before the switch, so it is already on when the chat screen opens.
        this.getMainApp().getChatMsgMgr().setForwardMode(true);
        ActivitySwitcher.switchToChat(this, this.hashKey, this.chatName);
        this.onBackPressed();
    }

    @Override
    protected void onBaseStop() {

    }
}
