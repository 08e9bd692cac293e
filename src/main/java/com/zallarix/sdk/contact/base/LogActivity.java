/*
 * Writes a debug log line through SdkLog for each lifecycle callback, tagged with the running
 * subclass's simple name. The activity bases in this package inherit this logging, so their
 * lifecycle events are traced without extra code.
 */
package com.zallarix.sdk.contact.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zallarix.sdk.contact.util.SdkLog;

public class LogActivity extends AppCompatActivity {

    /**
     * Holds the LogActivity name until onCreate replaces it with the runtime class name, for
     * example "BaseTitleActivity".
     */
    private String tag = LogActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName();
        SdkLog.logDebug(tag, "onCreate()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkLog.logDebug(tag, "onNewIntent()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkLog.logDebug(tag, "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkLog.logDebug(tag, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkLog.logDebug(tag, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkLog.logDebug(tag, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkLog.logDebug(tag, "onStop()");
    }

    @Override
    protected void onDestroy() {
        // Logged after super.onDestroy, so the line marks completed teardown.
        super.onDestroy();
        SdkLog.logDebug(tag, "onDestroy()");
    }
}
