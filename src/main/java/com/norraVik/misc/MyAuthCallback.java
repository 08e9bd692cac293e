/*
 * Forwards fingerprint authentication callbacks to a Handler as messages, so they are handled on
 * that handler's thread. Message 0 is an error and 1 is help, each carrying its id in arg1, while
 * 2 is success and 3 is a failed attempt. The strings and the result object are not forwarded, and
 * with a null handler each callback only runs the base method.
 */
package com.norraVik.misc;

import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class MyAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
    private Handler handler = null;

    public MyAuthCallback( Handler h) {
        this.handler = h;
    }

    @Override
    public void onAuthenticationError(int errMsgId,  CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        if (this.handler != null) {
            this.handler.obtainMessage(0, errMsgId, 0).sendToTarget();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId,  CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        if (this.handler != null) {
            this.handler.obtainMessage(1, helpMsgId, 0).sendToTarget();
        }
    }

    @Override
    public void onAuthenticationSucceeded( FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        if (this.handler != null) {
            this.handler.obtainMessage(2).sendToTarget();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        if (this.handler != null) {
            this.handler.obtainMessage(3).sendToTarget();
        }
    }
}
