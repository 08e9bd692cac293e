/*
 * Implements the transport on a Librtp session. Outgoing encoded data is wrapped in an SrsAvFrame
 * with a wrapping 16-bit sequence number and a millisecond timestamp, then sent. A receive thread
 * polls getPacket, parses each packet into a ReceiveFrame and hands it to the callback. Sending
 * works only after connectWithRetry reports code 1. After disconnect the session is null, and
 * sends return 0.
 */
package com.zallarix.video;

import com.zallarix.video.api.Transport;
import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.frame.SrsAvFrame;
import com.zallarix.video.jni.Librtp;
import com.zallarix.video.util.LogManager;

public class VideoUdpSocket implements Transport, Runnable {

    private volatile boolean receiving = false;
    private Thread receiveThread;
    private Librtp rtpSession;
    private int userId = 0;
    private int sequence = 0;
    private TransportCallback receiveCallback;
    private boolean sendEnabled = false;

    public VideoUdpSocket() {
        rtpSession = new Librtp();
    }

    @Override
    public void connectWithRetry(String ip, int userId, int port) {
        this.userId = userId;
        int code = rtpSession.initSendSession(ip, port);
        // Only a result code of 1 enables sendPacket; any other code leaves sending off.
        sendEnabled = code == 1;
        LogManager.info("VideoUDPSocket", "initSendSession address:" + ip + " userId:" + userId + " port:" + port + " sendEnabled:" + sendEnabled);
    }

    @Override
    public void connect(String ip, int port) {
        int result = rtpSession.initRecevieSession(ip, port);
        LogManager.info("VideoUDPSocket", "initReceiveSession address:" + ip + " port:" + port + " code:" + result);
    }

    @Override
    public void setCallback(TransportCallback callback) {
        this.receiveCallback = callback;
    }

    @Override
    public int sendPacket(byte[] data, int size, boolean key, int width, int height) {
        // Returns 0 while sending is disabled, the negative Librtp code on failure, or the wrapped
        // frame length on success.
        int state = 0;
        if (sendEnabled && rtpSession != null) {
            //封装成RTP包
            int seq = nextSequence();
            long ts = System.currentTimeMillis();
            SrsAvFrame frame = SrsAvFrame.obtain(width, height);
            frame.fill(data, size, userId, key, width, height, seq, ts);
            state = rtpSession.sendPacket(frame.getBuffer(), frame.getLength());
            if (state < 0) {
                LogManager.warn("VideoUDPSocket", "vrtp send data to server is failed! code:" + state);
            } else {
                state = frame.getLength();
            }
            // The wrapper is reset after each send, whether or not the send succeeded.
            frame.reset();
        }
        return state;
    }

    /**
     * 序列号
     */
    private int nextSequence() {
        int seq = sequence;
        sequence++;
        if (sequence >= 65536) {
            sequence = 0;
        }
        return seq;
    }

    @Override
    public void start() {
        // Every call starts a new receive thread; callers check isConnected first.
        receiving = true;
        receiveThread = new Thread(this);
        receiveThread.start();
    }

    public void stopReceiving() {
        receiving = false;
    }

    @Override
    public boolean isConnected() {
        // Reports the receive-loop flag, not the state of the send session.
        return receiving;
    }

    @Override
    public void run() {
        // Sized for one 1280x720 I420 frame: 1280*720*3/2 = 1,382,400 bytes, reused for every
        // packet.
        byte[] buffer = new byte[1280 * 720 * 3 / 2];
        while (receiving) {
            if (rtpSession != null) {
                int ret = rtpSession.getPacket(buffer);
                if (ret > 0) {
                    ReceiveFrame frame = ReceiveFrame.obtain();
                    frame.parse(buffer, ret, false);
                    if (receiveCallback != null) {
                        receiveCallback.onFrameReceived(frame);
                    } else {
                        // With no callback set, the parsed frame is reset at once instead of being
                        // handed on.
                        frame.reset();
                    }
                } else {
                    try {
                        // When there is no packet, the loop sleeps 20 ms before polling again.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        LogManager.logException("VideoUDPSocket", e);
                    }
                }
            }
        }
        receiving = false;
        LogManager.warn("VideoUDPSocket", "Receive thread is over!");
    }

    @Override
    public int send(byte[] data, int size) {
        return rtpSession != null ? rtpSession.sendActivatePacket(data, size) : 0;
    }

    @Override
    public void disconnect() {
        // Stops the receive loop before closing and dropping the session.
        stopReceiving();
        if (rtpSession != null) {
            rtpSession.close();
            rtpSession = null;
        }
        LogManager.info("VideoUDPSocket", "release");
    }

}
