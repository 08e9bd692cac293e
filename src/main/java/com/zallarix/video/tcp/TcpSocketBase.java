/*
 * Holds one TCP connection and a receiver thread that turns the byte stream into packets and calls
 * the abstract on... handlers. openSocket connects, takes the streams and only then starts run on
 * a new thread. run keeps reading while connected is true, joins each read onto the bytes left
 * from the last one, and passes the whole to dispatchPacket. That method splits it by the header
 * length and picks a handler by the command byte. send writes on the caller's thread and calls
 * onConnectFailed when the socket is down or the write fails.
 */
package com.zallarix.video.tcp;

import com.zallarix.video.util.ByteUtils;
import com.zallarix.video.util.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * 与服务器之间的TCP通讯基础类
 * 由接收线程调度数据包的分派
 */
public abstract class TcpSocketBase implements Runnable {
	
	protected String host;        //服务器地址
    protected int port;           //服务器端口
    protected Socket socket;      //当前SOCKET对象
    protected boolean connected = false;    //当前是否已完成连接
	protected Thread receiverThread;        //收包线程
    private OutputStream outputStream;      //Socket输出流
    private InputStream inputStream;        //Socket输入流
    /**
     * Only written on the receiver thread. It holds a partial header or packet until a later read
     * completes it.
     */
    private byte[] pending = new byte[0];   //上次读取后尚未组成完整包的数据
        
    /**
     * 初始化指定主机地址和端口号
     */
    public void configure(String address,int port)
    {
        host = address;
        this.port = port;
        LogManager.info("VideoTCPSocket", "[configure] address:" + host + " port:" + this.port);
    }
    
    /**
     * 打开socket，绑定输入输出流,开启收包线程
     */
    protected boolean openSocket(){
        try {
        	socket = new Socket();
        	
        	InetSocketAddress isa = new InetSocketAddress(host, port);
        	// Waits at most 5 seconds. A timeout or refusal throws IOException, which is logged,
        	// and the method then returns false.
        	socket.connect(isa,5*1000);
        	LogManager.info("VideoTCPSocket", "connect address:" + host + " port:" + port);
			if (socket.isConnected()){
				LogManager.info("VideoTCPSocket", "connect to server success");
				connected = true;
				// The streams are set before the thread starts because run reads inputStream
				// straight away.
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();	
				receiverThread = new Thread(this);
				receiverThread.start();

			}
		} catch (UnknownHostException e) {
			LogManager.logException("VideoTCPSocket", e);
		} catch (IOException e) {
			LogManager.logException("VideoTCPSocket", e);
		}
        // The result comes from the socket itself, so a failed connect gives false even though
        // socket is non-null.
        return isConnected();
    }

