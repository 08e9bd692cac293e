/*
 * Exchanges office-assistant messages under command 1834, with one subcommand per request or
 * reply. The static helpers put their arguments into the fields of the instance the handler
 * returns for 1834, then call sendWithSub with the sub number that packBody switches on to
 * serialise those fields. Fields are changed only by the setters, so a value set for one request
 * stays in place for the next. onRespond reads a leading sub byte and decodes that reply. It can
 * turn sequence ranges and monthly counts into PullRoamMessage posts, store or delete one roamed
 * message per packet, end history paging, or apply approval-state updates.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.OfficeAssistantInfo;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.core.CoService;
import com.norraVik.database.CCDatabaseManager;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.PullRoamMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficeAssistantChatProtocol extends MultiSubProtocol{
	//cmd:1834
	
	private int uid = 0;
	/**
	 * Written to the wire as a single byte, so a value of 200 goes out as -56.
	 */
	private int clientFlag = 0;
	private int appState = 0;
	private int startSeqId = 0;			// 起始消息序列号
	private int viewNum = 0;			// 本次需要浏览数量
	private int direct = 0;
	private int year = 0;
	private int month = 0;
	/**
	 * Stays null until sendAppMsgRequest sets it; sub 5 reads its size and each element.
	 */
	private ConcurrentObjectList<Integer> appMsgIds = null;
	/**
	 * Sent as the leading int of sub 2; it is -1 until sendOfficeChatRequest sets it.
	 */
	private int companyId= -1;
	/**
	 * Both null and empty are written as a count of 0 in sub 2.
	 */
	private List<Integer> chatSeqIds = new ArrayList<Integer>();
	
	public OfficeAssistantChatProtocol(CoService _service){
		super(1834, _service);
	}
	
	/**
	 * Sub 2 request: pages office-assistant history for the given company and user, starting at
	 * startSeqId, viewNum messages in direction direct, plus any explicit chat sequence ids.
	 */
	public static void sendOfficeChatRequest(CoService _service, int _nClientFlag, int _companyId, int _uid, int _appState, int _startSeqId, int _viewNum, int _direct,List<Integer> _chatSeqIDs ){
		OfficeAssistantChatProtocol oProtocol = (OfficeAssistantChatProtocol) _service.getProtocolHandler().getCCProtocol(1834);
		oProtocol.setClientFlag(_nClientFlag);
		oProtocol.setCompanyId(_companyId);
		oProtocol.setUid(_uid);
		oProtocol.setAppState(_appState);
		oProtocol.setStartSeqId(_startSeqId);
		oProtocol.setViewNum(_viewNum);
		oProtocol.setDirect(_direct);
		oProtocol.setChatSeqIds(_chatSeqIDs);
		oProtocol.sendWithSub(2);
	}
	
	/**
	 * Sub 5 request asks the server for the current state of each listed app message; the reply is
	 * handled by case 5 of onRespond.
	 */
	public static void sendAppMsgRequest(CoService _service, int _nClientFlag, ConcurrentObjectList<Integer> _oIDs){
    	OfficeAssistantChatProtocol oProtocol = (OfficeAssistantChatProtocol) _service.getProtocolHandler().getCCProtocol(1834);
    	oProtocol.setClientFlag(_nClientFlag);
    	oProtocol.setAppMsgIds(_oIDs);
    	oProtocol.sendWithSub(5);
    	
    }
	
	private void setUid(int _value){
		this.uid = _value;
	}
	
	private void setClientFlag(int _value){
		this.clientFlag = _value;
	}
	
	private void setAppState(int _value){
		this.appState = _value;
	}
	
	private void setChatSeqIds(List<Integer> _value){
	    this.chatSeqIds = _value;
	}
	
	private void setStartSeqId(int _value){
		this.startSeqId = _value;
	}
	
	private void setViewNum(int _value){
		this.viewNum = _value;
	}
	
	private void setDirect(int _value){
		this.direct = _value;
	}
	
	private void setAppMsgIds(ConcurrentObjectList<Integer> _value){
		this.appMsgIds = _value;
	}
	
	private void setCompanyId(int _value){
		this.companyId = _value;
	}
	
	/**
	 * Lays out the body for each sub. Sub 0 is int uid, byte flag, byte state (6 bytes). Sub 2 is
	 * int company, byte flag, int uid, int start, short view, byte direct, int count, count ints,
	 * byte state, so 3 seq ids give 4+1+4+4+2+1+4+12+1 = 33 bytes. Sub 5 is byte flag, short
	 * count, ints. Sub 4 is int uid, short year, byte month. Any other sub writes nothing and
	 * still returns true.
	 */
	@Override
	public boolean packBody(int _nSub, WriteBuffer _oBuffer){
		Logger2.error("officeAssistant, NsOfficeAssistantChat, 0x72a, onSend, subCMD= " + _nSub);
		switch(_nSub){
		case 0:
			_oBuffer.writeInt(this.uid);
			_oBuffer.writeByte((byte)this.clientFlag);
			_oBuffer.writeByte((byte)this.appState);
			Logger2.error("officeAssistant, NsOfficeAssistantChat, 0x72a-0x0, onSend, uid= " + this.uid
					+ ", clientFlag= " + (byte)this.clientFlag + ", appState= " + (byte)this.appState);
			break;
		case 2:
			Logger2.error("officeAssistant,NsOfficeAssistantChat, 0x72a-0x2, onSend clientFlag= "+this.clientFlag +", uid= "+this.uid
					+", startSeqID= "+this.startSeqId + ", viewNum= " + this.viewNum + ", direct= " + this.direct + ", chatSeqIDs= "+ (this.chatSeqIds==null?"null":this.chatSeqIds.size())
					+", appState= "+ this.appState+",mCompanyID="+this.companyId);
			_oBuffer.writeInt(this.companyId);
			_oBuffer.writeByte((byte)this.clientFlag);
			_oBuffer.writeInt(this.uid);
			_oBuffer.writeInt(this.startSeqId);
			_oBuffer.writeShort(this.viewNum);
			_oBuffer.writeByte((byte)this.direct);
			// The count int is always written, so the server can read the ids with a fixed layout
			// even when there are none.
			if(this.chatSeqIds!=null&&this.chatSeqIds.size()>0){
				_oBuffer.writeInt(this.chatSeqIds.size());
		        for (int i = 0; i < this.chatSeqIds.size(); i++) {
		            _oBuffer.writeInt(this.chatSeqIds.get(i));
		        }
			}else{
				_oBuffer.writeInt(0);
			}
			_oBuffer.writeByte((byte)this.appState);
			break;
		case 5:
			// The log line grows by one msgID entry per id written, so it ends up listing the
			// whole request.
			String sLog = "officeAssistant, NsOfficeAssistantChat, 0x72a-0x5, onSend, clientFlag= " + (byte)this.clientFlag + ", appMsgIDs= " + this.appMsgIds.size();
			_oBuffer.writeByte((byte)this.clientFlag);
			_oBuffer.writeShort(this.appMsgIds.size());
			for(int i = 0; i < this.appMsgIds.size(); i++){
				_oBuffer.writeInt(this.appMsgIds.get(i));
				sLog += ", msgID= " + String.valueOf(this.appMsgIds.get(i));
			}
			Logger2.error(sLog);
			break;
		case 4:
			_oBuffer.writeInt(this.uid);
			_oBuffer.writeShort(this.year);
			_oBuffer.writeByte((byte)this.month);
			Logger2.error("officeAssistant, NsOfficeAssistantChat, 0x72a-0x4, onSend, uid= " + this.uid
					+ ", year= " + this.year + ", month= " + (byte)this.month);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Every reply starts with the sub byte, and each case must read its fields in exactly the
	 * order the server wrote them.
	 */
	@Override
	public void onRespond(ReadBuffer _oBuffer){
		byte nSubCMD = _oBuffer.readByte();
		Logger2.error("officeAssistant, NsOfficeAssistantChat, 0x72a, onRespond, subID= " + nSubCMD);
		switch(nSubCMD){
		case 0:
		{
			// The sub 0 reply is uid, flag, max seq and min seq, and it is passed on unchanged as
			// a sub 0 PullRoamMessage.
			int uId = _oBuffer.readInt();
			byte nClientFlag = _oBuffer.readByte();
			int nMaxSeq = _oBuffer.readInt();
			int nMinSeq = _oBuffer.readInt();
			Logger2.error("officeAssistant, NsOfficeAssistantChat, 0x72a-0x0, onRespond, uid= " + uId
					+ ", clientFlag= " + nClientFlag + ", maxSeq= " + nMaxSeq + ", minSeq= " + nMinSeq);
			
			PullRoamMessage oMessage = PullRoamMessage.createWithSubCmd(0);
			oMessage.setUid(uId);
			oMessage.setClientFlag(nClientFlag);
			oMessage.setMaxSeq(nMaxSeq);
			oMessage.setMinSeq(nMinSeq);

			m_service.postProcessMessage(oMessage);
			
			break;
		}
			
		case 2:
		{
			// Each sub 2 packet carries one message. globalNum is the total packet count and
			// globalidx is this packet's zero-based index.
			int companyId = _oBuffer.readInt();//企业Id
			int uid = _oBuffer.readInt();//用户Id
			int chatSeqID = _oBuffer.readInt();//消息seq
			byte clientFlag = _oBuffer.readByte();
			int globalNum = _oBuffer.readInt();
			int globalidx = _oBuffer.readInt();
			// This byte is read only to move the buffer forward to the exist flag.
			_oBuffer.readByte();
			byte nExist = _oBuffer.readByte();	// 1: 是，0：否
			// Subs 2, 3 and 5 all use the chat key from makeHashKey(0, 6) for the office-assistant
			// conversation.
			String sChatID = BaseChatObject.makeHashKey(0, 6);
			
			Logger2.error("officeAssistant, NsOfficeAssistantChat, 0x72a-0x2, onRespond, filterOfficeAssistant, totalnum= " + globalNum
					+ ", packIndex= " + globalidx + ", uid= " + uid + ", exist= " + nExist + ", chatSeq= " + chatSeqID + ", clientFlag= " + clientFlag+", companyId="+companyId);
		    
			// The app fields after the exist flag are present only when it is 1; otherwise the
			// packet ends here.
			if(nExist == 1){
				int nAppType = _oBuffer.readInt();
				String sAppData = _oBuffer.readGbkString();
				int nMsgTime = _oBuffer.readInt();
				byte nAppState = _oBuffer.readByte();
				String jSonSenderInfor = _oBuffer.readGbkString();

				
				int nAppID = -1;
				String sCreator = "";
				int nContractState = -1;
				
				// On a JSON failure the defaults stay: app id -1, creator empty, contract state
				// -1, and the message is still stored. A missing title does not stop the creator
				// and contract flag from being read.
				try{
					JSONObject oObject = new JSONObject(sAppData);
					nAppID = oObject.optInt("id", -1);
					sCreator = oObject.optString("creator", "");
					// The contract flag is read only for app type 14; any other type keeps -1.
					if(nAppType == 14)
						nContractState = oObject.optInt("flag", -1);
				}catch(JSONException e){
					Logger2.debug("officeAssistant", "NsOfficeAssistantChat, parseAppDataFromMessage exception.");
				}
				
				// appData内容需要重新封装一次
				String  sCc2Msg = BasePacker.buildTaggedMsg(15, sAppData);
				// The roamed card is stored as an incoming message from uid to the current user,
				// already read and marked sent successfully.
				ChatMsg oMsg = new ChatMsg(m_service);
				oMsg.setSendID(uid);
				oMsg.setDisplayType(6);
				oMsg.setRecType(0);
				oMsg.setRecID(m_service.getMsgKeyHolder().userId);
				oMsg.setClientTime(nMsgTime);
				oMsg.setServerTime(nMsgTime);
				// The tagged string built from the app data becomes the message's content source.
				oMsg.computeDataFromOriginalString(sCc2Msg);
				oMsg.setSent(false);
				oMsg.setIsRead(true);
				oMsg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
				oMsg.setChatSeq(chatSeqID);
				// the seq is the card's server id (as the push's message id): sub 5 and the delete below find it by it
				oMsg.setMsgID(chatSeqID);
				oMsg.setAppType(nAppType);
				oMsg.setEnterpriseId(companyId);
				
				
				OfficeAssistantInfo officeAssistantInfo = new OfficeAssistantInfo(m_service);
				officeAssistantInfo.setFingerPrint(oMsg.getHashKey());
				// The key joins type and app id, so type 14 with id 305 gives "14&305"; on a JSON
				// failure it becomes "14&-1".
				officeAssistantInfo.setHashKey(nAppType + "&" + nAppID);
				officeAssistantInfo.setHashKeyType(uid);
				officeAssistantInfo.setAppType(nAppType);
				officeAssistantInfo.setAppSubType(nAppID);
				officeAssistantInfo.setAppTag(sCreator);
				officeAssistantInfo.setApprovalFlag(nContractState);
				officeAssistantInfo.setAppState(nAppState);
				officeAssistantInfo.setEnterpriseId(companyId);
				// The app details are stored under the message hash key, which sub 5 later looks
				// up by fingerprint to update the state.
				m_service.getDatabaseManager().getMsgSendTable().insert(officeAssistantInfo);
				
				// The sender-info JSON is saved against the message hash key; sub 5 replaces it
				// with the approver string for that message.
				m_service.getDatabaseManager().getFileUploadTable().saveState(oMsg.getHashKey(), jSonSenderInfor);
				
				m_service.getChatMsgManager().receiveMsg(oMsg);
				
				// Sub 6 carries the fingerprint and app state so the processing side can show the
				// card's current state.
				PullRoamMessage hisMsg = PullRoamMessage.createWithSubCmd(6);
				hisMsg.setMsgFingerPrint(oMsg.getHashKey());
				hisMsg.setAppState(nAppState);
				m_service.postProcessMessage(hisMsg);
				
				
			}else if(chatSeqID != 0){
				// The server no longer has this seq. If a local copy exists, it is deleted from
				// the database and the manager, and a one-entry batch-delete packet (sub 46) is
				// posted.
				CCDatabaseManager oDbManager = m_service.getDatabaseManager();
	            ChatMsgDb oDB = oDbManager.getMsgTable(sChatID);
	            ChatMsg oChatMsg = oDB.getMsgByServiceId(m_service, chatSeqID);
				if(oChatMsg != null){
					String sMsgHashKey = oChatMsg.getHashKey();
					oDB.deleteMsgsByServiceId(chatSeqID);
					m_service.getChatMsgManager().removeMsg(sChatID, sMsgHashKey);						
					ProcessMsgPacket pmPacket = ProcessMsgPacket.ofSubCmd(46);
					pmPacket.setBatchDelChatFp(0,sMsgHashKey);
					pmPacket.setBatchDelChatHk(0, sChatID);
					pmPacket.setBatchDelChatGroupKey(0, oChatMsg.getGroupKey());
					pmPacket.setBatchDelChatNum(1);
					m_service.postProcessMessage(pmPacket);
						
					// The chat's last-line text is rebuilt from the newest remaining message; with
					// none left it becomes an empty string.
					ChatMsg oMaxSeqMsg = oDB.getLatestMsg(m_service);
					String sListShow = "";
					if(oMaxSeqMsg != null){
						oMaxSeqMsg.parseData();
						MsgData msgData = oMaxSeqMsg.getContent();
						sListShow = msgData.getDisplayText(m_service);
					}
					
					m_service.getObjectManager().getChatByKey(sChatID).setLastChat(sListShow);
					m_service.sendObjectUpdate(m_service.getObjectManager().getChatByKey(sChatID));
				}
			}

			// Roaming ends on the last packet, for example index 4 when globalNum is 5, or at once
			// when the server reports 0 packets.
			if(globalidx == (globalNum - 1) || globalNum == 0){
				m_service.getChatMsgManager().finishRoamMsg(sChatID);
			}
            
            break;
		}
			
		case 3:
		{
			// The sub 3 reply means no more history. Pulling stops before the flag and uid are
			// read, and the end hint is then posted as sub 51 for the office-assistant chat.
			m_service.getChatMsgManager().stopPull();
			int uid = 0;
			int nClientFlag = 0;
			nClientFlag = _oBuffer.readByte();
			uid = _oBuffer.readInt();
			Logger2.error("officeAssistant, NsOfficeAssistantChat, 0x72a-0x3, onRespond, clientFlag= " + nClientFlag + ", uid= " + uid);
			m_service.getChatMsgManager().clearPullState();
			
			String sChatID = BaseChatObject.makeHashKey(0, 6);
			
			ProcessMsgPacket oPacket = ProcessMsgPacket.ofSubCmdText(51, sChatID);
			oPacket.setHistoryEndHint(m_service.getString(R.string.no_more_msg));
			m_service.postProcessMessage(oPacket);
			break;
		}
			
		case 5:
		{
			// The sub 5 reply is byte flag and short count, then for each entry an int msg id, a
			// byte state and a GBK approver string.
			int nClientFlag = _oBuffer.readByte();
			int nMsgNum = _oBuffer.readShort();
			int nMsgID = -1;
			byte nState = -1;
			String sApprover = null;
			ChatMsg oChatMsg = null;
			CCDatabaseManager dbMgr = m_service.getDatabaseManager();
			String sChatID = BaseChatObject.makeHashKey(0, 6);
			
			
			ChatMsgCache oCache = m_service.getChatMsgManager().getMsgCache(sChatID);
			String sLog = "officeAssistant, NsOfficeAssistantChat, 0x72a-0x5, onRespond, clientFlag= " + nClientFlag + ", msgNum= " + nMsgNum;
			// Every entry must be read in full to keep the buffer aligned, and each entry's
			// state and approver are applied to its own message.
			for(int i = 0; i < nMsgNum; i++){
				nMsgID = _oBuffer.readInt();
				
				oChatMsg = null;
				if(oCache != null){
					// The memory cache is keyed by the id as text, so msg id 1024 is looked up as
					// "1024". On a miss the database is searched by service id.
					oChatMsg = oCache.getMsg(String.valueOf(nMsgID));
				}
				
				// State and approver are read after the lookup but still inside the loop, so the
				// id, state and string stay in wire order.
				nState = _oBuffer.readByte();
				sApprover = _oBuffer.readGbkString();
				
			    sLog += ", [msgID= " + nMsgID + ", appState= " + nState + "]";
			sLog += ", memory cache, chatMsg= ";
			sLog += ((oChatMsg == null) ? "null" : "is not null");
			
			if(oChatMsg == null){
				ChatMsgDb oDB = dbMgr.getMsgTable(sChatID);
				oChatMsg = oDB.getMsgByServiceId(m_service, nMsgID);
			}
			
			sLog += ", msgDB, chatMsg= ";
			sLog += ((oChatMsg == null) ? "null" : "is not null");
			
			if(oChatMsg != null){
				// The approver string replaces whatever was saved for this message, including the
				// sender info stored by sub 2.
				m_service.getDatabaseManager().getFileUploadTable().saveState(oChatMsg.getFingerprint(), sApprover);
				

				OfficeAssistantInfo officeAssistantInfo = m_service.getDatabaseManager().getMsgSendTable().getByFingerprint(m_service, oChatMsg.getFingerprint());
				// Only an existing app record gets the new state; a message with no record is
				// still updated in the chat.
				if(officeAssistantInfo != null){
					officeAssistantInfo.setAppState(nState);
					m_service.getDatabaseManager().getMsgSendTable().insert(officeAssistantInfo);
				}

				PullRoamMessage hisMsg = PullRoamMessage.createWithSubCmd(6);
				hisMsg.setMsgFingerPrint(oChatMsg.getFingerprint());
				hisMsg.setAppState(nState);
				m_service.postProcessMessage(hisMsg);

				// The parsed content is dropped and parsed again before updateMsgLocal, so the
				// updated message carries a freshly built view.
				oChatMsg.setContent((MsgData)null);
				oChatMsg.parseData();
				
				m_service.getChatMsgManager().updateMsgLocal(oChatMsg.getHashKey(), oChatMsg);
			}
			}
			Logger2.error(sLog);
			break;
		}
		case 4:
		{
			// The sub 4 reply is int uid, short year, byte month and byte count, then count pairs
			// of byte type and int number; 3 pairs take 15 bytes.
			int uId = _oBuffer.readInt();
			int nYear = _oBuffer.readShort();
			byte nMonth = _oBuffer.readByte();
			byte nLen = _oBuffer.readByte();
			
			int[] types = new int[nLen];
			int[] nums = new int[nLen];
			for(int i = 0; i < nLen; i++){
				types[i] = _oBuffer.readByte();
				nums[i] = _oBuffer.readInt();
			}
			
			Logger2.error("officeAssistant, NsOfficeAssistantChat, 0x72a-0x4, onRespond, uid= " + uId
					+ ", year= " + nYear + ", month= " + nMonth + ", len= " + nLen);
			
			PullRoamMessage oMessage = PullRoamMessage.createWithSubCmd(4);
			oMessage.setUid(uId);
			oMessage.setYear(nYear);
			oMessage.setMonth(nMonth);
			oMessage.setLen(nLen);
			// The type bytes go in as days and the numbers as min seqs, in the same index order as
			// read.
			oMessage.setDays(types);
			oMessage.setMinSeqs(nums);
			m_service.postProcessMessage(oMessage);
			
			break;
		}
		}
	}
	
}
