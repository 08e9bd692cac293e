/*
 * Tracks outgoing chat messages until the server confirms them, failing or resending them from a
 * looping worker thread. addSendMsg stores each message in memory and in the contact table under
 * its session hash key joined by "&" to its server time, then starts the loop;
 * initSendingMsgFromDB reloads such rows. runTask posts entries older than 180 seconds to a
 * callback that marks them failed, and stale ones to a callback that resends them while resending
 * is on. processSendConfirm drops the entry, writes the confirmed state, server id, sequence and
 * time into the message and its tables, and refreshes the chat list, web file and short video
 * records.
 */
package com.norraVik.chatMsg;

import android.text.TextUtils;

import com.norraVik.chatMsg.pack.ChatMsgParser;
import com.norraVik.core.CoService;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.LoopThread;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.misc.ObserverHolder;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.protocol.WebFileProtocol;

import java.util.ArrayList;
import java.util.Hashtable;

public class SendingMsgManager extends LoopThread
{
	static private final String TAG = SendingMsgManager.class.getSimpleName();

	/**
	 * Only passed to setLoopDelay in the constructor.
	 */
	private int sendingLimit = 1000;
	/**
	 * needResend reports true once this many seconds pass since the last send; assignSendTimeouts
	 * subtracts it so resends fall due almost at once.
	 */
	private int timeoutSeconds = 15;
	/**
	 * Entries runTask scans, keyed by buildHashKey(session hash key, server time); removeSendMsg
	 * deletes them here and in the contact table together.
	 */
	private HashList<String, PendingMsg> sendingMsgs = null;
	/**
	 * runTask never scans this list; processSendConfirm looks here only when the key is missing
	 * from sendingMsgs.
	 */
	private HashList<String, PendingMsg> pendingMsgs = null;	// 暂存上次serverID为0的消息
	private MessageDispatcher msgHandler = null;
	private CoService coService = null;
	private ObserverHolder sendingTimer = null;
	/**
	 * Set by assignSendTimeouts and cleared by the resend callback once the login state id is not
	 * 3; while false, due resends are skipped and the entry waits for the 180-second timeout.
	 */
	private boolean resending = false;

	public SendingMsgManager(CoService context)
	{
		super(true);
		setLoopDelay(sendingLimit);

		this.coService = context;
		this.sendingMsgs = new HashList<String, PendingMsg>();
		this.pendingMsgs = new HashList<String, PendingMsg>();
		this.msgHandler = new MessageDispatcher();
		this.msgHandler.registerCallback(new IntIntObjectListener() {
			@Override
			public void onEvent(int what, int state, Object obj) {
				Logger2.debug(TAG, "SendingMsgManager(onHandler): set msg state FAIL");

				PendingMsg pending = (PendingMsg)obj;
				ChatMsg msg = pending.getMsg();
				String hashKey = pending.getName();

				// set sending fail state
				SendingMsgManager.this.removeSendMsg(hashKey, msg.getServerTime());
				msg.setSendState(ChatMsg.MSG_SEND_STATE_FAIL);
				msg.setReqId(0);

				// set to cache of ChatCacheList
				SendingMsgManager.this.coService.getDatabaseManager().getCogroupMemberTable().insert(hashKey, msg);
				SendingMsgManager.this.coService.getDatabaseManager().getMsgTable(hashKey).saveMsg(msg);

				// update UI
				SendingMsgManager.this.coService.getChatMsgManager().updateMsgLocal(hashKey, msg);

				// sync ChatList
				ChatObject chatObj = SendingMsgManager.this.coService.getObjectManager().getChatByKey(hashKey);
				// updateLastMsg returns whether the chat's last message changed, so an update goes
				// out only then.
				if(chatObj.updateLastMsg(msg, false)) {
					SendingMsgManager.this.coService.sendObjectUpdate(chatObj);
				}
				SendingMsgManager.this.coService.getChatMsgManager().notifyMsgIfVisible(chatObj.getHashKey());
			}
		});
		this.msgHandler.registerCallback(new IntIntObjectListener()	// 处理服务器不发确认的消息
		{
			@Override
			public void onEvent(int method, int arg1, Object obj)
			{
				PendingMsg pending = (PendingMsg)obj;
				if(SendingMsgManager.this.resending) {
					// Once the flag drops it stays false until assignSendTimeouts runs again.
					SendingMsgManager.this.resending = (SendingMsgManager.this.coService.getLoginStateManager().getCurrentStateId() == 3);
					if(SendingMsgManager.this.resending) {
						Logger2.debug(TAG, "SendingMsgManager(onHandler): RESEND");
						SendChatProtocol.sendChat(SendingMsgManager.this.coService, pending.getName(), pending.getMsg());
					}
				}
			}
		});

		this.sendingTimer = new ObserverHolder(this.coService);
		this.sendingTimer.setListener(new ObserverHolder.Listener() {});
	}
	/**
	 * Example: hash key "u12" and time 1700 give "u12&1700".
	 */
	private static String buildHashKey(String hashKey, int time) { return hashKey + "&" + time; }
	/**
	 * Splits at the last "&", so "a&b&7" gives {"a&b", "7"}; returns null for an empty key or one
	 * with no "&".
	 */
	private static String[] splitHashKey(String key)
	{
		String[] array = null;
		if(TextUtils.isEmpty(key) == false) {
			int pos = key.lastIndexOf("&");
			if(pos >= 0)	array = new String[] {key.substring(0, pos), key.substring(pos + "&".length())};
		}
		return array;
	}


