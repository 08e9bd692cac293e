package com.norraVik.protocol;

import android.os.SystemClock;

import com.norraVik.core.CoService;
import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * Subclasses pack the body in onSend and parse replies in onRespond. Each send runs beforeSend,
 * then onSend, then afterSend.
 */
public abstract class ProtocolBase {
    static final int RESPOND_SUCCESS = 0;
    private static final long SLEEP = 33L;

    protected CoService m_service = null;
    CCProtocolHandler mProtocolHandler = null;

    private volatile boolean mCheckCallRespond = false;
    private volatile int mSendSeq = 0;
    private int mCmdID = -1;
    private int mSendTimeOut = 0;
    private MessageDispatcher mTimeOutHandle = null;

    protected ProtocolBase(int cmdID, CoService service) {
        mCmdID = cmdID;
        m_service = service;
    }

    public int getCmdID() {
        return mCmdID;
    }

    public void setCCProtocolHandler(CCProtocolHandler mgr) {
        mProtocolHandler = mgr;
    }

    public CCProtocolHandler getCCProtocolHandler() {
        return mProtocolHandler;
    }

    public void setTimeOut(int timeOut) {
        mSendTimeOut = timeOut;
    }

    // 发送消息前处理
    WriteBuffer beforeSend(int sub_cmd) {
        WriteBuffer buff = new WriteBuffer();
        buff.beginPacket(mCmdID, m_service.getMsgKeyHolder().userId, sub_cmd);
        return buff;
    }

    // 发送消息
    void afterSend(WriteBuffer buff) {
        buff.finalizePacket();
        // Reset on every send. onHandle sets it when a reply for this command arrives, and that
        // cancels the pending timeout.
        mCheckCallRespond = false;
        final int seq = ++mSendSeq;
        mProtocolHandler.request(buff);
        if (mSendTimeOut > 0) {
            if (mTimeOutHandle == null) {
                mTimeOutHandle = new MessageDispatcher();
                mTimeOutHandle.registerCallback(new IntIntObjectListener() {
                    @Override
                    public void onEvent(int type, int code, Object obj) {
                        if (!mCheckCallRespond) {
                            onRespondTimeOut();
                        }
                    }
                });
            }
            // The flag is checked twice: after the sleep on this thread and again when the
            // dispatcher delivers. A reply landing between the two still suppresses
            // onRespondTimeOut.
            new Thread() {
                @Override
                public void run() {
                    SystemClock.sleep(mSendTimeOut);
                    if (!mCheckCallRespond && seq == mSendSeq) {
                        mTimeOutHandle.sendEmpty();
                    }
                }
            }.start();
        }
    }

    public boolean send() {
        return this.sendWithIdentity(0);
    }

    // 消息封装
    protected abstract boolean onSend(WriteBuffer out);

    boolean sendWithIdentity(int sub_cmd) {
        boolean ret = true;
        WriteBuffer buff = null;

        try {
            buff = beforeSend(sub_cmd);
        } catch (NoClassDefFoundError | ExceptionInInitializerError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = false;
        }

        // A null buffer is handled like a failed class load. The service shuts down and nothing is
        // sent.
        if (!ret || buff == null) {
            m_service.shutdownService(6);
            ret = false;
        }

        if (ret) {
            // If onSend returns false, afterSend is skipped, so no packet is requested and no
            // timer starts.
            ret = onSend(buff);
            if (ret) {
                afterSend(buff);
            }
        }

        return ret;
    }

    // 接受消息
    public void onHandle(int module_id, ReadBuffer buff) {
        // The newer handler runs first. The deprecated one runs only when onRespond(int,
        // ReadBuffer) returns false.
        if (!onRespond(module_id, buff)) {
            onRespond(buff);
        }

        mCheckCallRespond = true;
    }

    // 在登录线程中循环处理协议包，直到收到回复或超时；收到回复时返回 false
    boolean WaitForReply(long TimeOut) {
        long cur_mils, max_waiting, using_time;
        cur_mils = System.currentTimeMillis();
        max_waiting = TimeOut;
        using_time = 0;
        boolean ret = true;
        mProtocolHandler.setIsProcessInLoginThread(true);
        while (using_time < max_waiting
                && mProtocolHandler.isProcessInLoginThread()
                && !mCheckCallRespond) {
            boolean bRespondCalled = mProtocolHandler.handlePackProtocol();
            long CurTime = System.currentTimeMillis();
            using_time = CurTime - cur_mils;
            // If the wall clock moved backwards, the window restarts with half of TimeOut left.
            // For TimeOut 10000, about 5000 ms remain.
            if (using_time < 0) {
                cur_mils = System.currentTimeMillis() - max_waiting / 2;
            }
            // Sleeps 33 ms only when no packet was handled, so a busy queue drains without delay.
            if (!bRespondCalled) {
                SystemClock.sleep(SLEEP);
            }
        }
        mProtocolHandler.setIsProcessInLoginThread(false);
        // Returns true on timeout or when the login-thread flag was cleared elsewhere. Returns
        // false once a reply was handled.
        if (mCheckCallRespond) {
            ret = false;
        }
        return ret;
    }

    protected boolean onRespond(int sub_cmd, ReadBuffer buff) {
        return false;
    }

    @Deprecated
    public void onRespond(ReadBuffer buff) {
    }

    private void onRespondTimeOut() {
    }
}
