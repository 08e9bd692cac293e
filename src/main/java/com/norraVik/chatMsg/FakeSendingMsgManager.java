/*
 * Tracks messages shown as sending while background work finishes: forwarding a web file
 * (WF_TRANSPOND) and uploading an image (UPLOAD_IMG). Each pending item is a FakeMsgEntry stored
 * in a TimeoutHandlerMgr under a "type & key" string. The manager's one TimeoutCallback looks up
 * the per-type callback in callbackMap and forwards each timeout to it, while a list listener
 * applies failure handling to cancelled entries. initFromDb rebuilds or fails pending items from
 * the database, and the two confirm methods remove an entry when its result arrives.
 */
package com.norraVik.chatMsg;

import android.text.TextUtils;

import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.pack.ImagePacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.TimeoutHandlerMgr;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.ChatMessageHolder;
import com.norraVik.objects.other.LocalAttachInfo;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineMsgData;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.protocol.WebFileProtocol;
import com.norraVik.task.UploadPhotoTask;

import java.util.List;

public class FakeSendingMsgManager {
	private final static String TAG = FakeSendingMsgManager.class.getSimpleName();
	private CoService coService = null;
	private TimeoutHandlerMgr timeoutMgr = null;
	private HashList<Integer, TimeoutHandlerMgr.TimeoutCallback> callbackMap = null;
	
	/**
	 * Prefixes the type so equal keys of different types never collide, e.g. type 2 and "a.jpg"
	 * give "2 & a.jpg".
	 */
	private static String makeKey(int type, String key) {
		return type + " & " + key;
	}
	
	public FakeSendingMsgManager(CoService coService) {
		this.coService = coService;
		// This callback reads callbackMap only when a timeout fires; the constructor assigns and
		// fills the map right after creating it.
		this.timeoutMgr = new TimeoutHandlerMgr(coService, 15000, 180000,
			new TimeoutHandlerMgr.TimeoutCallback() {
				@Override
				public boolean shouldKeep(Object entry) {
					FakeMsgEntry msgEntry = (FakeMsgEntry) entry;
					Logger2.info(TAG, "fakeMsgShortTimeout, type=" + msgEntry.type + ", data=" + msgEntry.data);
					TimeoutHandlerMgr.TimeoutCallback callback = callbackMap.get(msgEntry.type);
					if(callback != null) {
						callback.shouldKeep(msgEntry.data);
					}
					return true;
				}
	
				@Override
				public boolean shouldRetry(Object entry) {
					FakeMsgEntry msgEntry = (FakeMsgEntry) entry;
					Logger2.info(TAG, "fakeMsgLongTimeout, type=" + msgEntry.type + ", data=" + msgEntry.data);
					TimeoutHandlerMgr.TimeoutCallback callback = callbackMap.get(msgEntry.type);
					if(callback != null) {
						callback.shouldRetry(msgEntry.data);
					}
					return false;
				}
	
				@Override
				public boolean shouldExpire(Object entry) {
					FakeMsgEntry msgEntry = (FakeMsgEntry) entry;
					Logger2.info(TAG, "fakeMsgLongTimeoutCheck, type=" + msgEntry.type + ", data=" + msgEntry.data);
					TimeoutHandlerMgr.TimeoutCallback callback = callbackMap.get(msgEntry.type);
					if(callback != null) {
						return callback.shouldExpire(msgEntry.data);
					}
					return true;
				}
			});

		this.callbackMap = new HashList<Integer, TimeoutHandlerMgr.TimeoutCallback>();
		this.registerTimeoutCallbacks();
	}
	