	//##################################################################
	//## SendingMsg add/remove functions
	//##################################################################
	public void initSendingMsgFromDB()
	{
		// Each item is an Object[] of {session hash key, ChatMsg}.
		HashList msgList = this.coService.getDatabaseManager().getContactTable().loadAllMessages(this.coService);
		Logger2.wtf("sendingMsgMgr", "SendingMsgManager,initSendingMsgFromDB, "+(msgList==null?0:msgList.size()));
		if(msgList != null) {
			for(int i=0, n=msgList.size(); i<n; i++) {
				Object[] ret = (Object[]) msgList.getAt(i);
				Logger2.info("sendingMsgMgr", "initSendingMsgFromDB,   "+i+": hk="+ret[0]+", fp="+((ChatMsg)ret[1]).getFingerprint()+", time="+((ChatMsg)ret[1]).getServerTime()+", state="+((ChatMsg)ret[1]).getSendState());
				// Rows came from the database, so nothing is written back, and the thread is
				// started only for the last row.
				this.addSendMsgInner((String)ret[0], (ChatMsg)ret[1], false, (i == n-1));
			}
		}
	}
	public void addSendMsg(String hashKey, ChatMsg msg) { this.addSendMsgInner(hashKey, msg, true, true); }
	private synchronized void addSendMsgInner(String hashKey, ChatMsg msg, boolean isToDB, boolean needWakeUp)
	{
		String key = SendingMsgManager.buildHashKey(hashKey, msg.getServerTime());
		PendingMsg pendingMsg = new PendingMsg(key, hashKey, msg);
		this.sendingMsgs.append(key, pendingMsg);
		if(isToDB) {
			Logger2.debug("sendingMsgMgr", " addSendMsgInner :_msg--- "+msg.getOldFingerprint());
			this.coService.getDatabaseManager().getContactTable().insert(key, hashKey, msg);
		}
		if(needWakeUp) this.start();	// wake up sending thread
	}
	public synchronized void removeSendMsg(String hashKey, int time)
	{
		String key = SendingMsgManager.buildHashKey(hashKey, time);
		this.sendingMsgs.remove(key);
		this.coService.getDatabaseManager().getContactTable().deleteBySendKey(key);
	}
	public synchronized void removeSendMsgsByName(String hashKey)
	{
		// Walks backward so removeAt does not shift indices not yet visited.
		for(int i=sendingMsgs.size()-1; i>=0; i--) {
			String key = sendingMsgs.keyAt(i);
			String[] array = SendingMsgManager.splitHashKey(key);
			if(array != null && array[0].equals(hashKey)) {
				sendingMsgs.removeAt(i);
				this.coService.getDatabaseManager().getContactTable().deleteBySendKey(key);
			}
		}
	}
	/**
	 * clientId must equal the server time the message had when added, since the key is built from
	 * it. Session type 2 entries are simply removed; otherwise a first confirm with serverID 0
	 * parks the entry in pendingMsgs, a later nonzero one clears it there, and a second zero one
	 * returns without changes.
	 */
	public synchronized void processSendConfirm(String hashKey, int clientId, int sendTime, int sendSeqID,
			int serverID, boolean success, boolean isToDRotify)
	{
		boolean previousIsZero = false;

		String key = SendingMsgManager.buildHashKey(hashKey, clientId);
		PendingMsg pending = sendingMsgs.get(key);
        if (pending == null)
        {
            pending = pendingMsgs.get(key);
            if (pending == null)
                return;
            previousIsZero = true;
        }

        if (BaseChatObject.parseHashType(hashKey) == 2)
        {
        	removeSendMsg(hashKey, clientId);
        }
        else if (!previousIsZero)
        {
        	if (serverID == 0)
        	{
        		pendingMsgs.put(key, pending);
        		Logger2.debug("msgInfo", "SendingMsgManager first serverID为0");
			}
			removeSendMsg(hashKey, clientId);
        }
        else
        {
        	if (serverID == 0)
        	{
        		Logger2.debug("msgInfo", "SendingMsgManager second serverID为0");
        		return;
        	}
        	Logger2.debug("msgInfo", "SendingMsgManager third serverID normal");
        	pendingMsgs.remove(key);
        }

        // Success gives state 2 and request id -1; failure gives state 3 and request id 0.
        int state = success ? 2 : 3;
        int msgRequestID = success ? -1 : 0;    // request id is -1 for success state. request id is 0 for failed state

        ChatMsg msg = pending.getMsg();
        Logger2.debug("msgInfo", "SendingMsgManager, hashKey="+hashKey+" fp="+msg.getFingerprint()+ " state="+state + " , "+sendTime+ " , "+serverID);
	    {   // set state of msg
	        msg.setSendState(state);
	        msg.setReqId(msgRequestID);
	        msg.setChatSeq(sendSeqID);
	        msg.setMsgServiceId(serverID);
	        // The server time is overwritten here, but later lookups in pendingMsgs still match
	        // because they key on clientId.
	        msg.setServerTime(sendTime);

	        if(success) {
	        	// Success clears the message from the cogroup member table, where failed messages
	        	// are cached; failure caches it there.
	        	this.coService.getDatabaseManager().getCogroupMemberTable().deleteByFingerprint(msg.getFingerprint());
	        } else {
	            this.coService.getChatMsgManager().notifyMsgIfVisible(hashKey);
	            this.coService.getDatabaseManager().getCogroupMemberTable().insert(hashKey, msg);
	        }

	        // update chat window info
	        {
	        	// With an older message attached, the chat row is swapped to the confirmed one and
	        	// the old fingerprint is deleted from the message and recent chat tables;
	        	// otherwise only a stored old fingerprint is deleted.
	        	ChatMsg img = msg.getOldMsg();
	        	ChatMsgDb msgDb = this.coService.getDatabaseManager().getMsgTable(hashKey);
	        	if(img != null) {
		        	img.setSendState(state);
		        	img.setReqId(msgRequestID);
		        	this.coService.getChatMsgManager().replaceMsg(hashKey, img, msg);	// the row takes the confirmed picture name
		        	msgDb.deleteMsgByFingerprint(img.getFingerprint());
		        	this.coService.getDatabaseManager().getRecentChatTable().deleteByFingerprint(img.getFingerprint());
		        	Logger2.debug("msgInfo", "img msg send confirm, newFp="+msg.getFingerprint()+" oldFp="+img.getFingerprint());
	        	} else {
	        		String imgFP = msg.getOldFingerprint();
	        		if(imgFP != null) {
	        			msgDb.deleteMsgByFingerprint(imgFP);
	        			this.coService.getDatabaseManager().getRecentChatTable().deleteByFingerprint(imgFP);
		        	}
	        	}

				msg.setNeedNotify(isToDRotify);

				// update db records
				if(((BaseChatObject.parseHashType(hashKey) == 2) == false) && msg.getStoreFlag() == 0 && success) {
					msgDb.deleteMsgByFingerprint(msg.getFingerprint());	// 直接删除
				} else {
					msgDb.saveMsg(msg);
				}

				// update UI
				this.coService.getChatMsgManager().updateMsgLocal(hashKey, msg);	// update MsgViewData

				// sync ChatList
				{
					ChatObject chatObj = this.coService.getObjectManager().getChatByKey(hashKey);
					// A confirmation at or after the chat's last time becomes its last time and
					// text with a forced update; an older one updates only if updateLastMsg
					// reports a change.
					if(chatObj.getLasttime() <= sendTime) {
						chatObj.setLasttime(sendTime);
						chatObj.setLastChat(msg.getContent().getDisplayText(this.coService));
						chatObj.updateLastMsg(msg, true);
						this.coService.sendObjectUpdate(chatObj);
					} else {
						if(chatObj.updateLastMsg(msg, false)) this.coService.sendObjectUpdate(chatObj);
					}
				}
			}
		}

		this.processWebFileMsgConfirm(success, msg.getFingerprint());
		this.processShortVideoMsgConfirm(msg);
	}


