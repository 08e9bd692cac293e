/*
 * Keeps one TCP connection to a node server and drives it through repeated calls to poll. Each
 * poll sends at most one queued request and sends the periodic heartbeat once login has finished.
 * It then checks request timeouts, watches for a dead link, and reads any available bytes into the
 * ReadBuffer for the protocol handler. connect must succeed before poll does anything, and
 * clearData or disconnect tear the link down and reset the handler, queue and buffer. A network
 * failure only sets netError; the next poll posts message 0 to the dispatcher on the service's
 * main looper. The first data after a connect posts message 1.
 */
package com.norraVik.net;

import com.norraVik.core.CoService;
import com.norraVik.jni.CCJNI;
import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.protocol.HeartbeatProtocol;
import com.norraVik.protocol.ProtocolBase;
import com.norraVik.protocol.ServerTimeProtocol;
import com.norraVik.protocol.TriggerProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class NodeConnection
{
    private CoService       service        = null;
    private ReadBuffer      streamReader   = null;
    private Socket          socket         = null;
    private InputStream     input          = null;
    private OutputStream    output         = null;
    private CCProtocolHandler protocolHandler = null;
    /**
     * Set by connect and cleared by clearData. poll returns false at once while this is false.
     */
    private boolean         connected      = false;
    /**
     * Starts true, so nothing is sent before connect. Any send, read or liveness failure sets it,
     * and only connect clears it.
     */
    private boolean         netError       = true;
    /**
     * True from connect until the first bytes arrive, when poll posts message 1 once.
     */
    private boolean         loginPending   = false;
    private ServerTimeProtocol heartbeatProtocol   = null;
    /**
     * Reset on connect, so the first heartbeat goes out no sooner than 60000 ms after connecting.
     */
    private long            lastHeartbeatTime   = 0;
    private RequestTimeoutMonitor sendQueue      = null;
    private HeartbeatProtocol ackProtocol        = null;
    /**
     * Counts idle polls after login. It is not reset when data arrives, so the ack check runs on
     * every 257th idle poll overall.
     */
    private int               idleCount          = 0;
    private MessageDispatcher handler            = null;
    /**
     * Keeps poll from posting the error message more than once per failure. The next poll that
     * finds no error clears it.
     */
    private boolean           reportedError      = false;
    /**
     * sendBuffer logs a command only when it differs from this one.
     */
    private int               lastCmd            = 0;
    
    private static CCJNI jni            = null;
    
    public static CCJNI getJni()
    {
        // Created on the first call and then shared by every connection.
        if(jni == null) {
            jni = new CCJNI();
        }
        return jni;
    }
    
    public CCProtocolHandler getProtocolHandler()
    {
        return this.protocolHandler;
    }
    
    public RequestTimeoutMonitor getSendQueue()
    {
        return this.sendQueue;
    }
    
    public NodeConnection(CoService service)
    {
        this.socket = null;
        this.protocolHandler = new CCProtocolHandler();
        // Building the reader can fail with a linkage or class-init error. The service is then
        // shut down with code 6, streamReader stays null, and construction goes on.
        try {
            streamReader = new ReadBuffer(getJni());
        }catch(NoClassDefFoundError e){
            e.printStackTrace();
            service.shutdownService(6);
        }catch(ExceptionInInitializerError e){
            e.printStackTrace();
            service.shutdownService(6);
        }catch(UnsatisfiedLinkError e){
            e.printStackTrace();
            service.shutdownService(6);
        }
        this.service = service;
        // The dispatcher is built on the service's main looper.
        this.handler = new MessageDispatcher(this.service.getMainLooper());
        // Recovery sequence: send a trigger, leave login-thread mode, stop the network loop,
        // recheck the network, set the login state to 0, then start a new login.
        this.handler.registerCallback(new IntIntObjectListener(){
            @Override
            public void onEvent(int arg1, int arg2, Object obj)
            {
                TriggerProtocol.sendTrigger(NodeConnection.this.service);
                NodeConnection.this.service.getProtocolHandler().setIsProcessInLoginThread(false);
                NodeConnection.this.service.getNetWorkMgrLoop().stopDetached();
                NodeConnection.this.service.getNetWorkStateMgr().checkNetworkChange();
                NodeConnection.this.service.getLoginStateManager().switchState(0);
                NodeConnection.this.service.relogin();
            }
        });
        // Moves the login state to 1.
        this.handler.registerCallback(new IntIntObjectListener(){
            @Override
            public void onEvent(int arg1, int arg2, Object obj)
            {
                NodeConnection.this.service.getLoginStateManager().switchState(1);
            }
        });
        this.sendQueue = new RequestTimeoutMonitor(this.service);
    }
    
    /**
     * Shares its lock with registerProtocol.
     */
    public synchronized boolean connect(String nodeServer, int port)
    {
        try {
            this.socket = new Socket();
            
            InetSocketAddress ipServerSocket = new InetSocketAddress(nodeServer, port);
            // Waits at most 10000 ms for the TCP handshake. On failure it returns false with every
            // flag unchanged, so netError stays true.
            this.socket.connect(ipServerSocket, 10000);
        }
        catch(UnknownHostException e) {
            Logger2.debug("CCNodeServer, UnknownHostException " + nodeServer);
            
            return false;
        }
        catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        
        try {
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
        }
        catch(IOException e) {
            Logger2.debug("CCNodeServer, net IO error " + nodeServer);
            e.printStackTrace();
            return false;
        }
        
        if(this.socket == null || this.socket.isConnected() == false) {
            
            Logger2.error("CCNodeServer, connect Node sever fail");
            return false;
        }
        
        Logger2.debug("CCNodeServer, connect Node sever " + nodeServer + " success");
        // Clearing netError and raising loginPending arms poll: it can now send, and its first
        // read will post message 1.
        this.netError = false;
        this.connected = true;
        this.loginPending = true;
        
        // Both protocols are looked up by id and cast, so they must already be registered under
        // 1032 and 1029 with these types before connect.
        this.ackProtocol = (HeartbeatProtocol) this.protocolHandler.getCCProtocol(1032);
        
        // 每次连接新的节点服，初始化心跳协议
        this.heartbeatProtocol = (ServerTimeProtocol)this.protocolHandler.getCCProtocol(1029);
        // Starting the clock here delays the first heartbeat by at least 60000 ms.
        this.lastHeartbeatTime = System.currentTimeMillis();
        // Clears misses counted against the previous link.
        this.ackProtocol.resetMissedCount();
        return true;
    }
    
    public void disconnect()
    {
        Logger2.debug("protocolInfo", "CCNodeServer(disconnect) : start clear data");
        clearData();
        // Beyond clearData, this also returns the login state to 0.
        this.service.getLoginStateManager().switchState(0);
        Logger2.debug("CCNodeServer disconnect success");
    }
    
    public void clearData()
    {
        Logger2.wtf("protocolInfo", "CCNodeServer(clearData) : ");
        Logger2.wtf("protocolInfo", Logger2.callerStackTrace());
        // Clearing this first makes later polls return false at once.
        this.connected = false;
        this.service.getNetWorkMgrLoop().stopDetached();
        this.service.getProtocolHandler().setIsProcessInLoginThread(false);
        try {
            if(this.socket != null) {
                // Each field is nulled only after its close succeeds. An exception skips the rest,
                // and those fields stay set until connect replaces them.
                this.socket.close();
                this.socket = null;
            }
            if(this.output != null) {
                this.output.close();
                this.output = null;
            }
            if(this.input != null) {
                this.input.close();
                this.input = null;
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        
        // Resets the handler, pending timeouts and read buffer, so state from this link does not
        // carry into the next one.
        this.protocolHandler.clear();
        this.sendQueue.clearAll();
        
        if(streamReader != null) {
            streamReader.reset(true);
        }
        
        // The connection stays in the error state until the next connect.
        this.netError = true;
        this.loginPending = false;
    }
    
    private boolean isSocketAlive()
    {
        // netError is checked together with the socket's own flags, so a failure seen by poll
        // counts as dead even while the socket still looks open.
        return this.socket != null && this.netError == false
                && (this.socket.isConnected() == true
                && this.socket.isInputShutdown() == false
                && this.socket.isClosed() == false
                        );
    }
    
    private boolean sendBuffer(WriteBuffer buf)
    {
        boolean ret = false;
        if(isSocketAlive() == false) {
            Logger2.debug("send cmd 0x" + Integer.toHexString(buf.getCommand()) + "fail, net error");
            return ret;
        }
        
        try {
            int currentCmd = buf.getCommand();
            // A run of the same command is logged only once.
            if(this.lastCmd != currentCmd) {
                Logger2.debug("sendCmd0x" + Integer.toHexString(currentCmd));
                this.lastCmd = currentCmd;
            }
            // Writes only the used length, then flushes so the request leaves now. Any exception
            // is reported as false.
            this.output.write(buf.getBuffer(), 0, buf.getLength());
            this.output.flush();
            ret = true;
        }
        catch(Exception e) {
            Logger2.debug("sendCmd0x" + Integer.toHexString(buf.getCommand()) + "fail, message: " + e.getMessage());
        }
        return ret;
    }
    
    public boolean poll(NetWorkStateMgr netStateMgr)
    {
        if(this.connected == false) {
            Logger2.debug("CCNodeServer close");
            return false;
        }
        
        try {
            // After a failure poll only reports it. The first call posts message 0, and later
            // calls return false quietly until netError is cleared.
            if(this.netError == true) {
                Logger2.debug("CCNodeServer,net is error...");
                if(this.reportedError == false) {
                    this.handler.sendMessage(0, 0, 0, null);
                    this.reportedError = true;
                }
                return false;
            }
            this.reportedError = false;
            
            // At most one queued request goes out per poll; flushRequests sends them all.
            WriteBuffer buf = this.protocolHandler.getRequestBuffer();
            if(buf != null) {
                if(sendBuffer(buf) == false) {
                    this.netError = true;
                    Logger2.error("CCNodeServer,net down2");
                    return false;
                }
            }
            
            // 心跳包的收发处理，在登录全部完成之后才能开始。
            if(this.protocolHandler.isFinishLogin() == true) {
                // For example, if the last heartbeat went out at t=0, the next goes out on the
                // first poll after t=60000.
                if(System.currentTimeMillis()-this.lastHeartbeatTime > 60000) {
                    this.lastHeartbeatTime = System.currentTimeMillis();
                    this.heartbeatProtocol.send();
                }
            }
            
            // Runs on every connected, error-free poll, whether or not data has arrived.
            this.sendQueue.checkTimeouts();
            
            
            // No bytes are waiting, so this branch does the idle work and always returns false.
            if(this.input.available() <= 0) {
                if(this.protocolHandler.isFinishLogin() == true) {
                    // The post-increment compares the old value, so this fires when the count was
                    // 256 and then restarts from 0.
                    if(this.idleCount++ == 256) {
                        this.idleCount = 0;
                        // The ack protocol decides this; any received data resets its missed count
                        // further down.
                        if(this.ackProtocol.isNetworkDown() == true) {
                            this.netError = true;
                            Logger2.error("CCNodeServer,net down3");
                            return false;
                        }
                        this.ackProtocol.send();
                        // The source also stamped a heartbeat recorder here; this tree has none, so
                        // the ack is only logged.
                        Logger2.debug("CCNodeServer, heartbeat ack sent");
                    }
                }
                
                if(isSocketAlive() == false) {
                    this.netError = true;
                    Logger2.error("CCNodeServer,net down4");
                    return false;
                }
                else if(netStateMgr.getStateChanged() == true) {
                    this.netError = true;
                    Logger2.error("CCNodeServer,net down5");
                    netStateMgr.resetStateChanged();
                    return false;
                }
                
                return false;
            }
            
            streamReader.readFrom(input);
            // Any incoming bytes count as proof of life, so the ack miss count is reset.
            this.ackProtocol.resetMissedCount();
            if(this.loginPending == true) {
                // Only the first read after connect posts this message.
                this.handler.sendMessage(1, 0, 0, null);
                this.loginPending = false;
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            this.netError = true;
            Logger2.error("CCNodeServer,net down6");
            return false;
        }catch(NullPointerException e){
            e.printStackTrace();
            this.netError = true;
            Logger2.error("CCNodeServer,net down6");
            return false;
        }
        
        // After a read, poll returns whatever the protocol handler returns for the buffered data.
        return this.protocolHandler.handle(streamReader);
    }
    
    public void flushRequests()
    {
        // Sends queued requests until none remain or one fails. A failure here leaves netError
        // unchanged.
        WriteBuffer buf = this.protocolHandler.getRequestBuffer();
        while(buf != null) {
            if(sendBuffer(buf) == false) {
                break;
            }
            buf = this.protocolHandler.getRequestBuffer();
        }
    }
    
    public synchronized void registerProtocol(ProtocolBase ccProtocol)
    {
        // Synchronized on the same object as connect.
        this.protocolHandler.registerCCProtocol(ccProtocol);
    }
}
