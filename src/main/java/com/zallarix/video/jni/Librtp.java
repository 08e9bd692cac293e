package com.zallarix.video.jni;

/**
 * RTP session of the dymediasdk native library: one UDP session sending to the server and one
 * receiving from it.
 */
public class Librtp {

    static {
        System.loadLibrary("dymediasdk");
    }

    /**
     * Returns 1 when the send session is ready.
     */
    public native int initSendSession(String ip, int port);

    public native int initRecevieSession(String ip, int port);

    /**
     * Sends length bytes as RTP packets; a negative result is an error.
     */
    public native int sendPacket(byte[] data, int length);

    /**
     * Copies the next received packet into buffer and returns its length, 0 when none waits.
     */
    public native int getPacket(byte[] buffer);

    /**
     * Sends a packet that opens the path through NAT to the server.
     */
    public native int sendActivatePacket(byte[] data, int length);

    public native void close();
}
