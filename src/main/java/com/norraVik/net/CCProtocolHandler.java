/*
 * Frames and routes protocol packets in both directions. handle splits a received buffer into
 * packets by a 13-byte header and keeps those whose cmd has a registered ProtocolBase. The
 * heartbeat cmd is handled at once; other packets are queued and their cmd is posted to a
 * MessageDispatcher, whose callback drains the queue through handlePackProtocol. Outgoing
 * WriteBuffers pass through request and getRequestBuffer. Both directions hold back commands not
 * yet allowed, based on the shared login flag, state and decryption flags.
 */
package com.norraVik.net;

import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.protocol.HeartbeatProtocol;
import com.norraVik.protocol.ProtocolBase;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//CC类协议处理
public class CCProtocolHandler {
	/**
	 * The header is 2+2+4+4+1 bytes (length, cmd, seqNo, param, flag), as read in handle; length
	 * counts the header too.
	 */
	private final static int PACK_HEAD_LEN = 13;		//包头长度
	private final static int STATE_INIT = 0;
	public final static int STATE_FINISH_LOGIN_INFO = 1;

	private int m_curState = STATE_INIT;

    private boolean m_isProcessInLoginThread = false;
    private boolean m_isNeedDecrypt = false;		//是否需要解密
    /**
     * A one-shot request to run rb.processFrom before the next packet in handle. It is set
     * together with m_isNeedDecrypt and cleared after use.
     */
    private boolean m_isPackNeedDecrypt = false;	//是否需要解密

	private Map<Integer, ProtocolBase> m_protocolMap = null;
	private List<ChunkBuffer> m_packProtocol = null;
	private List<WriteBuffer> m_sendTask = null;
	private MessageDispatcher m_handler = null;
	private ObjectPool m_rbPool = null;
	private ReadBuffer m_rbHeartBit = null;
	private boolean m_isFinishLogin = false;
	private int m_preReceiveCMDs = 0;
	private PackHead m_phead = new PackHead();

	public CCProtocolHandler() {
		m_protocolMap = Collections.synchronizedMap(new Hashtable<Integer, ProtocolBase>());
		m_packProtocol = Collections.synchronizedList(new LinkedList<ChunkBuffer>());
		m_sendTask = Collections.synchronizedList(new LinkedList<WriteBuffer>());
		m_handler = new MessageDispatcher();
		m_rbPool = new ObjectPool();
		m_rbPool.initialize();
		m_rbHeartBit = new ReadBuffer(null);


		m_handler.registerCallback(new IntIntObjectListener() {
			
			@Override
			public void onEvent(int param, int paramB, Object dataObj) {
				// param carries the cmd. While processing belongs to the login thread, the message
				// is posted again instead of parsed, so queued packets wait.
				if (m_isProcessInLoginThread) {
                    m_handler.sendMessage(0, param, 0, null);
                } else {
                    handlePackProtocol();
                }
			}
		});
	}
	
	// 解析回包
	public synchronized boolean handlePackProtocol() {
		boolean isSuccess = false;     
		ChunkBuffer cb;
		if (m_packProtocol.size() > 0) {
			try {
				cb = m_packProtocol.get(0);
				m_packProtocol.remove(0);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return false;
			}

			// A packet that is not yet allowed goes back to the head of the queue and its cmd is
			// reposted, so it is retried and queue order is kept.
			if (!checkParseValid(cb.length)) {
				m_packProtocol.add(0, cb);//加到队列首
				m_handler.sendMessage(0, cb.length, 0, null);
				return false;
			}
			if (m_preReceiveCMDs != cb.length) {			
				Logger2.debug("startRespond cmd: 0x" + Integer.toHexString(cb.length));
				m_preReceiveCMDs = cb.length;
			}
			// The pooled ReadBuffer wraps the body; ChunkBuffer.length holds the cmd and position
			// holds the header param.
			ReadBuffer rb = (ReadBuffer) m_rbPool.acquire();
			rb.setData(cb.data);
			ProtocolBase p = m_protocolMap.get(cb.length);
			if (p != null) {	
				p.onHandle(cb.position, rb);	//处理回包
				m_rbPool.release(rb);
				{
					isSuccess = true;
				}				
			}
		}

		return isSuccess;
	}

