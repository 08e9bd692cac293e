/*
 * Runs the network poll loop on a LoopThread. Each pass asks the NodeConnection to poll with the
 * shared NetWorkStateMgr, and protocols given to sendProtocol are registered on that same
 * connector. start resets the state manager's change flag before the thread begins, and when the
 * thread finishes the connector flushes its requests.
 */
package com.norraVik.core;

import com.norraVik.misc.LoopThread;
import com.norraVik.misc.Logger2;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.net.NodeConnection;
import com.norraVik.protocol.ProtocolBase;

public class NetWorkMgrLoop extends LoopThread {
    private static int priority = 33;
    private NetWorkStateMgr stateMgr = null;
    private NodeConnection netConnector = null;

    public NetWorkMgrLoop(NetWorkStateMgr stateMgr, NodeConnection connector) {
        super(false);
        // The static priority value 33 is passed as the loop delay, the same for every instance.
        setLoopDelay(priority);

        this.stateMgr = stateMgr;
        this.netConnector = connector;
    }

    @Override
    public boolean start() {

        Logger2.info("NetWorkMgrLoop,start net mgr thread");

        this.stateMgr.resetStateChanged();

        return super.start();
    }

    @Override
    public boolean stop() {

        boolean canStop = super.stop();

        return canStop;
    }

    @Override
    protected boolean runTask() {
        return this.netConnector.poll(this.stateMgr);
    }

    public NodeConnection getNetConnector(){
        return this.netConnector;
    }

    public void sendProtocol(ProtocolBase protocol) {
        netConnector.registerProtocol(protocol);
    }

    @Override
    protected void onThreadStart() {
    }

    @Override
    protected void onThreadFinish() {
        netConnector.flushRequests();
        Logger2.info("NetWorkMgrLoop,end net mgr thread");
    }
}
