/*
 * Configuration passed down the push chain: the context, two flags, and the HandlerChain built
 * from the handlers added to the Builder. Handlers run in the order they were added. build appends
 * a CustomPush when none is present, so the chain ends with a handler that is always supported.
 * ZallarixPushClient reads the flags and stores them in shared preferences.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PushParam {

    private Context mContext = null;
    private HandlerChain mChain = null;
    
    private boolean mFlagMixPush = false;
    private boolean mFlagOutTest = false;

    Context getContext() {
        return mContext;
    }

    HandlerChain getChain() {
        return mChain;
    }

    boolean getFlagMixPush() {
        return mFlagMixPush;
    }

    boolean getFlagOutTest() {
        return mFlagOutTest;
    }

    public static class Builder {
        private PushParam mParam = null;
        
        /**
         * Tracks whether a CustomPush is already in the list, so build adds at most one.
         */
        private boolean mHasCustom = false;

        private List<IPushOpt> mHandlers = new ArrayList<>();

        public Builder(@NonNull Context context) {
            mParam = new PushParam();
            mParam.mContext = context;
        }

        public Builder addHuaweiPush(boolean enableNotifyMsg) {
            return addPush(new HuaweiPush(enableNotifyMsg));
        }

        public Builder addXiaomiPush(String appId, String appKey) {
            return addPush(new XiaomiPush(appId, appKey));
        }

        public Builder addMeizuPush(String appId, String appKey) {
            return addPush(new MeizuPush(appId, appKey));
        }

        public Builder addOppoPush(String appKey, String appSecret) {
            // The Oppo handler gets the context now because its support check runs without params.
            return addPush(new OppoPush(mParam.getContext(), appKey, appSecret));
        }

        private Builder addPush(@NonNull IPushOpt opt) {
            mHasCustom |= (opt instanceof CustomPush);
            mHandlers.add(opt);
            return this;
        }

        public Builder setEnablePushMix(boolean enable) {
            mParam.mFlagMixPush = enable;
            return this;
        }

        public Builder setEnableOutTest(boolean enable) {
            mParam.mFlagOutTest = enable;
            return this;
        }

        public PushParam build() {

            // Appended last, it runs only when every earlier handler reports unsupported.
            if (!mHasCustom) {
                mHandlers.add(new CustomPush());
            }

            // HandlerChain copies the list into its own, so later additions to this builder's list
            // do not reach the chain.
            mParam.mChain = new HandlerChain(mHandlers);
            return mParam;
        }
    }
}
