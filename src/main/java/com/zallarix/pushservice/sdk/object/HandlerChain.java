/*
 * Ordered list of push handlers tried one at a time. process resets the cursor to the first
 * handler, and each unsupported handler calls handle again to hand control to the next one. The
 * cursor is shared mutable state, so one chain serves one run at a time.
 */
package com.zallarix.pushservice.sdk.object;

import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.ArrayList;
import java.util.List;

public class HandlerChain {

    private static final String TAG = "PushChain";
    private int mIndex = 0;
    private List<IPushOpt> mHandlers = new ArrayList<>();

    HandlerChain(List<IPushOpt> handlers) {
        if (handlers != null) {
            mHandlers.addAll(handlers);
        }

        final StringBuilder sb = new StringBuilder();
        for (IPushOpt opt: mHandlers) {
            // Each name is prefixed with ", ", so the log reads like "[, huawei, custom]".
            sb.append(", ").append(opt.getName());
        }

        CCLog.i(TAG, "create handler chain, [" + sb.toString() + "]");
    }

    void process(PushParam params) {
        mIndex = 0;
        handle(params);
    }

    void handle(PushParam params) {
        if (mIndex >= mHandlers.size()) {
            CCLog.w(TAG, "no handler to handle push.");
            return;
        }

        final IPushOpt handler = mHandlers.get(mIndex);
        // Advancing before the call means that a nested handle call from this handler picks the
        // next entry.
        mIndex++;
        handler.handle(this, params);
    }


}
