/*
 * Receiver for the Huawei push agent. The token callback that carries a Bundle turns the token
 * into a device id with suffix "_1" and passes it to ZallarixPushProxy.onBindApplicationSuccess.
 * Every other override calls the base class and logs, keeping the base class's result.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

public class ZallarixHWMessageReceiver extends PushEventReceiver {
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        super.onToken(context, token, bundle);
        CCLog.i("hw receiver , token = " + token + ",belongId = " + bundle.getString("belongId"));
        CCLog.d("SUFFIX", "getRegisteredDeviceInfo: set HW suffix _1");
        BoundApplicationInfo info = new BoundApplicationInfo();
        info.deviceId = token + "_1";
        ZallarixPushProxy.onBindApplicationSuccess(info, context);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] data, Bundle bundle) {
        // new String(data) decodes with the platform default charset, and only for the log.
        CCLog.i("onPushMsg, data1=" + new String(data) + ", bundle=" + bundle.getString("pushMsg"));
        // Returns the base class's answer unchanged.
        return super.onPushMsg(context, data, bundle);
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle bundle) {
        CCLog.i("onEvent, event=" + event.name() + ", " + event.hashCode() + ", " + event + ", bundle=" + bundle.getString("pushMsg"));
        super.onEvent(context, event, bundle);
    }

    @Override
    public void onPushMsg(Context context, byte[] data, String str) {
        CCLog.i("onPushMsg, data2=" + str);
        super.onPushMsg(context, data, str);
    }

    @Override
    public void onPushState(Context context, boolean state) {
        super.onPushState(context, state);
        CCLog.i("onPushState, data=" + state);
    }

    @Override
    public void onToken(Context context, String s) {
        super.onToken(context, s);
        CCLog.i("onToken, data=" + s);
    }

    @Override
    protected void handleIntent(Context context, Intent hwIntent) throws UnsupportedEncodingException {
        // Only delegates to the base class.
        super.handleIntent(context, hwIntent);
    }
}
