/*
 * Declares a runnable network link that connects to a host and port, with optional retries. It
 * sends raw bytes or encoded video packets and hands received frames to a callback.
 */
package com.zallarix.video.api;

import com.zallarix.video.frame.ReceiveFrame;

public interface Transport extends Runnable {

    void start();

    void setCallback(TransportCallback callback);

    int send(byte[] data, int len);

    int sendPacket(byte[] audioFrame, int dataSize, boolean keyFrame, int w, int h);

    void connect(String host, int port);

    void connectWithRetry(final String host, final int port, final int retryCount);

    boolean isConnected();

    void disconnect();

    interface TransportCallback {

        void onFrameReceived(ReceiveFrame frame);
    }
}
