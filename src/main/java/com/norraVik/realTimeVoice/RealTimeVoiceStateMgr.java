/*
 * Tracks one real-time voice session's call state and hash key, and on exit turns the state into a
 * process message sent through the given activity; reset returns both to their starting values.
 */
package com.norraVik.realTimeVoice;

import android.content.Context;

import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.RealTimeVoicePM;

public class RealTimeVoiceStateMgr {
    /**
     * STATE_NOT_DEF is the starting and reset value; only CALL_OUT and CALL_IN count as calling or
     * receiving.
     */
    public final static int STATE_NOT_DEF = -1, STATE_CALL_OUT = 0, STATE_CALL_IN = 1, STATE_SPEAKING = 2;
    private int m_curRTVState = STATE_NOT_DEF;
    private Context m_context = null;
    private String m_hashKey = null;

    public RealTimeVoiceStateMgr(Context _context) {
        m_context = _context;
    }

    public boolean isCallingOrReceiving() {
        if (m_curRTVState == STATE_CALL_OUT || m_curRTVState == STATE_CALL_IN) {
            return true;
        } else {
            return false;
        }
    }

    public void setRTVState(int _state) {
        // Logs only on change; setting the same state twice does nothing.
        if (m_curRTVState != _state) {
            CCLog.d("hhy state = " + _state);
            m_curRTVState = _state;
        }
    }

    public int getRTVState() {
        return m_curRTVState;
    }

    public void setHashKey(String _hashKey) {
        m_hashKey = _hashKey;
    }

    public String getHashKey() {
        return m_hashKey;
    }

    public void notifyBGbeforeExit(BaseActivity _act) {
        // Null means never set; empty means reset ran, so nothing is sent.
        if (m_hashKey == null || m_hashKey.equals("")) {
            CCLog.e("RtvStateMgr notifyBGbeforeExit error : hashkey unexist");
            return;
        }

        // Speaking and outgoing share message code 1, incoming uses 7, and STATE_NOT_DEF sends
        // nothing.
        if (m_curRTVState == STATE_SPEAKING || m_curRTVState == STATE_CALL_OUT) {
            RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(1);
            _pm.setHashKey(m_hashKey);
            _act.sendMessage(_pm);
        } else if (m_curRTVState == STATE_CALL_IN) {
            RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(7);
            _pm.setHashKey(m_hashKey);
            _act.sendMessage(_pm);
        }
    }

    public void reset() {
        m_curRTVState = STATE_NOT_DEF;
        m_hashKey = "";
    }
}