	/**
	 * File found by message fingerprint: success with non-empty extra sets content type 8 and
	 * shows a notification, success without extra sets 0, failure sets 9; the state is sent to the
	 * server only on success.
	 */
	private void processWebFileMsgConfirm(boolean success, String fp) {
		WebFileListBG webfileListBG = this.coService.getObjectManager().getBgY();
		ChatMessageBase _file = webfileListBG.getFileByPath(fp);
		if(_file == null) {
			Logger2.debug("SendingMsgManager processWebFileMsgConfirm _file == null !");
			return;
		}
		if(success) {
			if(_file.getExtra() != null && !_file.getExtra().equals("")) {
				_file.setContentType(8);
				NotificationMgr.showFileResultNotify(this.coService, _file, true);
			} else {
				_file.setContentType(0);
			}
		} else {
			_file.setContentType(9);
		}
		_file.register();
		webfileListBG.sendFileMsg(_file);

		if(success) {
			WebFileProtocol.sendWebFileState(this.coService, _file);
		}
	}

	private void processShortVideoMsgConfirm(ChatMsg msg)
	{
		msg.parseData();

		// For each extra entry, field zero is the ns id (entries with -1 are skipped) and field
		// three the short video id; the video gets state 0 without a URL and 8 with one.
		ArrayList<String> array = msg.getContent().getExtraList();
		if(CollectionUtil.isEmpty(array) == false) {
			for(int i=0; i<array.size(); i++) {
				String[] fields = ChatMsgParser.splitFields(array.get(i));
				if(fields != null) {
					int ns_id  = ChatMsgParser.getFieldZeroInt(fields);
					int shortVideoId = ChatMsgParser.getFieldThreeInt(fields);
					if(ns_id == -1) continue;

					VideoMsg shortVideoInfo = this.coService.getObjectManager().getBgH().findOrCreateMsg(ns_id, shortVideoId, msg.getRecID());
					Logger2.verbose("tmk SendingMsgManager processShortVideoMsgConfirm  file="+shortVideoInfo);
					if(TextUtils.isEmpty(shortVideoInfo.getVideoUrl()))
						shortVideoInfo.setState(0);
					else
						shortVideoInfo.setState(8);
					Logger2.info("sendingMsgMgr", "confirmSendMsg, sShortVideoMsgConfirm, nsID="+ns_id+", fileName="+shortVideoInfo.getFilePath()+", fp="+msg.getFingerprint()+" state="+shortVideoInfo.getState());
					this.coService.getObjectManager().getBgH().notifyMsgChanged(shortVideoInfo);
				}
			}
		}
	}

