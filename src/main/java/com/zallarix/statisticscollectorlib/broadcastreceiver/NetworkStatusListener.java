/*
 * Callback through which a receiver reports a newly read network type value to whoever tracks the
 * current network state.
 */
package com.zallarix.statisticscollectorlib.broadcastreceiver;

public interface NetworkStatusListener {
    public void onNetworkStatusChange(int netStatus);
}
