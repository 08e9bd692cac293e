/*
 * Runs real-time voice channels over command 0x851. The static senders set fields on the handler
 * instance registered for that command and call sendWithSub, and packBody writes those fields for
 * sub-commands 1, 3, 4, 5, 8 and 12. onRespond parses server sub-commands 1 to 11, updating
 * RealTimeVoiceMgr with the channel id, parameters, address lists and call state, and posts
 * RealTimeVoicePM messages. Some replies chain further sends: a good invite reply joins the
 * channel, an invite while busy leaves it, and sub-command 10 is acknowledged. Fields outlive each
 * send, so sub 8 keeps its list and option for the reply.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.debug.DebugSettings;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;

import java.util.ArrayList;

public class RtvChannelProtocol extends MultiSubProtocol {
	/**
	 * Set only by sendInvite; sub 3 also writes it, so a close carries the flag of the last
	 * invite.
	 */
	private int clientFlag = 0;
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	private ArrayList<Integer> uidList = null;
	private byte opt = -1;
	private int channelId = 0;
	/**
	 * Points at the same list object sent with sub 8, so clearing it in the reply also empties
	 * that list.
	 */
	private ArrayList<Integer> sentUidList = null;
	/**
	 * Option of the last sub-8 send, read by its reply and reset to -1 there.
	 */
	private byte lastOpt = -1;

	public RtvChannelProtocol(CoService coService) {
		super(0x851, coService);
	}

	public static void sendInvite(CoService coService, ArrayList<Integer> uidList, int clientFlag) {
		RtvChannelProtocol instance = (RtvChannelProtocol) coService.getProtocolHandler()
		        .getCCProtocol(0x851);
		instance.setUidList(uidList);
		instance.setClientFlag(clientFlag);
		instance.sendWithSub(1);
	}
	
	public static void sendCloseChannel(CoService coService, int channelId) {
		RtvChannelProtocol instance = (RtvChannelProtocol) coService.getProtocolHandler().getCCProtocol(0x851);
		instance.setChannelId(channelId);
		instance.sendWithSub(3);
	}

	public static void sendJoinChannel(CoService coService, int channelId) {
		RtvChannelProtocol instance = (RtvChannelProtocol) coService.getProtocolHandler()
		        .getCCProtocol(0x851);
		instance.setChannelId(channelId);
		instance.sendWithSub(4);
	}

	public static void sendLeaveChannel(CoService coService, int channelId) {
		RtvChannelProtocol instance = (RtvChannelProtocol) coService.getProtocolHandler()
		        .getCCProtocol(0x851);
		instance.setChannelId(channelId);
		instance.sendWithSub(5);
	}

	public static void sendUpdateMembers(CoService coService, int channelId, byte opt,
	        ArrayList<Integer> uidList) {
		RtvChannelProtocol instance = (RtvChannelProtocol) coService.getProtocolHandler()
		        .getCCProtocol(0x851);
		instance.setChannelId(channelId);
		instance.setOpt(opt);
		instance.setUidList(uidList);
		instance.sendWithSub(8);
	}
	
	/**
	 * Sub 10 has no case in packBody, so the acknowledgement goes out with an empty body.
	 */
	private static void sendAck(CoService coService) {
		RtvChannelProtocol instance = (RtvChannelProtocol) coService.getProtocolHandler().getCCProtocol(0x851);
		instance.sendWithSub(10);
	}
	
	public static void sendSetOpt(CoService coService, int channelId, byte opt) {
		RtvChannelProtocol instance = (RtvChannelProtocol) coService.getProtocolHandler().getCCProtocol(0x851);
		instance.setChannelId(channelId);
		instance.setOpt(opt);
		instance.sendWithSub(12);
	}

	private void setClientFlag(int clientFlag) {
		this.clientFlag = clientFlag;
	}

	private void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	private void setOpt(byte opt) {
		this.opt = opt;
	}

	private void setUidList(ArrayList<Integer> uidList) {
		this.uidList = uidList;
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer wBuf) {
		// Param: 1.subCmd
		String log = "realTimeVoice 0x851 onSend _subCMD=" + subCmd;
		// Every sub-command returns true, including ones that write nothing.
		switch (subCmd) {
		case 1: // 1.uidLen 2.uids... 3.clientFlag
			log += ",size =" + uidList.size() + ",uid = ";
			// Sub 1 sends the uid count as a short while sub 8 uses an int; three uids here give a
			// short 3, three ints and then the flag.
			wBuf.writeShort(uidList.size());
			for (int uid : uidList) {
				wBuf.writeInt(uid);
				log += uid + ",";
			}
			wBuf.writeInt(clientFlag);
			break;

		case 3: // 1.channelID 2.clientFlag
			log += ",channelID=" + channelId;
			wBuf.writeInt(channelId);
			wBuf.writeInt(clientFlag);
			break;
		
		case 4: // 1.channelID
			log += ",channelID=" + channelId;
			wBuf.writeInt(channelId);
			break;

		case 5: // 1.channelID
			log += ",channelID=" + channelId;
			wBuf.writeInt(channelId);
			break;

		case 8: // 1.channelID 2.opt 3.len 4.uids
			log += ",channelID=" + channelId + ",opt=" + opt + ",size=" + uidList.size() + ",uid = ";
			// The list and option are kept so the sub-8 reply can check whether this user was in
			// the list.
			sentUidList = uidList;
			lastOpt = opt;
			wBuf.writeInt(channelId);
			wBuf.writeByte(opt);
			wBuf.writeInt(uidList.size());
			for (int uid : uidList) {
				wBuf.writeInt(uid);
				log += uid + ",";
			}
			break;
		case 12: // 1.channelID 2.opt
			log += ",channelID=" + channelId + ",opt=" + opt;
			wBuf.writeInt(channelId);
			wBuf.writeByte(opt);
			break;
		default:
			break;
		}
		Logger2.info(log);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rBuf) {
		byte subId = rBuf.readByte();
		RealTimeVoiceMgr rtvMgr = m_service.getRealTimeVoiceMgr();
		String log = "realTimeVoice 0x851 onRespond _subid=" + subId;
		switch (subId) {
		case 1: { // 1.clientFlag 2.res 3.channelID 4.createTime
			int clientFlagTmp = rBuf.readInt();
			byte res = rBuf.readByte();
			int channelId = rBuf.readInt();
			int createTime = rBuf.readInt();
			log += ",res = " + res + ",channelID=" + channelId + ",createTime=" + createTime + ",client_flag=" + clientFlagTmp;
			// Only replies that echo client flag 3 are acted on; other flags are just logged.
			if (clientFlagTmp == 3) {
				if (res == 0) {
					rtvMgr.setChannelId(channelId);
					RtvChannelProtocol.sendJoinChannel(m_service, channelId);
				} else {
					String msg = null;
					// Results 3 and 4 get specific texts and any other failure gets the generic
					// retry text; all are reported with code 1500 after the call ends.
					switch (res) {
					case 3:
						msg = m_service.getString(R.string.rtv_other_terminal_speaking);
						break;
					case 4:
						msg = m_service.getString(R.string.rtv_opp_speaking);
						break;
					default:
						msg = m_service.getString(R.string.rtv_exception_please_recall);
						break;
					}
					rtvMgr.endRtvCall();
					rtvMgr.sendCallResult(1500, msg);
				}
			}
			break;
		}
		case 2: { // 1.channelID 2.createTime 3.createID 4.invite 5.len 6.uids...
			int channelId = rBuf.readInt();
			int createTime = rBuf.readInt();
			int createId = rBuf.readInt();
			int invite = rBuf.readInt();
			int num = rBuf.readInt();
			log += ",isBusy=" + rtvMgr.isInCall() + ",channelID=" + channelId + ",createTime=" + createTime + ",createID=" + createId + ",invite=" + invite + ",myUid=" + m_service.getMsgKeyHolder().userId + ",num=" + num + ",[";

			// A busy client leaves the new channel at once and skips the participant entries,
			// which stay unread.
			if (rtvMgr.isInCall()) {
				RtvChannelProtocol.sendLeaveChannel(m_service, channelId);
				log += "]";
				break;
			}

			// For an idle client the invite first posts the caller's name, then the participant
			// list with each uid's network byte. It then starts the engine, the notification and
			// the ringtone.
			rtvMgr.changeTypeAndState(1, 1);

			RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(1);
			pm.setIndex8(rtvMgr.getCallType());
			pm.setIdRangeFromString(rtvMgr.getDisplayName(createId));
			m_service.sendProcessMessageImmediate(pm);

			pm = RealTimeVoicePM.createForSubCmd(11);
			pm.setRoundValue(num);
			for (int i = 0; i < num; i++) {
				int uid = rBuf.readInt();
				byte net = rBuf.readByte();
				log += uid + "/" + net + ",";
				pm.setStringAt(i, rtvMgr.getDisplayName(uid));
				pm.setByteAt(i, net);
			}
			m_service.sendProcessMessageImmediate(pm);

			rtvMgr.registerGsmListener();
			rtvMgr.setChannelId(channelId);
			CoService.getInstance().getRealTimeAudioEngine().startEngine(1);
			NotificationMgr.showConferenceVoiceNotify(m_service, BaseChatObject.makeHashKey(0, createId), rtvMgr.getCallState());

			m_service.startRingtone();
			log += "]";
			break;
		}
		case 3: { // 1.channelID
			int channelId = rBuf.readInt();
			log += ",channelID=" + channelId;
			// When loginServer is 3 the packet carries one more byte, which is consumed here; case
			// 9 does the same.
			if (DebugSettings.loginServer == 3) {
				rBuf.readByte();
			}
			// A close affects only the current channel; others are ignored.
			if (channelId == rtvMgr.getChannelId()) {
				rtvMgr.endRtvCall();
				rtvMgr.sendCallResult(0, null);
			}
			break;
		}
		case 4: { // 1.channelID 2.res 3.genKey 4-5.channel params 6.len 7.[ip, unused short, port]...
			int channelId = rBuf.readInt();
			byte res = rBuf.readByte();
			log += ",channelID=" + channelId + ",res=" + res;

			// Joining fails when the server refuses or the current call type is not 1.
			if (res != 0 || rtvMgr.getCallType() != 1) {
				rtvMgr.endRtvCall();
				rtvMgr.sendCallResult(0, m_service.getString(R.string.rtv_con_join_fail));
				break;
			}

			rtvMgr.setChannelParams(rBuf.readGbkString(), rBuf.readInt(), rBuf.readInt());
			rtvMgr.setChannelId(channelId);
			int len = rBuf.readShort();
			String[] ips = new String[len];
			int[] ports = new int[len];
			// Each address entry is a GBK string, a skipped short and a short port.
			for (int i = 0; i < len; i++) {
				ips[i] = rBuf.readGbkString();
				rBuf.readShort();
				ports[i] = rBuf.readShort();
			}
			rtvMgr.setRtvIpPortLists(ips, ports);

			// State 1 starts the call now, state 0 only passes the engine parameters, and other
			// states do nothing more.
			if (rtvMgr.getCallState() == 1) {
				rtvMgr.startRtvCall();
			} else if (rtvMgr.getCallState() == 0) {
				rtvMgr.sendEngineParams();
			}
			break;
		}
		case 5: { // 1.channelID 2.res
			int channelId = rBuf.readInt();
			byte res = rBuf.readByte();
			log += ",channelID=" + channelId + ",res=" + res;
			// The call ends only for a successful leave of the current channel.
			if (res == 0 && channelId == rtvMgr.getChannelId()) {

				rtvMgr.endRtvCall();
			}
			break;
		}
		case 6: { // 1.channelID
			int channelId = rBuf.readInt();
			log += ",channelID =" + channelId;
			if (channelId == rtvMgr.getChannelId()) {
				rtvMgr.endRtvCall();
				rtvMgr.sendCallResult(0, m_service.getString(R.string.rtv_do_at_other_place));
			}
			break;
		}
		case 7: { // 1.channelID 2.len 3.[uid, state]...
			int channelId = rBuf.readInt();
			int length = rBuf.readInt();
			if (channelId != rtvMgr.getChannelId()) {
				// other channels are ignored without logging
				return;
			}
			RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(12);
			pm.setByte15((byte) 2);
			pm.setRoundValue(length);
			log += ",channelID=" + channelId + ",curChannelID=" + rtvMgr.getChannelId() + ",length=" + length + ",[";
			boolean needWarnShow = false;
			for (int i = 0; i < length; i++) {
				int uid = rBuf.readInt();
				byte rtvState = rBuf.readByte();
				String name = rtvMgr.getDisplayName(uid);
				pm.setStringAt(i, name);
				log += name + "/" + rtvState + ",";
				pm.setByteAt(i, rtvState);
				// needWarnShow is overwritten by each state-1 entry, so only the last one counts:
				// entries (other, 1) then (self, 1) leave it false.
				if (rtvState == 1) {
					needWarnShow = uid != m_service.getMsgKeyHolder().userId;
				}
			}
			// The call is prepared only when the call type is 1 and the state is still 0.
			if (needWarnShow
			        && rtvMgr.getCallType() == 1
			        && rtvMgr.getCallState() == 0) {
				rtvMgr.prepareRtvCall();
			}

			log += "]";
			m_service.postProcessMessage(pm);
			break;
		}
		case 8: { // 1.res
			byte res = rBuf.readByte();
			log += ",res=" + res + ",opt=" + lastOpt;
			if (res != 0) {
				m_service.sendStringCommand(m_service.getString(R.string.fail_to_opt));
			} else {
				// A successful reply to option 1 whose sent list held this user's id ends the
				// call, as case 9 does for the same option.
				if (lastOpt == 1 && sentUidList.contains(m_service.getMsgKeyHolder().userId)) {
					log += ", self quit!";
					rtvMgr.endRtvCall();
					rtvMgr.sendCallResult(0, null);
				}
			}
			lastOpt = -1;
			sentUidList.clear();
			break;
		}
		case 9: { // 1.channelID 2.optID 3.opt 4.len 5.uids..
			int channelId = rBuf.readInt();
			int optID = rBuf.readInt();
			byte opt = rBuf.readByte();
			int length = rBuf.readInt();
			log += ",channelID=" + channelId + ",optID=" + optID + ",opt=" + opt + ",length=" + length + ",[";
			if (channelId == rtvMgr.getChannelId()) {
				RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(12);
				pm.setRoundValue(length);
				// Unlike case 7, which always sets 2, the message carries the option byte from the
				// packet.
				pm.setByte15(opt);
				boolean needSelfQuit = false;
				for (int i = 0; i < length; i++) {
					int uid = rBuf.readInt();
					String name = rtvMgr.getDisplayName(uid);
					log += ",tmpHashKey=" + name;
					pm.setStringAt(i, name);
					if (opt == 1 && uid == m_service.getMsgKeyHolder().userId) {
						needSelfQuit = true;
					}
				}
				if (DebugSettings.loginServer == 3) {
					rBuf.readByte();
				}
				// When this user was removed, the call ends instead of the member update being
				// posted.
				if (needSelfQuit) {
					rtvMgr.endRtvCall();
					rtvMgr.sendCallResult(0, null);
				} else {
					m_service.postProcessMessage(pm);
				}
				log += "]";
			} else {
				// other channels are ignored without logging
				return;
			}

			break;
		}
		case 10: { // 1.channelID 2.genKey 3-4.channel params 5.len 6.[ip, unused short, port]... 7.num 8.[uid, state]...
			int channelId = rBuf.readInt();
			String genKey = rBuf.readGbkString();
			rtvMgr.setChannelId(channelId);
			rtvMgr.setChannelParams(genKey, rBuf.readInt(), rBuf.readInt());
			int len = rBuf.readShort();
			String[] ips = new String[len];
			int[] ports = new int[len];
			for (int i = 0; i < len; i++) {
				// Addresses here are read as UTF-8, whereas case 4 reads them as GBK.
				ips[i] = rBuf.readUtf8String();
				rBuf.readShort();
				ports[i] = rBuf.readShort();
			}
			rtvMgr.setRtvIpPortLists(ips, ports);
			// The call starts before the participant list is read; the list is then posted and the
			// packet is acknowledged with sub 10.
			rtvMgr.startRtvCall();

			int num = rBuf.readInt();
			RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(11);
			pm.setRoundValue(num);
			for (int i = 0; i < num; i++) {
				int uid = rBuf.readInt();
				byte state = rBuf.readByte();
				pm.setStringAt(i, rtvMgr.getDisplayName(uid));
				pm.setByteAt(i, state);
			}
			m_service.postProcessMessage(pm);
			sendAck(m_service);
			break;
		}
		case 11: {
			// Ends the call only when the current call type is 1, without checking any channel id.
			if(m_service.getRealTimeVoiceMgr().getCallType() == 1) {
				rtvMgr.endRtvCall();
				rtvMgr.sendCallResult(0, null);
			}
			break;
		}
		default:
			break;
		}
		// Skipped by the early returns for other channels in cases 7 and 9.
		Logger2.verbose(log);
	}

}
