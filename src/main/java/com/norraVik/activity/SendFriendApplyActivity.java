/*
 * Shows the friend-request screen with a check button in the head menu. Each onResume copies three
 * string extras from the launching intent into the view before the base resume runs.
 * backAndRelease enables release, switches to the last activity and also performs a normal back
 * press.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SendFriendApplyView;

public class SendFriendApplyActivity extends BaseActivityWithToolBar {
    /**
     * The key constants are public, so launching code can fill the intent with the same names this
     * activity reads.
     */
    public static String hashKeyExtra = "hashkey";
    /**
     * The value under this key is handed to the view's setRemark, not to a hash-key setter.
     */
    public static String spHashKeyExtra = "sp_hashkey";
    public static String spNameExtra = "sp_name";

    private SendFriendApplyView sendView = null;

    @Override
    protected void initViews() {

    }

    @Override public void onCreate(Bundle savedInstanceState){
        this.isActivityOf(SendFriendApplyActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.sendView = SendFriendApplyView.create(this);
        this.showContentView(this.sendView);
        this.setTitle(R.string.send_friend_apply);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        // Slot 0 gets the check icon and is enabled at once, so the button is usable before any
        // field is filled.
        headMenu.setMenuItem(0,true,R.drawable.ic_check);
        headMenu.setItemEnabled(0,true);
    }

    @Override
    public void  onResume(){
        // Extras are read on every resume rather than once in onCreate, so the view is refilled
        // each time the screen comes back to the front. An absent extra arrives as null and is
        // passed to its setter unchanged.
        String  toHK = getIntent().getStringExtra(hashKeyExtra);
        String spHK = getIntent().getStringExtra(spHashKeyExtra);
        String spName = getIntent().getStringExtra(spNameExtra);
        this.sendView.setTargetId(toHK);
        this.sendView.setRemark(spHK);
        this.sendView.setContactName(spName);
        super.onResume();
    }

    @Override
    public void backAndRelease(){
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
        this.onBackPressed();
    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop() {

    }

}
