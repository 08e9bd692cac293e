/*
 * Routes a chat history fetch for one conversation to the protocol for its hash key type.
 * sendFullNetChatRecord drops requests with a non-positive eMsgId, logs unusual sizes and reports
 * very large ones through SendChatProtocol. It then parses the hash key and passes the roam and
 * delete start ids from the chat message manager, with the range and exist list, to the matching
 * request method.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.core.CoService;
import com.norraVik.exceptiondata.SubmissionExceptionData;
import com.norraVik.misc.Logger2;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.BaseChatObject;

import java.util.List;

public class FullNetChatRecordSender {
	/**
	 * <pre>
	 * 起始的msgNum或existList决定了上层发过来的消息id范围，是 [msgNum, msgNum+existList.next()) ;
	 * 这里再收缩一次，取得本地的范围，取到起始id为sMsgId(包括)
	 * 已有id为eMsgId(包括)，最后回调填欠的时候再去填
	 * </pre>
	 * */
	public static void sendFullNetChatRecord(CoService coService, int sMsgId, 
			String hashKey, int eMsgId, int sendOp, List<Integer> existList, int identity) {
		Logger2.debug("msgInfo", "sendNsFullNetChatRecordNew, num= " + sMsgId + ", hk= " + hashKey + ", start=" + sMsgId + ", msgNum=" + eMsgId 
			+", listExist : " + (null != existList ? existList.size() + ", " + existList : null) + ", clientFlag= " + identity);
		
		// A zero or negative eMsgId returns after logging the caller stack, so nothing is sent.
		if (eMsgId <= 0) {
			Logger2.debug("msgInfo", "NsFullNetChatRecord(sendNsFullNetChatRecordNew)  " + Logger2.appendCallerStack(""));
			return;
		}
		
		// This only logs, and the request still goes on. For example, eMsgId 12 is logged, and so
		// is eMsgId 3 with an exist list of 5 entries.
		if (eMsgId > 10 || (existList != null && eMsgId < existList.size())) {
			Logger2.error("msgInfo", "NsFullNetChatRecord(sendNsFullNetChatRecordNew)" + "full net chat error ");
			Logger2.logCallerStack();
		}
		
		// 数量异常时上报
		if (eMsgId > 600 || (existList != null && existList.size() > 1000)) {
			// Above 600 for eMsgId or 1000 for the exist list, a report is sent. Its text is
			// formatted from a string resource with the count, the list size (0 when null) and the
			// hash key. For example, eMsgId 700 is both logged above and reported.
			SubmissionExceptionData report = new SubmissionExceptionData();
			report.setEnterpriseId(0);
			report.setNetName(NetWorkStateMgr.getApnName(coService));
			report.setExceptionPosition(FullNetChatRecordSender.class.getSimpleName());
			String msg = String.format(coService.getStringResource(R.string.net_chat_size_error), 
					eMsgId, (existList == null ? 0 : existList.size()), hashKey);
			report.setExtraData(msg);
			GroupObject self = coService.getObjectManager().getAccount(coService.getMsgKeyHolder().userId);
			report.setUserName(self.getDraftText());
			report.setDigitId(self.getDigitId());
			SendChatProtocol.sendExceptionDetail(report);
		}
		
		int[] hashKeyInt = BaseChatObject.parseHashKey(hashKey);
		ChatMsgManagerBg cmm = coService.getChatMsgManager();
		int roamStartId = cmm.getRoamStartId(hashKey);		// 获取漫游起始id
		int deleteStartId = cmm.getDeleteStartId(hashKey);	// 获取删除起始id
		
		// The first part of the parsed key picks the protocol, and values other than 0 to 3 send
		// nothing.
		switch (hashKeyInt[0]) {
		case 0: {
			// Under type 0, a second part of 6 goes to the office assistant request instead of the
			// friend record request.
			if (hashKeyInt[1] == 6) {
				OfficeAssistantChatProtocol.sendOfficeChatRequest(coService, 
						0, 0, 6, 0, 
						sMsgId, eMsgId, sendOp, existList);
				break;
			}
			
			FullNetChatRecordFriendProtocol.requestChatRecord(coService, hashKeyInt[1],
					roamStartId, deleteStartId, sMsgId, eMsgId, (byte)sendOp, existList, identity);
			break; 
		}
		case 1: {
			ChatRecordQueryAltProtocol.requestChatRecord(coService, hashKeyInt[1],
					roamStartId, deleteStartId, sMsgId, eMsgId, (byte)sendOp, existList, identity);
			break;
		}
		case 2: {
			ChatRecordQueryWithTimeProtocol.requestChatRecord(coService, hashKeyInt[1],
					roamStartId, deleteStartId, sMsgId, eMsgId, (byte)sendOp, existList, identity);
			break;
		}
		case 3: {
			ChatRecordQueryProtocol.requestChatRecord(coService, hashKeyInt[1],
					roamStartId, deleteStartId, sMsgId, eMsgId, (byte)sendOp, existList, identity);
			break;
		}
		}
	}
}
