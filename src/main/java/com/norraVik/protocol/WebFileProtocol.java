/*
 * Packs and parses the sub-commands of command 1428 for stored files: delete, state, revoke,
 * sharing time, forwarding and auto-confirm settings, plus list and status replies. Each static
 * sender fetches the instance registered under 1428, stores its inputs in fields and calls
 * sendWithSub; packBody reads those fields for the matching sub-command, and fields a sender does
 * not set keep whatever an earlier call left. onRespond reads a leading sub-command byte, looks up
 * the file message through getOrCreateFileByKey, updates it and pushes it back. toNetType and
 * toLocalType convert chat types.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineMsgData;
import com.norraVik.processPM.ChatMessageRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * NS--网络文件
 */
public class WebFileProtocol extends MultiSubProtocol {
	//******************************************************************************************
	// [静态方法]
	//******************************************************************************************
	/**
	 * NsWPList, 0x594-0x3, sendFileState
	 * @param cs
	 * @param msg	离线文件存储条目
	 */
	public static void sendWebFileState(CoService cs, ChatMessageBase msg) {
		// A null message sends nothing; every packBody case for these sub-commands dereferences
		// msg.
		if (msg != null) {
			WebFileProtocol p = (WebFileProtocol) cs.getProtocolHandler().getCCProtocol(1428);
			p.setMsg(msg);
			p.sendWithSub(3);
		}
	}
	
	/**
	 * 发送撤回离线文件指令
	 * @param cs
	 * @param msg	离线文件条目
	 */
	public static void sendWebFileRevoke(CoService cs, ChatMessageBase msg) {
		if (msg != null) {
			WebFileProtocol p = (WebFileProtocol) cs.getProtocolHandler().getCCProtocol(1428);
			p.setMsg(msg);
			p.sendWithSub(8);
		}
	}
	
	/**
	 * NsWPList, 0x594-0x7, sendSharingTime
	 * @param cs
	 * @param msg	离线文件本地对象
	 * @param saveState	保存状态
	 * @param days	保存天数
	 */
	public static void sendSharingTime(CoService cs, ChatMessageBase msg, int saveState, int days) {
		if (msg != null) {
			WebFileProtocol p = (WebFileProtocol) cs.getProtocolHandler().getCCProtocol(1428);
			p.setMsg(msg);
			
			p.setSaveState(saveState);
			p.setDays(days);
			
			p.sendWithSub(7);
			
			Logger2.info("webFile~","NsWPList, 0x594-0x7, onSend, nsID=" + msg.getChatType() + ", saveState=" + saveState + ", days=" + days);
		}
	}
	
	/**
	 * 发送删除离线文件指令
	 * @param cs
	 * @param msg	离线文件条目
	 */
	public static void sendWebFileDelete(CoService cs, ChatMessageBase msg) {
		if (msg != null) {
			WebFileProtocol p = (WebFileProtocol) cs.getProtocolHandler().getCCProtocol(1428);
			p.setMsg(msg);
			p.sendWithSub(2);
		}
	}
	
	/**
	 * 发送更改添加文件自动确认结果
	 * @param fileType	文件类型
	 * @param senderId
	 * @param isAutoConfirm	是否自动接收
	 * @param receiverId
	 * @param list
	 * @param hashKey 当前会话对象hashKey
	 */
	public static void sendFileSettings(int fileType, int senderId, boolean isAutoConfirm,
			int receiverId, int list, String hashKey) {
		WebFileProtocol p = (WebFileProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1428);
		// enabled is also read by onRespond cases 16 and 17 as the list order flag, so this call
		// decides whether their entries are appended or prepended.
		p.enabled = isAutoConfirm;
		p.senderId = senderId;
		p.receiverId = receiverId;
		
		p.fileType = fileType;
		p.listType = list;
		
		// An empty or null hashKey leaves srcType and srcUid at 0; otherwise the key is split into
		// type and uid and the type converted to wire numbering, e.g. parsed {1, 42} gives srcType
		// 3 and srcUid 42.
		int uid = 0;
		int destType = 0;
		if (!TextUtils.isEmpty(hashKey)) {
			int[] result = BaseChatObject.parseHashKey(hashKey);
			destType = WebFileProtocol.toNetType(result[0]);
			uid = result[1];
		}
		
		p.srcType = destType;
		p.srcUid = uid;
		
		p.sendWithSub(16);
	}
	