	private void registerTimeoutCallbacks() {
		// wf_transpond timeout
		TimeoutHandlerMgr.TimeoutCallback callback = new TimeoutHandlerMgr.TimeoutCallback() {
			@Override
			public boolean shouldKeep(Object data) {
				ChatMessageHolder holder = (ChatMessageHolder) data;
				ChatMessageBase fileRecord = coService.getObjectManager().getBgY().getFileById(holder.getFlag());
				WebFileProtocol.sendWebFileToUser(coService, fileRecord, holder.getNickname());
				return true;
			}
			@Override
			public boolean shouldRetry(Object data) {
				ChatMessageHolder holder = (ChatMessageHolder) data;
				coService.getObjectManager().getBgY().processOptResult(holder.getChatId(), 13);
				return false;
			}
			@Override
			public boolean shouldExpire(Object data) { return true; }
		};
		this.callbackMap.append(FakeMsgEntry.WF_TRANSPOND, callback);
		
		// upload_img timeout
		callback = new TimeoutHandlerMgr.TimeoutCallback() {
			@Override
			public boolean shouldKeep(Object data) {
				LocalAttachInfo attachInfo = (LocalAttachInfo) data;
				if(!coService.getHttpUploadTaskMgr().containsTask(UploadPhotoTask.keyOf(attachInfo))) {
					ChatMsg attachMsg = attachInfo.toAttachment();
					if(attachMsg == null) {
						return false;
					}
					Logger2.debug(TAG, "FakeSendingMsgManager(onShortTimeout): " 
							+ attachInfo.getFingerprint() + ", " + attachInfo.getPath());
					// 重启发送任务
					coService.getHttpUploadTaskMgr().addTask(new UploadPhotoTask(coService, attachMsg, attachInfo));
				}
				return true;
			}
			@Override
			public boolean shouldRetry(Object data) {
				// Cancels the pending send for the hash key and sets the message state with (3,
				// 3), the same handling the cancel listener and initFromDb use.
				LocalAttachInfo attachInfo = (LocalAttachInfo) data;
				coService.getChatMsgManager().cancelPendingSend(attachInfo.getHashKey());
				
				Logger2.debug(TAG, "FakeSendingMsgManager(onLongTimeout): " 
						+ attachInfo.getFingerprint() + ", " + attachInfo.getPath());
				coService.getChatMsgManager().updateMsgState(attachInfo.toAttachment(), 
					3, 3);
				return false;
			}
			@Override
			public boolean shouldExpire(Object data) {
				// The task key here is the hash key followed by the path; a check is requested
				// only when no upload task is registered under it.
				LocalAttachInfo attachInfo = (LocalAttachInfo) data;
				String curKey = attachInfo.getHashKey() + attachInfo.getPath();
				boolean needCheck = false;
				if(!coService.getHttpUploadTaskMgr().containsTask(curKey)) {
					needCheck = true;
				}
				Logger2.debug(TAG, "FakeSendingMsgManager(needCheckLongTimeout): " 
						+ attachInfo.getFingerprint() + ", " + curKey + ", " + needCheck);
				return needCheck;
			}
		};
		this.callbackMap.append(FakeMsgEntry.UPLOAD_IMG, callback);
		// register end
		
		this.timeoutMgr.setListener(new TimeoutHandlerMgr.TimeoutListListener() {
			@Override
			public void onEntries(List<Object> entryList) {
				Logger2.info("sendingMsgMgr", "fakeTimeoutCancel, size=" + entryList.size());
				for(Object obj : entryList) {
					FakeMsgEntry entry = (FakeMsgEntry)obj;
					switch(entry.type) {
					case FakeMsgEntry.WF_TRANSPOND:
						ChatMessageHolder holder = (ChatMessageHolder)entry.data;
						coService.getObjectManager().getBgY().processOptResult(holder.getChatId(), 13);
						break;
					case FakeMsgEntry.UPLOAD_IMG:
						LocalAttachInfo attachInfo = (LocalAttachInfo)entry.data;
						coService.getChatMsgManager().cancelPendingSend(attachInfo.getHashKey());
						
						Logger2.debug(TAG, "FakeSendingMsgManager(onCancel): " 
								+ attachInfo.getFingerprint() + ", " + attachInfo.getPath());
						coService.getChatMsgManager().updateMsgState(attachInfo.toAttachment(), 
							3, 3);
						break;
					}
				}
			}
		});
	}
	
	/**
	 * The entry wraps the type with the data, so the shared callback can route it later.
	 */
	public void addFakeMsg(int type, String key, Object obj) {
		String typeKey = makeKey(type, key);
		FakeMsgEntry entry = new FakeMsgEntry(type, obj);
		timeoutMgr.put(typeKey, entry);
	}
	
	public void removeFakeMsg(int type, String key) {
		String typeKey = makeKey(type, key);
		timeoutMgr.remove(typeKey);
	}
	
	/**
	 * Counts an entry as present when getValue returns non-null for the composed key.
	 */
	private boolean hasFakeMsg(int type, String key) {
		String typeKey = makeKey(type, key);
		return timeoutMgr.getValue(typeKey) != null;
	}
	
	/**
	 * Stops the timeout handling before clearing, so no callback runs on the emptied entries.
	 */
	public void release() {
		this.timeoutMgr.stop();
		this.timeoutMgr.clear();
	}