	/**
	 * Before login, only the listed cmd ids may be parsed; after setIsFinishLogin(true), any cmd
	 * may.
	 */
	private boolean checkParseValid(int cmd) {
		boolean isValid = false;
		if (cmd == 512
						|| cmd == 513
						|| cmd == 515
						|| cmd == 2072
						|| cmd == 409
						|| cmd == 532
						|| m_isFinishLogin) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Sending needs one of the listed cmd ids, or the state STATE_FINISH_LOGIN_INFO with
	 * decryption on.
	 */
	private boolean checkSendValid(int cmd) {
		boolean isValid = false;
		if (cmd == 409
						|| cmd == 512
						|| cmd == 515
						|| cmd == 2072
						|| cmd == 513
						|| (m_curState == STATE_FINISH_LOGIN_INFO && isNeedDecrypt())) {
			isValid = true;
		}
		return isValid;
	}
	

	public void registerCCProtocol(ProtocolBase handler) {
		m_protocolMap.put(handler.getCmdID(), handler);
		handler.setCCProtocolHandler(this);
	}
	
	public ProtocolBase getCCProtocol(int cmd) {
		return m_protocolMap.get(cmd);
	}


	public void setNeedDecrypt(boolean isNeedDecrypt) {
		this.m_isNeedDecrypt = isNeedDecrypt;
		m_isPackNeedDecrypt = isNeedDecrypt;
	}
	
	/**
	 * Drops pending sends, queued packets, dispatcher messages and pooled buffers, and returns to
	 * the initial state; the decryption flags are left unchanged.
	 */
	public void clear() {    	
		clearSendTask();
		m_isFinishLogin = false;
		m_curState = STATE_INIT;
		m_handler.removeAll();
		m_packProtocol.clear();
		m_rbPool.drain();

	}
	/**
	 * 是否需要解密
	 */
	private boolean isNeedDecrypt() {
		return m_isNeedDecrypt;
	}
	
	public void setCurState(int state) {
		this.m_curState = state;
	}
	
	private synchronized void clearSendTask(){
		m_sendTask.clear();			
	}

	//发送请求
	public synchronized void request(WriteBuffer data) {
		m_sendTask.add(data);
	}

	public synchronized WriteBuffer getRequestBuffer() {
		WriteBuffer data = null;
		if (m_sendTask.size() == 0) {
			data = null;
		} else {
			data = m_sendTask.remove(0);
			// A request that is not allowed yet moves to the tail and null is returned, so a later
			// allowed request can pass it on the next call.
			if (!checkSendValid(data.getCommand())) {
				m_sendTask.add(data);
				data = null;
			} else {
				if (isNeedDecrypt()) {
					data.sendToJni();
				}
			}
		}
		return data;
	}

    public void setIsFinishLogin(boolean isFinishLogin) {
        m_isFinishLogin = isFinishLogin;
    }

	public boolean isFinishLogin() {
		return m_isFinishLogin;
	}

    public void setIsProcessInLoginThread(boolean isProcessInLoginThread) {
        m_isProcessInLoginThread = isProcessInLoginThread;
    }

	public boolean isProcessInLoginThread() {
		return m_isProcessInLoginThread;
	}

	// 消息处理
	public boolean handle(ReadBuffer rb) {
		// Stays true when the loop stops on a partial header or body, so the leftover bytes are
		// kept for the next read.
		boolean isIncompleteData = true;	// 结束时,判断是否需要整理(重置、拷贝)bytes数据
		boolean receiveOk = false;
		// pos holds the position on entry and is the offset handed to processFrom; parsing itself
		// restarts from 0.
		int pos = rb.getPosition();
		if (pos > 0) {
			rb.setPosition(0);
		}
		
		if (isNeedDecrypt()) {
			m_isPackNeedDecrypt = true;
		}
		int fillLen = rb.getLength();
		Logger2.info("CCProtocolHandler,startHandle "+pos+" , "+fillLen);

		while (true) {
			if (rb.getPosition() >= fillLen) {
				isIncompleteData = false;
				break;
			}
			if (m_isPackNeedDecrypt) {
				Logger2.debug("protocolInfo", "CCProtocolHandler(handle), pos "+pos+" , "+rb.getPosition()+" fill:"+fillLen +" en index " + rb.getStatus());
				rb.processFrom(pos);
				m_isPackNeedDecrypt = false;
			}

			int packstart = rb.getPosition();
			m_phead.start = packstart;

			// Example: with fillLen 30 and a 20-byte packet at 0, the next start is 20, and 20 +
			// 13 exceeds 30. The loop stops, and the bytes from 20 are moved to the start.
			if (packstart + PACK_HEAD_LEN > fillLen) {
				Logger2.error("protocolInfo", "CCProtocolHandler(handle) 1: "+packstart+" , "+fillLen+" , "+rb.getLength());
				receiveOk = false;
				break;
			}

			m_phead.length = rb.readShort();
			m_phead.cmd = rb.readShort();
			m_phead.seqNo = rb.readInt();
			m_phead.param = rb.readInt();
			m_phead.flag = rb.readByte();

			// A length below the header size could not step past the header, so the whole buffer
			// is discarded instead.
			if (m_phead.length < PACK_HEAD_LEN) {
				Logger2.error("protocolInfo", "CCProtocolHandler(handle) 3: "+m_phead.length+" , "+fillLen+" , "+rb.getLength());
				receiveOk = false;
				isIncompleteData = false;
				break;
			}

			pos = m_phead.start + m_phead.length;
			Logger2.debug("CCProtocolHandler,handleCmd cmd= " + Integer.toHexString(m_phead.cmd) + " , "+ m_phead.length);

			if (pos > fillLen) {
				Logger2.error("protocolInfo", "CCProtocolHandler(handle) 2: "+pos+" , "+fillLen+" , "+rb.getLength());
				receiveOk = false;
				break;
			}

			// When cmd 409 arrives with decryption off, decryption is turned on. Since pos now
			// marks the end of that packet, the next pass runs processFrom from there.
			if (!isNeedDecrypt()) {
				if (m_phead.cmd == 409) {
					setNeedDecrypt(true);
				}
			}
			if (m_protocolMap.containsKey(m_phead.cmd)) {
				receiveOk = true;
				int len = m_phead.length - 13;
				ChunkBuffer cb = new ChunkBuffer();
				cb.length = m_phead.cmd;
				cb.position = m_phead.param;
				cb.data = rb.readBytes(len);

				// The heartbeat cmd is handled right away on the shared m_rbHeartBit instead of
				// waiting in the queue.
				if (cb.length == 1032) {
					HeartbeatProtocol hp = (HeartbeatProtocol) m_protocolMap.get(cb.length);
					m_rbHeartBit.setData(cb.data);
					hp.onHandle(cb.position, m_rbHeartBit);
				} else {
					m_packProtocol.add(cb);
					m_handler.sendMessage(0, cb.length, 0, null);
				}
			}			
			// Jumping by the header length also skips unregistered packets and any unread body
			// bytes, keeping the next packet aligned.
			rb.setPosition(m_phead.start + m_phead.length);
		}

		if (isIncompleteData) {
			rb.moveDataToStart(m_phead.start);

		} else {
			rb.reset(false);
		}  
		return receiveOk;
	}
}
