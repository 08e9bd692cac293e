/*
 * Hosts a voice call screen. When launched with isClickEnter it sends a VoipPM created with 0 and
 * the intent's hash key, then shows an immersive VoipView. Calling starts in onResume and stops in
 * onPause, and both the back button and the back event finish with RESULT_CANCELED.
 */
package com.norraVik.activity.realtimevoice;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.processPM.VoipPM;
import com.norraVik.view.VoipView;

public class VoipActivity extends BaseActivity {

    VoipView voipView = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        recordActivity(VoipActivity.class);
        super.onCreate(savedInstanceState);

        boolean isEnter = getIntent().getBooleanExtra("isClickEnter", false);
        // Replaces the "" field default; getStringExtra returns null when the extra is absent, so
        // getHashKey() can then return null.
        hashKey = getIntent().getStringExtra("hashkey");
        if (isEnter) {
            VoipPM pm = VoipPM.create(0);
            pm.setHashKey(hashKey);
            sendPmMessage(pm);
        }

        setImmersiveMode(true);

        voipView = VoipView.create(this);
        this.addContentView(voipView);
    }

    @Override
    protected void initViews() {

    }


    @Override
    public void onResume() {
        super.onResume();
        voipView.startCalling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        voipView.stopCalling();
    }

    @Override
    public void onBackClicked() {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    protected boolean handleBackEvent() {
        finishWithResult(RESULT_CANCELED);
        return true;
    }

    private String hashKey = "";
    public String getHashKey(){
        return hashKey;
    }
}