	/**
	 * Runs three passes: it re-tracks stored web-file forwards, fails unfinished image uploads,
	 * and fails unfinished short-video sends.
	 */
	public void initFromDb() {
		// wf_transpond
		List<ChatMessageHolder> holderList = this.coService.getDatabaseManager().getWebfileTable().getAll(this.coService);
		WebFileListBG wfListBG = this.coService.getObjectManager().getBgY();
		Logger2.info("sendingMsgMgr", "fakeInitDataFromDB, wf_transpond, size=" + 
			((holderList == null) ? 0 : holderList.size()));
		if(holderList != null) {
			// Forwards already tracked are skipped. A forward whose message is still sending is
			// tracked again; one with a message in any other state is left alone by the continue.
			// A forward with no file record or no message has its table row deleted.
			int _keyID = 0;
			for(ChatMessageHolder holder : holderList) {
				_keyID = holder.getChatId();
				String typeKey = makeKey(FakeMsgEntry.WF_TRANSPOND, "" + _keyID);
				if(!this.timeoutMgr.containsKey(typeKey)) {
					ChatMessageBase fileRecord = wfListBG.getFileById(_keyID);
					if(fileRecord != null) {
						ChatMsg chatMsg = fileRecord.createBaseMessage();
						if(chatMsg != null) {
							if(chatMsg.getSendState() == ChatMsg.MSG_SEND_STATE_SENDING) {
								this.addFakeMsg(FakeMsgEntry.WF_TRANSPOND, "" + _keyID, holder);
							}
							continue;
						}
					}
					Logger2.info("sendingMsgMgr", "fakeInitDataFromDB, wf_transpond, lackOfFileOrMsg, _keyID=" + _keyID);
					this.coService.getDatabaseManager().getWebfileTable().deleteById(_keyID);
				}
			}
		}
		// upload_img
		List<LocalAttachInfo> attachInfoList = this.coService.getDatabaseManager().getRecentChatTable().loadAll(this.coService);
		Logger2.info("sendingMsgMgr", "fakeInitDataFromDB, upload_img, size=" + 
			((attachInfoList == null) ? 0 : attachInfoList.size()));
		if(attachInfoList != null) {
			for(LocalAttachInfo attachInfo : attachInfoList) {
				// Uploads are never tracked again here: any attachment whose message is neither
				// failed nor successful is cancelled and set with (3, 3).
				if(!this.hasFakeMsg(FakeMsgEntry.UPLOAD_IMG, attachInfo.getFingerprint())) {
					ChatMsg attachMsg = attachInfo.toAttachment();
					if(attachMsg != null && attachMsg.getSendState() != ChatMsg.MSG_SEND_STATE_FAIL 
							&& attachMsg.getSendState() != ChatMsg.MSG_SEND_STATE_SUCCESS) {
						this.coService.getChatMsgManager().cancelPendingSend(attachInfo.getHashKey());
						
						this.coService.getChatMsgManager().updateMsgState(attachMsg, 
							3, 3);
					}
				}
			}
		}

		// shortVideo
		List<VideoMsg> videoMsgList = this.coService.getObjectManager().getBgH().getAllMsgs();

		// The list must be non-null. Videos in state 7 or 9 whose message send state is not 3, 2
		// or -1 get updateMsgState with (3, 5).
		for (VideoMsg videoMsg : videoMsgList) {
			int state = videoMsg.getState();
			if (ValueUtil.contains(state, new int[]{7, 9})) {
				ChatMsg shortMsg = videoMsg.createBaseMessage();
				if (shortMsg != null && !ValueUtil.contains(shortMsg.getSendState(), 3, 2, -1)) {
					Logger2.wtf("shortVideo", "FakeSendingMsgManager(initFakeSendingMsgFromDB) : msg.getSendState=" + shortMsg.getSendState()
							+ ",fp=" + shortMsg.getFingerprint() + ",nsID =" + videoMsg.getMsgId()
							+ ",state=" + videoMsg.getState());
					coService.getChatMsgManager().updateMsgState(shortMsg, 3, 5);
				}
			}
		}
	}
	
