/*
 * Shows the friend verification screen without a head menu. On each resume it reads four string
 * extras from the launching intent (hash key, name, digit id and head) and passes them to the
 * view's setDetail in one call, then lets the base resume run. The key constants are private, so
 * launching code must supply the same literal names.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SendFriendVerifyView;

public class SendFriendVerifyActivity extends BaseActivityWithToolBar {

    private static final String TAG = SendFriendVerifyActivity.class.getSimpleName();
    private static String detailHashKeyExtra = "detail_hashkey";
    private static String detailNameExtra = "detail_name";
    private static String detailDigitExtra = "detail_digit";
    private static String detailHeadExtra = "detail_head";
    private SendFriendVerifyView verifyView;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        this.isActivityOf(SendFriendVerifyActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.verifyView = SendFriendVerifyView.create(this);
        this.showContentView(this.verifyView);
        this.setTitle(R.string.relative_verify);
    }

    @Override
    public void onResume() {
        // All four values are read before the single setDetail call, so the view receives a
        // complete set at once. Any extra missing from the intent arrives as null and is passed
        // through unchanged.
        String verifyDetailHK = getIntent().getStringExtra(detailHashKeyExtra);

        String verifyDetailName = getIntent().getStringExtra(detailNameExtra);

        String verifyDetailDigitID = getIntent().getStringExtra(detailDigitExtra);

        String verifyDetailHead = getIntent().getStringExtra(detailHeadExtra);

        this.verifyView.setDetail(verifyDetailHK, verifyDetailName, verifyDetailDigitID, verifyDetailHead);

        super.onResume();
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {

    }

    @Override
    public void backAndRelease(){
        // Release is turned on before switching away, so this screen is discarded once the
        // previous activity takes over.
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }
}