	//##################################################################
	//## main worker for threading
	//##################################################################
	@Override
	protected synchronized boolean runTask()
	{
		// Returns true whenever any entry is waiting, even if nothing was posted this pass.
		boolean hasTask = false;

		int amount = this.sendingMsgs.size();
		if(amount != 0) {
			for(int i=0; i<amount; i++) {
				PendingMsg pending = this.sendingMsgs.getAt(i);
				// Age is checked first, so a message older than 180 seconds is failed instead of
				// resent; resetSendTime makes the next resend wait another timeoutSeconds.
				if(pending.isTimeout()) {
		            this.msgHandler.sendMessage(0, 0, 0, pending);
				} else if(pending.needResend()) {
					pending.resetSendTime();
		            this.msgHandler.sendMessage(1, 0, 0, pending);	// Resend
				}
			}
			hasTask = true;
		}
		return hasTask;
	}

	@Override
	protected void onThreadStart()  { }

	@Override
	protected void onThreadFinish()  { }

	// 进入长期离线，给所有未确认的消息重新安排重发时间
	public synchronized void assignSendTimeouts()
	{
		Hashtable<String, Long> offset = new Hashtable<String, Long>();
		// sendTime = now - 15000 + 2000 + offset, so needResend turns true about 2 s later for a
		// session's first message, 3 s for its second, and so on. Example: three messages in one
		// session and one in another get offsets 0, 1000, 2000 and 0.
		long base = 2000 + (System.currentTimeMillis() - this.timeoutSeconds*1000);
		for(int i=0; i<this.sendingMsgs.size(); i++) {
			PendingMsg pending = this.sendingMsgs.getAt(i);
			ChatMsg msg = pending.getMsg();
			Long value = offset.get(msg.getHashKey());
			value = ((value == null) ? 0 : (value + 1000));
			offset.put(msg.getHashKey(), value);
			pending.setSendTime(base + value);
		}
		this.resending = true;
	}
	//==================================================================
	//== class for pending msg
	//==================================================================
	class PendingMsg
	{
		/**
		 * hashKey holds the combined send key and is only stored; name is the session hash key the
		 * callbacks use.
		 */
		private String hashKey = null;
		private String name = null;
		private long sendTime = 0;
		private ChatMsg msg = null;

		PendingMsg(String key, String name, ChatMsg msg)
		{
			this.hashKey = key;
			this.sendTime = System.currentTimeMillis();
			this.name = name;
			this.msg = msg;
		}
		String getName() { return this.name; }
		ChatMsg getMsg() { return this.msg; }
		void resetSendTime() { this.sendTime = System.currentTimeMillis(); }
		void setSendTime(long offset) { this.sendTime = offset; }
		/**
		 * Uses wall-clock milliseconds since the last send or reset.
		 */
		boolean needResend() { return (System.currentTimeMillis() - this.sendTime) > (timeoutSeconds * 1000); }
		boolean isTimeout()
		{
			// Compares elapsed seconds with the message's server time, so both must be on the same
			// seconds scale; the 180-second limit holds however many resends happened.
			long now = TimeUtil.getElapsedSeconds();
			long furtherSecs = now - msg.getServerTime();
			return (furtherSecs > 180);
		}
	}
}