	/**
	 * 发送更改离线文件自动下载设置的缓存
	 * @param cs
	 * @param targetID
	 * @param isAutoConfirm
	 * @param fileType	文件类型
	 */
	public static void sendOfflineFileSettings(CoService cs, String targetID, boolean isAutoConfirm,
			int senderId, int receiverId, int fileType) {
		WebFileProtocol p = (WebFileProtocol) cs.getProtocolHandler().getCCProtocol(1428);
		// listType, srcType and srcUid are not touched here; sub-command 17 writes destUid and
		// destType from setDestination instead.
		p.setDestination(targetID);
		
		p.enabled = isAutoConfirm;
		p.senderId = senderId;
		p.receiverId = receiverId;
		
		p.fileType = fileType;
		
		p.sendWithSub(17);
	}
	
	/**
	 * 转发离线文件给多个目的地
	 * @param cs
	 * @param msg
	 * @param destinations	转发的目的地
	 */
	public static void sendWebFileToUsers(CoService cs, ChatMessageBase msg, List<String> destinations) {
		WebFileProtocol p = (WebFileProtocol) cs.getProtocolHandler().getCCProtocol(1428);
		p.setMsg(msg);
		
		// The list is kept by reference and read when sub-command 15 is packed, so it must not be
		// null at that point.
		p.setDestinations(destinations);
		p.sendWithSub(15);
	}
	
	/**
	 * 发送单人转发离线文件命令
	 * @param cs
	 * @param msg
	 * @param destination
	 */
	public static void sendWebFileToUser(CoService cs, ChatMessageBase msg, String destination) {
		WebFileProtocol p = (WebFileProtocol) cs.getProtocolHandler().getCCProtocol(1428);
		p.setMsg(msg);
		
		// A one-element list reuses the same sub-command 15 packing as the multi-destination send.
		LinkedList<String> destinations = new LinkedList<String>();
		destinations.add(destination);
		
		p.setDestinations(destinations);
		p.sendWithSub(15);
	}
	
	
	
	//******************************************************************************************
	// [成员对象]
	//******************************************************************************************
	private ChatMessageBase msg = null;
	/**
	 * saveState and days are written as single bytes, so only their low 8 bits reach the wire.
	 */
	private int saveState = 0;
	private int days = 0;
	
	/**
	 * Set only by setDestination and written only by sub-command 17.
	 */
	private int destType = 0;
	private int destUid = 0;
	private List<String> destinations = null;
	
	/**
	 * Stays true until a settings send changes it; it is both the auto-confirm byte on the wire
	 * and the list order flag in responses.
	 */
	private boolean enabled = true;
	private int senderId = 0;
	private int receiverId = 0;
	/**
	 * 101 is the file type byte written by sub-commands 16 and 17 when no settings call has set
	 * another.
	 */
	private int fileType = 101;
	
	/**
	 * Set only by sendFileSettings and written only by sub-command 16.
	 */
	private int listType = 0;
	private int srcType = 0;
	private int srcUid = 0;
	
	
	//******************************************************************************************
	// [实现方法]
	//******************************************************************************************
	// 构造函数
	public WebFileProtocol(CoService cs) {
		super(1428, cs);
	}
	
	// 设置消息条目
	private void setMsg(ChatMessageBase msg) {
		this.msg = msg;
	}
	
	// 设置保存状态
	private void setSaveState(int saveState) {
		this.saveState = saveState;
	}
	
	// 设置保存天数
	private void setDays(int days) {
		this.days = days;
	}
	
	// 设置转发的目的地
	private void setDestinations(List<String> destinations) {
		this.destinations = destinations;
	}
	
	// 设置获取自动下文件设置的目的地 
	private void setDestination(String destination) {
		// Assumes the hash key parses into at least a type and a uid; the type is stored in wire
		// numbering.
		int[] result = BaseChatObject.parseHashKey(destination);
		destType = WebFileProtocol.toNetType(result[0]);
		destUid = result[1];
	}
	
