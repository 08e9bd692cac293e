/*
 * Forwards network broadcasts to a listener: on each broadcast it ignores the intent's contents
 * and passes on the network type freshly read from NetworkTypeHelper.
 */
package com.zallarix.statisticscollectorlib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.statisticscollectorlib.util.NetworkTypeHelper;

/**
 * Description:网络状态变化的广播接收器用于收集网络状态变化
 */

public class NetworkStatusReceiver extends BroadcastReceiver {
    private NetworkStatusListener listener = null;

    /**
     * The listener must be non-null, because onReceive calls it without a check.
     */
    public NetworkStatusReceiver(NetworkStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int netType = NetworkTypeHelper.getInstance(context).getNetworkType();
        listener.onNetworkStatusChange(netType);
    }
}