	protected void closeSocket() {
		// Cleared first so the receiver loop starts no further read. Closing the input stream
		// makes a read that is already blocked throw, which ends run through its catch.
		connected = false;
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				LogManager.logException("VideoTCPSocket", e);
			}
			outputStream = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				LogManager.logException("VideoTCPSocket", e);
			}
			inputStream = null;
		}
		if (socket != null) {
			if (socket.isInputShutdown())
				try {
					socket.shutdownInput();
				} catch (IOException e) {
					LogManager.logException("VideoTCPSocket", e);
				};
			if (socket.isOutputShutdown())
				try {
					socket.shutdownOutput();
				} catch (IOException e) {
					LogManager.logException("VideoTCPSocket", e);
				};
			if (socket.isConnected())
				try {
					socket.close();
				} catch (IOException e) {
					LogManager.logException("VideoTCPSocket", e);
				}
			socket = null;
		}
	}
	
	public boolean isConnected(){
		return socket!=null && !socket.isClosed() && socket.isConnected();
	}
    
    /**
     * 收包线程主体，持续读取输入流并在循环中处理所有已经从底层收到的TCP包
     */
    @Override
    public void run(){
        try
        { 
        	byte[] recByte = new byte[1024];
            int bytesRead;
            // Reset for each receiver thread so that leftovers from an earlier connection are not
            // joined onto the new stream.
            pending = new byte[0];
            while (connected)
	        { 
	        	bytesRead = inputStream.read(recByte); //阻塞，直到收到至少一个字节
	            if (bytesRead>-1) {
	            	byte[] buf = new byte[pending.length + bytesRead];
	            	System.arraycopy(pending, 0, buf, 0, pending.length);
	            	System.arraycopy(recByte, 0, buf, pending.length, bytesRead);
	            	// Cleared before dispatching because dispatchPacket stores any incomplete tail
	            	// back into pending, and clearing afterwards would drop it. Example: 10
	            	// leftover bytes plus a 20-byte read give a 30-byte buf.
	            	pending = new byte[0];
	            	dispatchPacket(buf,buf.length,14); //对所有收到的包进行处理
	            } else
	            	break; //对端已关闭连接
	        }
        }catch (IOException e){
        	LogManager.warn("VideoTCPSocket", "InputStream is close!");
        }
        LogManager.warn("VideoTCPSocket", "Receiver is over!");
    }
    
    /**
     * 处理收到的全部数据,只有len的数据有用，其他都是多余数据
     */
    private void dispatchPacket(byte[] recByte, int len,int offset)
    {
    	// Runs on the receiver thread, so every on... callback does too. A packet is a 14-byte
    	// header plus the body length from that header. A body running past the bytes read is
    	// kept for the next read. Example: a 50-byte read with body length 10 handles
    	// 24 bytes, then dispatches the other 26 as a new packet. A tail under 14 bytes is
    	// kept for the next read. offset 14 is where the handlers find the command byte.
    	if (len > recByte.length) {
    		LogManager.warn("VideoTCPSocket", "Invalid packet size:"+len);
    		return;
    	}
    	if (len < 14) {
    		pending = Arrays.copyOf(recByte, len);
    		return;
    	}
    	Packet header = new Packet(recByte);
    	int bodyLength = header.getLength();
    	// A zero or negative body length drops the whole buffer, including any packets after it.
    	// pending stays empty, so the next read is parsed as if it starts a packet.
    	if (bodyLength < 1) {
    		LogManager.warn("VideoTCPSocket", "Invalid packet length:"+bodyLength);
    		return;
    	}
    	if (bodyLength > len - 14) {
    		pending = Arrays.copyOf(recByte, len);
    		return;
    	}
    	byte[] data = new byte[bodyLength+14];
        System.arraycopy(recByte, 0, data, 0, data.length);
        // header.offset is 13 after parsing, so this reads index 14, the same byte the handlers
        // see at offset.
        int command = data[header.offset+1] & 0x000000FF;
        switch (command)
        {
            case 240:
                handleLogin(data,offset);
                break;
            case 241:
                handleUserJoin(data,offset);
                break;
            case 242:
                handleUserLeave(data,offset);
                break;
            // Command 243 is handled like a keep-alive reply: both end in onHeartbeat.
            case 243:
                handleLogoutAck(data,offset);
                break;
            case 244:
                handlePlay(data,offset);
                break;
            case 2:
                handleKeepAliveAck(data, offset);
                break;
            default:
            	LogManager.info("VideoTCPSocket", "未处理的命令:"+command);
        }
        if(data.length<len){
        	if(len-data.length>0){
        		// The remainder is copied into its own array and handled by recursion, so each
        		// further packet in one read adds a stack frame and a copy.
        		byte[] tmp = new byte[len-data.length];
            	System.arraycopy(recByte, data.length, tmp, 0,len-data.length);
            	dispatchPacket(tmp,len-data.length,offset);
        	}
        }
    }
    
    private void handleLogin(byte[] recByte,int offset) {
    	// The body needs a command byte, a success byte, a 4-byte id and a 4-byte count, which is
    	// 10 bytes from offset.
    	if (recByte.length < offset + 10) {
    		LogManager.warn("VideoTCPSocket", "Login packet too short:"+recByte.length);
    		return;
    	}
    	byte command = recByte[offset];
    	boolean success = recByte[offset+1]==1;
    	int userId = ByteUtils.readLittleEndian(recByte,offset+2,4);
    	int count = ByteUtils.readLittleEndian(recByte,offset+6,4);  
    	onLogin(success, userId, count);
    	// onUserJoin is called with the same id after onLogin, even when success is false, so
    	// subclasses also see the logged-in user as joined.
    	onUserJoin(userId);
	}

    private void handleUserJoin(byte[] recByte,int offset) {
    	// Needs the command byte and a 4-byte user id.
    	if (recByte.length < offset + 5) {
    		LogManager.warn("VideoTCPSocket", "UserJoin packet too short:"+recByte.length);
    		return;
    	}
    	byte command = recByte[offset];
    	int userId = ByteUtils.readLittleEndian(recByte,offset+1,4);
    	onUserJoin(userId);
	}

    private void handleUserLeave(byte[] recByte,int offset) {
    	if (recByte.length < offset + 5) {
    		LogManager.warn("VideoTCPSocket", "UserLeave packet too short:"+recByte.length);
    		return;
    	}
    	byte command = recByte[offset];
    	int userId = ByteUtils.readLittleEndian(recByte,offset+1,4);
		onUserLeave(userId);
	}
    
    /**
     * The body is not read: the packet only signals a reply.
     */
    private void handleKeepAliveAck(byte[] recByte,int offset) {
		onHeartbeat();
	}

    private void handleLogoutAck(byte[] recByte,int offset) {
		onHeartbeat();
	}

    private void handlePlay(byte[] recByte,int offset) {
    	// Same layout as the login reply. The second field goes to onPlay, where VideoTcpClient
    	// takes it as the video id.
    	if (recByte.length < offset + 10) {
    		LogManager.warn("VideoTCPSocket", "Play packet too short:"+recByte.length);
    		return;
    	}
    	byte command = recByte[offset];
    	boolean success = recByte[offset+1] == 1;
    	int userId = ByteUtils.readLittleEndian(recByte,offset+2,4);
    	int count = ByteUtils.readLittleEndian(recByte,offset+6,4);  
		onPlay(success,userId,count);
	}
	
	/**消息协议事件处理**/
	protected abstract void onLogin(boolean success,int userId,int count);
	protected abstract void onPlay(boolean success,int userId,int count);
	protected abstract void onUserJoin(int userId);
	protected abstract void onUserLeave(int userId);
	protected abstract void onHeartbeat();
	/**
	 * Called from sendPacket on whichever thread sent, not from the receiver thread.
	 */
	protected abstract void onConnectFailed();
    
    /**
     * 下发数据包
     */
    protected int send(byte[] bytes)
    {
    	return sendPacket(bytes,true); //直接发包
    }

    /**
     * 执行发包逻辑
     */
	protected int sendPacket(byte[] bytes, boolean HighPriority) {
		int result;
		try {
			// Returns 1 on success, -1 when there is no live socket and -2 when the write throws.
			// Both failures call onConnectFailed before returning.
			if (!isConnected() || outputStream==null) {
				onConnectFailed();
				result = -1;
				LogManager.error("VideoTCPSocket", "Socket is close, Send packet faild!");
			} else {
				outputStream.write(bytes);
				outputStream.flush();
				result = 1;
			}
		} catch (IOException e) {
			result = -2;
			LogManager.warn("VideoTCPSocket", "send packet faild! Socket is close!");
			onConnectFailed();
		}
		return result;
	}
}