	@Override
	public boolean packBody(int subCmd, WriteBuffer dataBuf) {
		switch (subCmd) {
			// Delete and state (2 and 3) send the same five ints, ending in the constant 3; revoke
			// (8) omits that trailing int.
			case 2: {
				// NsWPList, 0x594-0x2
				dataBuf.writeInt(WebFileProtocol.toNetType(msg.getState()));
				dataBuf.writeInt(msg.getFileType());
				dataBuf.writeInt(msg.getStatus());
				dataBuf.writeInt(msg.getChatType());
				dataBuf.writeInt(3);
				
				break;
			}
			case 3: {
				// NsWPList, 0x594-0x3, sendFileState
				dataBuf.writeInt(WebFileProtocol.toNetType(msg.getState()));
				dataBuf.writeInt(msg.getFileType());
				dataBuf.writeInt(msg.getStatus());
				dataBuf.writeInt(msg.getChatType());
				dataBuf.writeInt(3);
				
				break;
			}
			case 8: {
				dataBuf.writeInt(WebFileProtocol.toNetType(msg.getState()));
				dataBuf.writeInt(msg.getFileType());
				dataBuf.writeInt(msg.getStatus());
				dataBuf.writeInt(msg.getChatType());
				
				break;
			}
			case 7: {
				// NsWPList, 0x594-0x7, sendSharingTime
				dataBuf.writeInt(WebFileProtocol.toNetType(msg.getState()));
				dataBuf.writeInt(msg.getFileType());
				dataBuf.writeInt(msg.getStatus());
				dataBuf.writeInt(msg.getChatType());
				
				// Sharing time inserts the two settings bytes between the message ids and the
				// trailing 3.
				dataBuf.writeByte((byte) saveState);
				dataBuf.writeByte((byte) days);
				dataBuf.writeInt(3);
				
				break;
			}
			case 17: {
				// Settings body: auto-confirm byte, the two ids, destination uid and wire type, a
				// constant byte 20, then the file type as one byte.
				dataBuf.writeByte((byte) (enabled ? 0x01 : 0x00));
				dataBuf.writeInt(senderId);
				dataBuf.writeInt(receiverId);
				
				dataBuf.writeInt(destUid);						// dstUid
				dataBuf.writeByte((byte) destType);	// dstType
				dataBuf.writeByte((byte) 20);
				dataBuf.writeByte((byte) fileType);	// 文件类型
				Logger2.wtf("webFile~","NsOfflineFileList(onSend) : " + fileType);
				
				break;
			}
			case 16: {
				dataBuf.writeByte((byte) (enabled ? 0x01 :0x00));
				dataBuf.writeInt(senderId);
				dataBuf.writeInt(receiverId);
				
				// Same layout as sub-command 17, but with a list type int first and the source uid
				// and type taken from sendFileSettings.
				dataBuf.writeInt(listType);
				dataBuf.writeInt(srcUid);
				dataBuf.writeByte((byte) srcType);
				dataBuf.writeByte((byte) 20);
				dataBuf.writeByte((byte) fileType);	// 文件类型
				
				break;
			}
			case 15: {
				Logger2.debug("webFile~", "发送------------------------------------");
				
				// The first byte and the directory choice both follow fileScale: 0 sends action 1
				// and moves from the message's old state directory to 10001, while any other scale
				// sends 0 with 10000 for both.
				dataBuf.writeByte((byte) (msg.getFileScale() == 0 ? 0x01 : 0x00));
				Logger2.debug("webFile~", "act=" + (msg.getFileScale() == 0 ? 0x01 : 0x00));
				
				dataBuf.writeInt(WebFileProtocol.toNetType(msg.getState()));
				Logger2.debug("webFile~", "getType=" + msg.getState() + ", key id = " + msg.getMsgId());
				
				dataBuf.writeInt(msg.getFileType());
				Logger2.debug("webFile~", "getSendID=" + msg.getFileType());
				
				dataBuf.writeInt(msg.getStatus());
				Logger2.debug("webFile~", "getRecID=" + msg.getStatus());
				
				dataBuf.writeInt(msg.getChatType());
				Logger2.debug("webFile~", "srcFileId=" + msg.getChatType());
				
				dataBuf.writeByte((byte) 1);
				Logger2.debug("webFile~", "Flag=1");
				
				// 目的目录和源目录
				int dstDirId = 0;
				int srcDirId = 0;
				
				if (msg.getFileScale() == 0) {
					srcDirId = msg.getOldState();
					dstDirId = 10001;
				} else {
					srcDirId = 10000;
					dstDirId = 10000;
				}
				
				// Directory ids travel as GBK decimal strings, e.g. 10001 is sent as the text
				// "10001".
				dataBuf.writeGbkString(dstDirId + "");
				Logger2.debug("webFile~", "_dstDirId=" + dstDirId);
				dataBuf.writeGbkString(srcDirId + "");
				Logger2.debug("webFile~", "_srcDirId=" + srcDirId);
				
				// destinations为广播的目的地列表(uid和type)
				int count = destinations.size();
				// The count is a short, followed by a uid int and a wire type byte for each entry;
				// calling size() on a null list would throw here.
				dataBuf.writeShort(count);
				Logger2.debug("webFile~", "count=" + count);
				for (String destination : destinations) {
					int[] result = BaseChatObject.parseHashKey(destination);
					
					dataBuf.writeInt(result[1]);
					Logger2.debug("webFile~", "destUid=" + result[1]);
					
					int destType = WebFileProtocol.toNetType(result[0]);
					dataBuf.writeByte((byte) destType);
					Logger2.debug("webFile~", "destType=" + destType);
				}
				
				// The body ends with the current elapsed-seconds value.
				dataBuf.writeInt(TimeUtil.getElapsedSeconds());
				
				break;
			}
		}
		
		// Unlisted sub-commands send an empty body and still report success.
		return true;
	}
	
