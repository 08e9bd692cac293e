/*
 * Holds the offline-file login state used by OfflineFileMgr: a lazily created session id, a ticket
 * with an expiry on TimeUtil's elapsed-seconds clock, and a status message per terminal.
 * OfflineFileMgr.webdiskLogin treats a stored message as a completed login. Tickets are stored by
 * setTicket and dropped by checkExpired, invalidate or reset. invalidate(true) also sends a
 * short-code query through the service.
 */
package com.norraVik.offlinefile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.PathUtil;
import com.norraVik.misc.TimeUtil;
import com.norraVik.protocol.ShortCodeProtocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Hashtable;

public class OfflineFileLoginInfo {
    private CoService coService = null;
    private String sessionId = null;
    private String ticket = null;
    /**
     * Starts at Integer.MAX_VALUE so checkExpired never clears a ticket before setTicket has set a
     * real expiry.
     */
    private int expireTime = Integer.MAX_VALUE;
    /**
     * Hashtable rejects null keys and values, which is why putMessage needs a non-null message.
     */
    private Hashtable<Integer, String> statusMessages = null;

    public OfflineFileLoginInfo(CoService coService) {
        this.coService = coService;
        this.statusMessages = new Hashtable<>();
    }

    /**
     * Leaves the session id and the expiry time as they are.
     */
    public void reset() {
        this.statusMessages.clear();
        this.ticket = null;
    }

    public void removeMessage(int terminal) {
        this.statusMessages.remove(terminal);
    }

    public void putMessage(@NonNull String msg, int terminal) {
        this.statusMessages.put(terminal, msg);
    }

    public String getMessage(int terminal) {
        return this.statusMessages.get(terminal);
    }

    @NonNull
    public static String getTerminalType(@Terminal int terminal) {
        // Terminals 0, 1 and 2 all map to the same string; any other value gives an empty string.
        String retVal = "";
        switch (terminal) {
            case 0:
                retVal = "android";
                break;
            case 1:
                retVal = "android";
                break;
            case 2:
                retVal = "android";
                break;
        }
        return retVal;
    }

    public boolean hasMessage(int terminal) {
        return this.statusMessages.containsKey(terminal);
    }

    /**
     * expire is relative. With 500 elapsed seconds and expire 300, the ticket is cleared by the
     * first checkExpired at 800 seconds or later.
     */
    public void setTicket(String rawTicket, int expire) {
        this.ticket = rawTicket;
        this.expireTime = TimeUtil.getElapsedSeconds() + expire;
    }

    @Nullable
    String getTicket() {
        return this.ticket;
    }

    @Nullable
    public String getSessionId() {
        if(!TextUtils.isEmpty(this.sessionId)) {
            return this.sessionId;
        }

        // Created once and then reused; reset does not clear it.
        this.sessionId = PathUtil.createSessionId();

        return this.sessionId;
    }

    public void invalidate(boolean requestTicket) {
        this.ticket = null;

        // OfflineFileMgr.webdiskLogin waits one second after this query and then reads the ticket
        // again.
        if(requestTicket) {
            ShortCodeProtocol.sendShortCodeQuery(coService);
        }
    }

    public void checkExpired() {
        boolean expired = TimeUtil.getElapsedSeconds() >= this.expireTime;
        if(expired) {
            this.ticket = null;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface Terminal {}
}