	// wf_transpond result
	public void confirmWpTranspond(boolean result, int dbID, 
			String userList, int newKeyID, String info) {
		// Looks for a tracked WF_TRANSPOND entry whose holder count equals dbID and whose nickname
		// equals userList; nothing happens when none matches.
		ChatMessageHolder holder = null;
		// holder is reset to null at the end of each iteration that does not break, so after the
		// loop it is non-null only for a match.
		for(int i = 0; i < this.timeoutMgr.size(); ++i) {
			FakeMsgEntry entry = (FakeMsgEntry) this.timeoutMgr.getValueAt(i);
			if(entry != null && entry.type == FakeMsgEntry.WF_TRANSPOND) {
				holder = (ChatMessageHolder)entry.data;
				if(holder.getCount() == dbID && holder.getNickname().equals(userList)) {
					break;
				}
			}
			holder = null;
		}
		if(holder != null) {
			// Removes the tracked entry before the result is processed, so its timeouts no longer
			// apply.
			String fakeKey = makeKey(FakeMsgEntry.WF_TRANSPOND, "" + holder.getChatId());
			this.timeoutMgr.remove(fakeKey);
				
			// 处理消息
			WebFileListBG wfListBG = this.coService.getObjectManager().getBgY();
			int _keyID = holder.getChatId();
			// On success the old record is forwarded as a new message; a false result, or info
			// that fails to parse, marks the old record with result 13. When either file record is
			// missing, only an error is logged.
			if(result == true) {
				holder.removeFromQueue();
				
				// 更新并直接转发
				ChatMessageBase _record = wfListBG.getFileById(_keyID);
				ChatMessageBase _newFile = wfListBG.getOrCreateFileByKey(newKeyID, 
					this.coService.getMsgKeyHolder().userId, 
					BaseChatObject.parseHashId(userList));
				if(_newFile == null || _record == null) {
					Logger2.error("FakeSendingMsgManager : can't get _newFile keyid ! keyid = " + holder.getChatId());
				} else {
					OfflineMsgData wfInfo = new OfflineMsgData();
					if(wfInfo.parse(info)) {
						// The generated message time serves as the new message's fingerprint.
						int fingerPrint = ChatMsgManagerBg.generateMsgTime();
						wfInfo.fillChatMessage(_newFile);
						_newFile.setFileType(this.coService.getMsgKeyHolder().userId);
						_newFile.setAccountName(userList);
						_newFile.setDownloadState(1);
						
						// 根据新的nsID生成新的Content
						int curTime = TimeUtil.getElapsedSeconds();
						
						Logger2.wtf("debugTest", "FakeSendingMsgManager,confirmSendDataForWPTranspond, " + _newFile.getExtra() + " , " + _newFile.getCreateTime());
						String extra = this.coService.getObjectManager().getBgY().buildWebFileJson(this.coService, _newFile.getProgress(), 
							_newFile.getOldState(), _newFile.getContent(), _newFile.getFilePath(), 
							String.valueOf(_newFile.getCreateTime()), _newFile.getChatType(), 
							curTime, null, (_record.getFileScale() == 0));

						// The file-scale test (== 0) goes into both the extra JSON and the tagged
						// record, so both describe the file the same way.
						String content = BasePacker.buildTaggedMsg(7, ImagePacker.toJsonRecord(_newFile.getFilePath(), 
							_newFile.getContent(), 
							String.valueOf(newKeyID), 
							String.valueOf(_newFile.getProgress()), 
							String.valueOf(_newFile.getCreateTime()), 
							String.valueOf(this.coService.getMsgKeyHolder().userId), 
							String.valueOf(_newFile.getSourceType()), 
							_record.getFileScale() == 0, extra));
	
						// The same parsed message is saved to the user's table, linked by
						// replaceWebFile, sent, tracked by the sending manager and set as the
						// chat's last message.
						ChatMsg txtMsg = this.coService.getChatMsgManager().getChatMsgBuilder().createMsg(userList, fingerPrint, content);
						txtMsg.parseData();
						_newFile.register();
						
						this.coService.getDatabaseManager().getMsgTable(userList).saveMsg(txtMsg);
						wfListBG.replaceWebFile(_keyID, _newFile.getMsgId());
						
						SendChatProtocol.sendChat(this.coService, userList, txtMsg);
						this.coService.getSendingMsgManager().addSendMsg(userList, txtMsg);
						this.coService.getObjectManager().getChatByKey(userList).updateLastMsg(txtMsg, true);
					} else {
						// 数据出错
						wfListBG.processOptResult(_keyID, 13);
					}
				}
			} else {
				wfListBG.processOptResult(_keyID, 13);
			}
		}
	}
	
	// upload_img result
	public void confirmImageUploading(boolean result, String attachPath, String url) {
		// The entry is removed only for a true result with a non-empty url and path, keyed by the
		// path; any other call leaves it to the timeouts.
		if(result == true && (!TextUtils.isEmpty(url)) && !TextUtils.isEmpty(attachPath)) {
			String fakeKey = makeKey(FakeMsgEntry.UPLOAD_IMG, attachPath);
			this.timeoutMgr.remove(fakeKey);
			Logger2.info("sendingMsgMgr", "fakeConfirm_imageUploading, result=" + result + ", filePath=" + attachPath + ", url=" + url);
		}
	}
	
	/**
	 * type chooses the callback in callbackMap and the case in the cancel listener. data is a
	 * ChatMessageHolder for WF_TRANSPOND and a LocalAttachInfo for UPLOAD_IMG, as the casts
	 * require.
	 */
	private static class FakeMsgEntry {
		public final static int WF_TRANSPOND = 1;
		public final static int UPLOAD_IMG = 2;
		
		int type = 0;
		Object data = null;
		FakeMsgEntry(int type, Object obj) {
			this.type = type;
			this.data = obj;
		}
	}
}