	@Override
	public boolean onRespond(int cmd, ReadBuffer resp) {
		// 首字节为子命令
		byte subCmd = resp.readByte();
		
		ChatMessageBase msg;
		int type;
		int sendID;
		int revID;
		int nsID;
		
		// Every handled reply looks up its file message through this background store by server
		// id, sender and receiver.
		WebFileListBG webFileBG = m_service.getObjectManager().getBgY();
		switch (subCmd) {
			case 2: {
				// A nonzero status byte skips the whole reply without reading further.
				if (resp.readByte() == 0) {
					type = resp.readInt();
					sendID = resp.readInt();
					revID = resp.readInt();
					
					nsID = resp.readInt();
					
					// The trailing GBK string is read only to advance the buffer and is discarded.
					resp.readGbkString();
					
					Logger2.info("webFile~", "NsOfflineFileList, 0x594-0x2,  nsID=" + nsID + " type=" + type + " sendID="+sendID);
					msg = webFileBG.getOrCreateFileByKey(nsID, sendID, revID);
					// The file becomes content type 11 with download state 3, and is registered
					// and pushed out before a chat message is built from it.
					msg.setContentType(11);
					msg.setDownloadState(3);
					msg.register();
					webFileBG.sendFileMsg(msg);
					
					ChatMsg chatMsg = m_service.getChatMsgManager().createFromFileMsg(msg);
					if (chatMsg == null) {
						Logger2.error("webFile~", "生成撤回文件聊天消息失败，数据项有误!!");
						// This break leaves the switch, so no chat message is received or sent
						// when building fails.
						break;
					}
					chatMsg.parseData();
					// The chat message is received locally first, then sent to the file's account
					// key and tracked as sending under that same key.
					String hashKey = msg.getAccountName();
					m_service.getChatMsgManager().receiveMsg(chatMsg);
					SendChatProtocol.sendChat(m_service, hashKey, chatMsg);
	        		m_service.getSendingMsgManager().addSendMsg(hashKey, chatMsg);
				}
				break;
			}
			case 3: {
				byte existFlag = resp.readByte();
				type = resp.readInt();
				sendID = resp.readInt();
				revID = resp.readInt();
				nsID = resp.readInt();
				byte flag = resp.readByte();
				int size = resp.readInt();
				
				msg = webFileBG.getOrCreateFileByKey(nsID, sendID, revID);
				Logger2.info("webFile~", "NsOfflineFileList, 0x594-0x3, exist=" + existFlag + " nsID=" + nsID + " type=" + type + " sendID=" + sendID + " recID=" + revID + " flag=" + flag + " time=" + size + ", keyID=" + msg.getMsgId() + " , " + msg.getContentType());
				
				// Content type becomes 5 when existFlag is not 1 or the flag is not 0, 1 or 5,
				// unless it is already 1; e.g. existFlag 1 with flag 2 turns type 3 into 5, while
				// flag 5 leaves it.
				if ((existFlag != 1 || (flag != 0 && flag != 1 && flag != 5)) && msg.getContentType() != 1) {
					msg.setContentType(5);
				}
				msg.setDownloadState(flag);
				// The int logged as time is stored as the file size.
				msg.setFileSize(size);
				msg.setRead(true);
				msg.register();
				webFileBG.sendFileMsg(msg);
				// Pending tasks for this message run only after it has been updated and pushed
				// out.
				webFileBG.runPendingTasks(msg, 0);
				break;
			}
			case 7: {
				byte result = resp.readByte();
				type = resp.readInt();
				sendID = resp.readInt();
				revID = resp.readInt();
				nsID = resp.readInt();
				byte flag = resp.readByte();
				byte shareDays = resp.readByte();
				Logger2.info("webFile~", "NsOfflineFileList, 0x594-0x7, setSharingTime, result=" + result + ", nsID=" + nsID + ", type=" + type + ", flag=" + flag + ", days=" + shareDays);
				
				msg = webFileBG.getOrCreateFileByKey(nsID, sendID, revID);
				// The offline task keyed by the message id is set to state 1 before any result
				// check, even when the result is a failure.
				m_service.getOfflineFileTaskMgr().setTaskState(1, "" + msg.getMsgId());
				// shareDays is a signed byte, so values read as negative skip the state and size
				// update, but the message is still registered and pushed.
				if (shareDays >= 0) {
					int state;
					// Result 1 or 2 gives state 3; result 3, or result 0 with flag 1, gives state
					// 1; anything else gives 0, e.g. result 0 with flag 2 gives 0.
					if (result != 1 && result != 2) {
						if (result != 3 && (result != 0 || flag != 1)) {
							state = 0;
						} else {
							state = 1;
						}
					} else {
						state = 3;
					}
					msg.setDownloadState(state);
					// The size field holds the sharing period in seconds minus one, e.g. 7 days
					// gives 7*86400-1 = 604799.
					msg.setFileSize(shareDays * 60 * 60 * 24 - 1);
					if (state == 3 && msg.getContentType() != 1) {
						msg.setContentType(5);
					}
				}
				msg.register();
				webFileBG.sendFileMsg(msg);
				break;
			}
			case 15: {
				boolean result = true;
				int srcId = resp.readInt();
				// Each entry's five fields are read even after a failure, which keeps the buffer
				// aligned for the next entry.
				int count = resp.readShort();
				
				for (int index = 0; index < count; index++) {
					byte resultCode = resp.readByte();
					int dstUid = resp.readInt();
					byte dstType = resp.readByte();
					int newMsgKey = resp.readInt();
					String filename = resp.readGbkString();
					
					// result latches false: after the first nonzero code, every later entry is
					// also reported false.
					if (result && resultCode == 0) {
						result = true;
						
					} else {
						result = false;
						
					}
					// The reply's wire type is converted back to local numbering before the key is
					// built, e.g. wire 3 becomes local 1.
					String msgKey = BaseChatObject.makeHashKey(WebFileProtocol.toLocalType(dstType), dstUid);
					m_service.getFakeSendingMsgManager().confirmWpTranspond(result, srcId, msgKey, newMsgKey, filename);
				}
				// The success string is sent only when every code was 0; an empty list also leaves
				// result true.
				if (result) {
					m_service.sendStringCommand(m_service.getResources().getString(R.string.transmit_success));
					
				}
				break;
			}
			case 16: {
				byte getFileType = resp.readByte();
				// count is a signed byte, so a value above 127 reads negative and the loop does
				// not run.
				byte count = resp.readByte();
				
				// The logged-in user's id decides which side of each file is the peer.
				int sendId = m_service.getMsgKeyHolder().userId;
				
				HashList<Integer, ChatMessageBase> messageList = new HashList<Integer, ChatMessageBase>();
				// isTail is the enabled field left by the last settings send, not a value from
				// this reply: true appends each entry, false puts it first and so reverses arrival
				// order.
				boolean isTail = enabled;
				
				for (int index = 0; index < count; index++) {
					resp.readInt();
					String content = resp.readUtf8String();
					nsID = resp.readInt();
					sendID = resp.readInt();
					revID = resp.readInt();
					byte type2 = resp.readByte();
					byte downloadState = resp.readByte();
					int filesize = resp.readInt();
					byte scale = resp.readByte();	// 规模
					byte isSend = resp.readByte();
					byte isTopFly = resp.readByte();	// 是否置顶标志
					int groupId = resp.readInt();
					OfflineMsgData obj = new OfflineMsgData();
					// The first int of each entry is skipped; the content text fills the message
					// only when it parses, otherwise only the wire fields below are applied.
					boolean parsed = obj.parse(content);
					
		        	msg = webFileBG.getOrCreateFileByKey(nsID, sendID, revID);
		        	msg.setState(WebFileProtocol.toLocalType(type2));
		        	
		        	if (parsed) {
		        		msg = obj.updateChatMessage(msg);
		        	}
		        	// The key uses the other party: if this user is the receiver, the sender's id
		        	// is used, otherwise the receiver's; e.g. own id 100, sendID 7, revID 100
		        	// gives uid 7.
		        	String hashKey = BaseChatObject.makeHashKey(WebFileProtocol.toLocalType(type2), revID == sendId ? sendID : revID);
		        	msg.setAccountName(hashKey);
		        	msg.setDownloadState(downloadState);
		        	msg.setFileSize(filesize);
		        	msg.setSent(isSend == 1 ? true : false);
		        	msg.setTop(isTopFly == 1 ? true : false);
		        	msg.setFileScale(scale);
		        	msg.setGroupId(groupId);
		        	Logger2.info("webFile~", "NsOfflineFileList(GET_ALL_WEB_FILE_LIST_BY_TYPE) : " + nsID + " , " + sendID + " , " + groupId + " , " + scale + " , "
		    				+ msg.getFileScale() + " , " + msg.getAccountName() + " , " + msg.getFilePath());
		        	
		        	if (isTail) {
		        		messageList.append(msg.getMsgId(), msg);
		        	} else {
		        		messageList.addFirst(msg.getMsgId(), msg);
		        	}
				}
				// A trailing byte follows the entries and is passed to the refresh as isTail3.
				byte isTail3 = resp.readByte();
				
				// One entry is replaced singly and several as a map; an empty reply replaces
				// nothing but still refreshes with an empty list.
				if (count == 1) {
					m_service.getObjectManager().replaceChatMsg(messageList.first());
					
				} else if (count > 1) {
					m_service.getObjectManager().replaceChatMsgMap(messageList);
					
				}
				Logger2.wtf("webFile~", "NsOfflineFileList(GET_WEB_FILE_LIST_BY_TYPE) :  , " + count + " , " + isTail3 + " , " + getFileType + " , "+ isTail);
				// Sub-command 16 replies refresh request 14 with no account key.
				webFileBG.setRefreshParams(ChatMessageRequest.fromSubCmd(14), null, isTail3, isTail, messageList);
				break;
			}
			case 17: {
				// Uid and type are read once and give one account key for every entry in this
				// reply.
				int uid = resp.readInt();
				int localType = WebFileProtocol.toLocalType(resp.readByte());
				byte getFileType = resp.readByte();
				byte count = resp.readByte();
				
				int sendId = m_service.getMsgKeyHolder().userId;
				
				HashList<Integer, ChatMessageBase> messageList = new HashList<Integer, ChatMessageBase>();
				String hashKey = BaseChatObject.makeHashKey(localType, uid);
				boolean isTail = enabled;
				
				for (int index = 0; index < count; index++) {
					resp.readInt();
					String content = resp.readUtf8String();
					nsID = resp.readInt();
					sendID = resp.readInt();
					byte downloadState = resp.readByte();
					int filesize = resp.readInt();
					byte scale = resp.readByte();	// 规模
					byte isSend = resp.readByte();
					byte isTopFly = resp.readByte();	// 是否置顶标志
					int groupId = resp.readInt();
					OfflineMsgData obj = new OfflineMsgData();
					boolean flag2 = obj.parse(content);
					
		        	// For local type 0, a file sent by someone else is keyed with this user as
		        	// receiver; otherwise the reply's uid is used, e.g. own id 100, sendID 7, uid
		        	// 7 gives receiver 100.
		        	msg = webFileBG.getOrCreateFileByKey(nsID, sendID, localType == 0 && sendID != sendId ? sendId : uid);
		        	msg.setState(localType);
		        	
		        	if (flag2) {
		        		msg = obj.updateChatMessage(msg);
		        	}
		        	msg.setAccountName(hashKey);
		        	msg.setDownloadState(downloadState);
		        	msg.setFileSize(filesize);
		        	msg.setSent(isSend == 1 ? true : false);
		        	msg.setTop(isTopFly == 1 ? true : false);
		        	msg.setFileScale(scale);
		        	msg.setGroupId(groupId);
		        	
		        	if (isTail) {
		        		messageList.append(msg.getMsgId(), msg);
		        	} else {
		        		messageList.addFirst(msg.getMsgId(), msg);
		        	}
				}
				byte isTail3 = resp.readByte();
				
				if (count == 1) {
					m_service.getObjectManager().replaceChatMsg(messageList.first());
					
				} else if (count > 1) {
					m_service.getObjectManager().replaceChatMsgMap(messageList);
					
				}
				Logger2.wtf("webFile~", "NsOfflineFileList(GET_WEB_FILE_LIST_BY_TYPE) : " + hashKey + " , " + count + " , " + isTail3 + " , " + getFileType + " , "+ isTail);
				// Sub-command 17 replies refresh request 13 with this reply's account key.
				webFileBG.setRefreshParams(ChatMessageRequest.fromSubCmd(13), hashKey, isTail3, isTail, messageList);
				break;
			}
			case 20: {
				nsID = resp.readInt();
				// The byte after the id is read and skipped.
				resp.readByte();
				sendID = resp.readInt();
				revID = resp.readInt();
				// Any revoked byte other than 1 counts as not revoked.
				int revoked = resp.readByte() == 1 ? 1 : 0;
				
				msg = webFileBG.getOrCreateFileByKey(nsID, sendID, revID);
				// A revoked file ends in state 3 with its offline task set to state 1; the flag
				// and size are read only when the file is not revoked.
				if (revoked != 0) {
					m_service.getOfflineFileTaskMgr().setTaskState(1, "" + msg.getMsgId());
					msg.setDownloadState(3);
				} else {
					byte flag = resp.readByte();
					int size = resp.readInt();
					// Flag 1 gives state 1; otherwise a size of 0 or less gives 6, else 0. The
					// stored size is one less, e.g. size 0 gives state 6 and size -1.
					if (flag == 1) {
						msg.setDownloadState(1);
					} else if (size <= 0) {
						msg.setDownloadState(6);
					} else {
						msg.setDownloadState(0);
					}
					msg.setFileSize(size - 1);
				}
				webFileBG.sendFileMsg(msg);
				break;
			}
			// Unknown sub-commands are ignored, and the reply still returns true.
			default:
				break;
		}
		
		return true;
	}
	
	/**
	 * Maps local chat types to wire numbers by swapping 1 and 3 and keeping 0 and 2; anything else
	 * gives -1, e.g. 1 becomes 3.
	 */
	public static int toNetType(int type) {
		int peerType = 0;
		switch (type) {
			case 0: {
				peerType = 0;
				break;
			}
			case 1: {
				peerType = 3;
				break;
			}
			case 2: {
				peerType = 2;
				break;
			}
			case 3: {
				peerType = 1;
				break;
			}
			
			default:
				peerType = -1;
				break;
		}
		return peerType;
	}
	
	/**
	 * Uses the same table as toNetType, so applying either one twice returns the original for 0 to
	 * 3; e.g. wire 3 becomes local 1.
	 */
	public static int toLocalType(int type) {
		int peerType = 0;
		switch (type) {
			case 0: {
				peerType = 0;
				break;
			}
			case 1: {
				peerType = 3;
				break;
			}
			case 2: {
				peerType = 2;
				break;
			}
			case 3: {
				peerType = 1;
				break;
			}
			
			default:
				peerType = -1;
				break;
		}
		return peerType;
	}
	
}
