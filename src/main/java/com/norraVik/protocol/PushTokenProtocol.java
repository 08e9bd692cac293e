/*
 * Registers or unregisters a push token with the server under command 1290. The static
 * sendPushToken fetches the instance for that command from the protocol handler, stores the flag
 * and token in its fields, then calls send. onSend reads those fields to build the body, so they
 * must be set first. Replies are ignored because onRespond is empty.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * 上传PushToken
 *
 *
 */
public class PushTokenProtocol extends ProtocolBase {

    /**
     * Both fields stay on this instance between calls, and each sendPushToken overwrites them.
     */
    private String token = null;
    private boolean openPush = false;

    public PushTokenProtocol(CoService service) {
        super(1290, service);
    }

    /**
     * 上传或注销 Push Token
     *
     * @param openPush
     *            设为true上传Push Token,false 注销
     */
    public static void sendPushToken(CoService coService, boolean openPush, String token) {
        PushTokenProtocol ccProtocol = (PushTokenProtocol) coService
                .getProtocolHandler().getCCProtocol(1290);

        ccProtocol.setOpenPush(openPush);
        ccProtocol.setToken(token);
        Logger2.info("debugTest", "NSModAndroidToken, sendNSDefaultToken; openPush=" + openPush
                + ", token=" + token);

        ccProtocol.send();
    }

    private void setToken(String token) {
        this.token = token;
    }

    private void setOpenPush(boolean openPush) {
        this.openPush = openPush;
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {

        String sendingToken = null;

        // When unregistering, sendingToken stays null, so the stored token is not sent and
        // writeGbkString receives null.
        if (this.openPush) {
            sendingToken = this.token;
            if (sendingToken == null) {
                Logger2.error("can not register token!!!!!!!!!!");
                // A register request without a token makes onSend report false, and no token
                // string is written.
                return false;
            }
            else
            {
                Logger2.info("register token "+sendingToken);
            }

        } else {
            Logger2.info("unregister token");
        }

        writeBuffer.writeGbkString(sendingToken);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {

    }

}
