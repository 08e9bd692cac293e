/*
 * Handles command 0x850, which sets up and tears down two-party real-time voice calls. Static
 * helpers fetch the single registered instance, store request values in its fields and send a
 * sub-command; packBody then writes those fields in the layout for that sub-command. Fields keep
 * their last value between sends, so a sub-command that does not set a field reuses the previous
 * value. onRespond reads the sub-command from each reply or push, updates RealTimeVoiceMgr, may
 * send follow-up operate or check requests, and ends the call with a message when an event code is
 * set. A failed call creation goes to a MessageDispatcher whose listener reacts three seconds
 * later.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;

public class RealTimeVoiceProtocol extends MultiSubProtocol {
	/** SUB_CMD */
	private static final int SUB_RTV_CREATE_CHANNEL = 0x01;
	private static final int SUB_RTV_ALTER_CHANNEL = 0x03;
	private static final int SUB_RTV_OPERATE_CHANNEL = 0x05;
	private static final int SUB_RTV_CHANNEL_CHECKNOTIFY = 0x07;
	private static final int SUB_RTV_OTHER_TERMINAL = 0x08;
	private static final int SUB_RTV_CHANNEL_CHECK_ISEXIST = 0x09;
	private static final int SUB_RTV_PHONE_STATE = 0x0A;
	private static final int SUB_RTV_CLOSE_CHANNEL = 0x19;

	/** 发送协议体需要的参数 */
	private int targetUid = -1;// SUB_RTV_CREATE_CHANNEL,SUB_RTV_PHONE_STATE,SUB_RTV_CLOSE_CHANNEL
	private int channelId = -1; // SUB_RTV_CREATE_CHANNEL
	private int callType = 0;// SUB_RTV_CREATE_CHANNEL
	private byte operateType = -1;// SUB_RTV_OPERATE_CHANNEL,SUB_RTV_CLOSE_CHANNEL
	private byte phoneState = 0;// SUB_RTV_PHONE_STATE
	private int answerChannel = -1;// SUB_RTV_OPERATE_CHANNEL,SUB_RTV_CHANNEL_CHECK_ISEXIST,SUB_RTV_CLOSE_CHANNEL
	/**
	 * Every sendOperate call in this file passes 3, so outgoing operate packets carry mode 3.
	 */
	private byte mode = 3;// SUB_RTV_OPERATE_CHANNEL

	private MessageDispatcher taskQueue = null;

	private RealTimeVoiceMgr rtvManager = null;

	/**
	 * Registers the protocol under 0x850. The listener only receives events posted by onRespond
	 * when call creation fails, as (targetUid, result code).
	 */
	public RealTimeVoiceProtocol(CoService service) {
		super(0x850, service);

		taskQueue = new MessageDispatcher();
		// The manager is read once here, so the service must already hold it when this protocol is
		// built.
		rtvManager = m_service.getRealTimeVoiceMgr();
		taskQueue.registerCallback(new IntIntObjectListener() {
			@Override
			public void onEvent(final int uid, final int eventType, Object data) {
				// Waits 3000 ms, then adds a call tip for the peer, ends the call and sends the
				// chosen text with code 1500.
				RealTimeVoiceProtocol.this.taskQueue.postDelayed(new Runnable() {
					@Override
					public void run() {
						String errorDesc;
						// 按呼叫失败的原因选择提示语和提示类型
						int tipType = 16;
						// The result code picks the text and tip type. Codes 7 and 8 keep tip 16
						// with their own text, 4 uses tip 18 and 3 uses tip 17. Any other code
						// gives an empty text with tip 16.
						switch (eventType) {
							case 7:
								errorDesc = RealTimeVoiceProtocol.this.m_service.getString(R.string.rtv_other_in_black_list);
								break;
							case 4:
								errorDesc = RealTimeVoiceProtocol.this.m_service.getString(R.string.rtv_opp_speaking);
								tipType = 18;
								break;
							case 3:
								errorDesc = RealTimeVoiceProtocol.this.m_service.getString(R.string.rtv_other_terminal_speaking);
								tipType = 17;
								break;
							case 8:
								errorDesc = RealTimeVoiceProtocol.this.m_service.getString(R.string.rtv_other_inject);
								break;
							default:
								errorDesc = "";
								break;
						}
						RealTimeVoiceProtocol.this.m_service.getChatMsgManager().addCallTipMsg(true, true, uid, tipType, null);
						rtvManager.endRtvCall();
						rtvManager.sendCallResult(1500, errorDesc);
					}
				}, 3000L);
			}
		});
	}

	/**
	 * The reply comes back as sub-command 1. Its failure path uses the targetUid stored here.
	 */
	public static void requestCall(CoService service, int channelID, int createUID, int callType) {
		RealTimeVoiceProtocol protocol = (RealTimeVoiceProtocol) service.getProtocolHandler().getCCProtocol(0x850);
		protocol.setTargetUid(createUID);
		protocol.setChannelId(channelID);
		protocol.setCallType(callType);
		protocol.sendWithSub(SUB_RTV_CREATE_CHANNEL);
	}

	/**
	 * Operate codes used in this file are 1 to join after creation, 2 and 3 from channel-check
	 * notices, and 4 to turn away a call while busy. answerFlag is sent as the mode byte.
	 */
	public static void sendOperate(CoService service, byte operate, int channelID, byte answerFlag) {
		RealTimeVoiceProtocol protocol = (RealTimeVoiceProtocol) service.getProtocolHandler().getCCProtocol(0x850);
		protocol.setOperateType(operate);
		protocol.setAnswerChannel(channelID);
		protocol.setMode(answerFlag);
		protocol.sendWithSub(SUB_RTV_OPERATE_CHANNEL);
	}

	/**
	 * packBody has no case for sub-command 7, so this sends an empty body and still returns true.
	 */
	private static void sendCheckState(CoService service) {
		RealTimeVoiceProtocol protocol = (RealTimeVoiceProtocol) service.getProtocolHandler().getCCProtocol(0x850);
		protocol.sendWithSub(SUB_RTV_CHANNEL_CHECKNOTIFY);
	}

	/**
	 * 检测双人语音是否存在,channelID == -1 时检测保持中的通道，
	 * 否则检测channelID通道是否存在
	 */
	public static void sendCheckExist(CoService service, int channelID) {
		// Passing -1 makes packBody send the channel held in the manager, if there is one, in
		// place of channelID.
		RealTimeVoiceProtocol protocol = (RealTimeVoiceProtocol) service.getProtocolHandler().getCCProtocol(0x850);
		protocol.setAnswerChannel(channelID);
		protocol.sendWithSub(SUB_RTV_CHANNEL_CHECK_ISEXIST);
	}

	/** 发送电话状态 */
	public static void sendPhoneState(CoService service, byte phoneState) {
		// targetUid is not set here, so the packet carries the peer from the last requestCall.
		RealTimeVoiceProtocol protocol = (RealTimeVoiceProtocol) service.getProtocolHandler().getCCProtocol(0x850);
		protocol.setPhoneState(phoneState);
		protocol.sendWithSub(SUB_RTV_PHONE_STATE);

	}

	private void setAnswerChannel(int channel) {
		answerChannel = channel;
	}

	private void setMode(byte flag) {
		mode = flag;
	}

	private void setTargetUid(int a) {
		targetUid = a;
	}

	private void setChannelId(int a) {
		channelId = a;
	}

	private void setCallType(int a) {
		callType = a;
	}

	private void setOperateType(byte a) {
		operateType = a;
	}

	private void setPhoneState(byte a) {
		phoneState = a;
	}

	/**
	 * Writes the stored fields in wire order for each sub-command and returns true. The only
	 * exception is a hold check with nothing held, which returns false before logging. Any other
	 * sub-command gets an empty body.
	 */
	@Override
	public boolean packBody(int subCmd, WriteBuffer send) {
		String logMsg = "realTimeVoice 0x850 onSend _subCMD=" + subCmd;
		switch (subCmd) {
			// The channel id goes out as a 16-bit short, while replies read channel ids as 32-bit
			// ints.
			case SUB_RTV_CREATE_CHANNEL:
				// 发起通话请求
				send.writeShort(channelId);
				send.writeInt(targetUid);
				send.writeInt(m_service.getMsgKeyHolder().userId);
				send.writeInt(callType);

				break;
			case SUB_RTV_OPERATE_CHANNEL:
				send.writeInt(this.answerChannel);
				send.writeByte(this.operateType);
				send.writeByte(this.mode);

				break;
			case SUB_RTV_CLOSE_CHANNEL:
				send.writeByte(this.operateType);
				// Operate type 1 inserts the target uid between the operate byte and the channel.
				// For example, operate 1, target 7, channel 9 writes byte 1, int 7, int 9; any
				// other operate writes only the byte and the channel.
				if (operateType == 1) {
					send.writeInt(this.targetUid);
				}
				send.writeInt(this.answerChannel);
				break;
			case SUB_RTV_PHONE_STATE:
				send.writeInt(targetUid);
				logMsg += ",m_phoneState=" + phoneState;
				send.writeByte(this.phoneState);
				break;
			case SUB_RTV_CHANNEL_CHECK_ISEXIST:
				// 检查当前对话是否存在
				if (answerChannel == -1) {
					// getHoldState returns -1 when nothing is held. Otherwise the held id is sent
					// and the hold is reset, so each held channel is checked only once.
					int chatID = m_service.getRealTimeVoiceMgr().getHoldState();
					if (chatID != -1) {
						send.writeInt(chatID);
						m_service.getRealTimeVoiceMgr().resetHoldState();
						break;
					} else {
						return false;
					}
				} else {
					send.writeInt(this.answerChannel);
					break;
				}
		}
		Logger2.debug(logMsg);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer read) {
		// The buffer is read in sequence, so each case must read fields in exact wire order even
		// when it discards them. A non-zero eventCode at the end ends the call and sends the
		// message, which may be null, with code 1500.
		byte subCmd = read.readByte();
		int eventCode = 0;
		String message = null;
		String logMsg = "realTimeVoice 0x850 onRespond cmd=" + subCmd;
		switch (subCmd) {
			// Reply to requestCall: a leading int is skipped, then the result byte and the new
			// channel id are read.
			case SUB_RTV_CREATE_CHANNEL:// 1
				// 广播实时语音创建回复
				read.readInt();
				byte _result = read.readByte();
				int _channelID = read.readInt();
				logMsg = logMsg + "_result =" + _result + ",channelID=" + _channelID;
				// A failure is handed to the dispatcher with the uid from the last requestCall,
				// and the channel is not joined.
				if (_result != 0) {
					//0 为正常
					taskQueue.sendMessage(0, targetUid, _result, null);
					break;
				}

				rtvManager.setChannelId(_channelID);
				rtvManager.registerGsmListener();
				// On success the channel is stored and the GSM listener registered before joining
				// with operate 1. The join reply is handled under sub-command 5 with operate 1.
				RealTimeVoiceProtocol.sendOperate(m_service, (byte) 1, _channelID, (byte) 3);
				break;
			case 2:
				// 广播实时语音通知
				_channelID = read.readInt();
				int _createUID = read.readInt();

				logMsg = logMsg + ",channelID=" + _channelID + ",createUID=" + _createUID;
				// Incoming call push. While already in a call it is refused with operate 4.
				// Otherwise the UI is told, the state is set with changeTypeAndState(0, 1),
				// channel and peer are stored, and the engine, ringtone and notification start.
				if (rtvManager.isInCall()) {
					sendOperate(m_service, (byte) 4, _channelID, (byte) 3);
				} else {
					RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(1);
					pm.setIndex8(0);
					pm.setIdRange(0, _createUID);
					m_service.sendProcessMessageImmediate(pm);

					rtvManager.changeTypeAndState(0, 1);
					rtvManager.registerGsmListener();
					rtvManager.setChannelId(_channelID);
					rtvManager.setPeerId(_createUID);

					m_service.getRealTimeAudioEngine().startEngine(0);
					m_service.startRingtone();
					NotificationMgr.showRealtimeVoiceNotify(m_service, RealTimeVoiceProtocol.this.rtvManager.getDisplayName(_createUID),
							RealTimeVoiceProtocol.this.rtvManager.getCallState());
				}
				break;
			case SUB_RTV_ALTER_CHANNEL:// 3
				read.readInt();
				read.readInt();
				if (read.readByte() == 0) {
				}
				break;

			// Close push carrying channel, creator, closer and reason. It is ignored unless it
			// matches the current channel and the call type is 0.
			case 4:
				_channelID = read.readInt();
				_createUID = read.readInt();
				int _closeUID = read.readInt();
				byte _reason = read.readByte();
				String callTime = CoService.getInstance().getRealTimeAudioEngine().getEngineInfo();
				logMsg = logMsg + ",channelID=" + _channelID + ",createUID=" + _createUID + ",_closeUID=" + _closeUID + ",_reason=" + _reason + ",duration=" + callTime;
				// Leaving here with eventCode 0 means the call is not ended by this push.
				if (_channelID != rtvManager.getChannelId() || rtvManager.getCallType() != 0) {
					break;
				}

				// Reason 1 is a timeout and ends the call. Reason 2 sets no event, so the call is
				// not ended here. Reason 3 ends the call, with text chosen by whether the engine
				// reports call info.
				switch (_reason) {
					case 1:
						message = m_service.getString(R.string.rtv_time_out);
						eventCode = 1;
						break;
					case 2:
						// 不提示
						break;
					// A non-null engine info means the call was connected. Otherwise call state 0
					// shows refused and state 1 shows cancelled; any other state ends the call
					// with a null message.
					case 3:
						// 已通话，提示“通话结束”。未通话，分两种情况，主动，“取消”，被动，“拒接”
						if (callTime != null) {
							message = m_service.getString(R.string.rtv_opp_stop_calling);
						} else {
							if (rtvManager.getCallState() == 0) {
								message = m_service.getString(R.string.rtv_opp_refuse);
							} else if (rtvManager.getCallState() == 1) {
								message = m_service.getString(R.string.rtv_opp_cancel);
							}
						}
						eventCode = 1;
						break;
				}
				break;

			case SUB_RTV_OPERATE_CHANNEL:// 5
				// 广播实时语通操作回复
				_channelID = read.readInt();
				// Only operates 1 and 4 are acted on. Other operate replies are only logged.
				byte _operate = read.readByte();
				_result = read.readByte();
				logMsg = logMsg + ",channelID=" + _channelID + ",operator=" + _operate + ",res=" + _result;
				switch (_operate) {
					case 1:
						// The success payload is key, encoding, sample rate and a short server
						// count. Then for each server it holds a UTF-8 host, a skipped short and a
						// short port, followed by a version byte. A failure ends the call with a
						// redial prompt.
						if (_result == 0) {
							String key = read.readUtf8String();
							int audioEncodingValue = read.readInt();
							int resamplingRate = read.readInt();
							// A count of 0 gives empty host and port arrays.
							int ipSize = read.readShort();
							rtvManager.setChannelParams(key, audioEncodingValue, resamplingRate);
							rtvManager.setChannelId(_channelID);
							String[] ipList = new String[ipSize];
							int[] portList = new int[ipSize];
							for (int iIndex = 0; iIndex < ipSize; iIndex++) {
								ipList[iIndex] = read.readUtf8String();
								read.readShort();
								portList[iIndex] = read.readShort();
							}

							byte version = read.readByte();

							rtvManager.setAudioVersion(version);

							rtvManager.setRtvIpPortLists(ipList, portList);
						} else {
							eventCode = 1;
							message = "进入语音通话失败，请重拨";
						}
						break;
					case 4:
						// A peer id of -1 means no peer is known, so nothing is done.
						if (rtvManager.getPeerId() != -1) {
							m_service.getChatMsgManager().addCallTipMsg(true, true, rtvManager.getPeerId(), 18, null);
							rtvManager.endRtvCall();
							rtvManager.sendCallResult(1500, m_service.getString(R.string.rtv_opp_speaking));
						}
						break;
				}
				break;
			case 6:
				_channelID = read.readInt();
				_createUID = read.readInt();
				logMsg = logMsg + ",channelID=" + _channelID + ",createUID=" + _createUID + ",curChannel = " + rtvManager.getChannelId();
				// Returning here skips the info log and the end-of-call handling. The call starts
				// only if a state is set and the channel matches.
				if (rtvManager.getCallState() == -1 || _channelID != rtvManager.getChannelId()) {
					return;
				}
				rtvManager.startRtvCall();
				break;
			// Same channel payload as a successful join reply, followed by an error flag byte. The
			// channel data is stored before the flag is checked.
			case SUB_RTV_CHANNEL_CHECKNOTIFY:// 7
				_channelID = read.readInt();

				String channelKey = read.readUtf8String();
				int audioEncodingValue = read.readInt();
				int resamplingRate = read.readInt();

				int ipSize = read.readShort();
				String[] ipList = new String[ipSize];
				int[] portList = new int[ipSize];
				for (int iIndex = 0; iIndex < ipSize; iIndex++) {
					ipList[iIndex] = read.readUtf8String();
					read.readShort();
					portList[iIndex] = read.readShort();
				}

				byte version = read.readByte();

				rtvManager.setAudioVersion(version);

				rtvManager.setChannelId(_channelID);
				rtvManager.setRtvIpPortLists(ipList, portList);
				rtvManager.setChannelParams(channelKey, audioEncodingValue, resamplingRate);

				byte errorFlag = read.readByte();
				logMsg = logMsg + ",channelID=" + _channelID + ",flag=" + errorFlag + ",state=" + rtvManager.getCallState();
				// Flag 1 starts the call in states 0 or 2, and in state -1 it sends operate 2 and
				// ends the call. Flag 0 in state -1 sends operate 3.
				if (errorFlag == 1) {
					if (rtvManager.getCallState() == 0 || rtvManager.getCallState() == 2) {
						rtvManager.startRtvCall();
					} else if (rtvManager.getCallState() == -1) {
						RealTimeVoiceProtocol.sendOperate(m_service, (byte) 2, _channelID, (byte) 3);
						rtvManager.endRtvCall();
					}
				} else if (errorFlag == 0) {
					if (rtvManager.getCallState() == -1) {
						RealTimeVoiceProtocol.sendOperate(m_service, (byte) 3, _channelID, (byte) 3);
					}
				}
				// Each check notice triggers another check request, whose reply is handled by this
				// same case.
				RealTimeVoiceProtocol.sendCheckState(m_service);

				break;

			case SUB_RTV_OTHER_TERMINAL:// 8
				read.readInt();
				read.readInt();
				byte prefer_result = read.readByte();
				if (prefer_result == 1) {
					message = m_service.getString(R.string.rtv_other_terminal_accept);
				} else if (prefer_result == 3) {
					message = m_service.getString(R.string.rtv_other_terminal_refuse);
				}
				// The call ends for every result. Result 1 shows accepted elsewhere, result 3
				// refused elsewhere, and any other result gives a null message.
				eventCode = 1;
				break;
			case SUB_RTV_CHANNEL_CHECK_ISEXIST:// 9
				_channelID = read.readInt();// 通道ID
				byte channel_state = read.readByte();
				logMsg = logMsg + ",code=" + channel_state + ",channel=" + _channelID;
				// Acts only when the state byte is 1 and the channel is not -1. Call state -1 logs
				// an error and gives a null message, state 1 shows cancelled, and any other state
				// asks for a redial.
				if (channel_state != 0 && channel_state == 1 && _channelID != -1) {
					if (rtvManager.getCallState() == -1) {
						message = null;
						Logger2.error("realTimeVoice ", "NsNewSingleAudioControl(onRespond) : SUB_RTV_CHANNEL_CHECK_ISEXIST error");
					} else if (rtvManager.getCallState() == 1) {
						message = m_service.getString(R.string.rtv_opp_cancel);
					} else {
						message = m_service.getString(R.string.rtv_exception_please_recall);
					}

					// For call type 1 the same message is also sent as a string command.
					if (rtvManager.getCallType() == 1) {
						m_service.sendStringCommand(message);
					}
					eventCode = 1;
				}

				break;

			case SUB_RTV_PHONE_STATE:// 10
				int _rid = read.readInt();
				byte _phoneState = read.readByte();
				logMsg = logMsg + ",_rid=" + _rid + ",state=" + _phoneState;

				// State 0 gives an empty text, and 2 or 3 give the off-hook text. Any other state
				// passes null. This case never ends the call.
				switch (_phoneState) {
					case 0:
						message = "";
						break;
					case 2:
						message = m_service.getString(R.string.rtv_phone_offhook);
						break;
					case 3:
						message = m_service.getString(R.string.rtv_phone_offhook);
						break;
				}
				rtvManager.sendRtvRequest(message);
				break;

			case SUB_RTV_CLOSE_CHANNEL:// 25
				byte operator = read.readByte();
				int operatorUid = read.readInt();
				_channelID = read.readInt();
				logMsg = logMsg + "_operate =" + operator + ", _channelID =" + _channelID + ",_operatorUid=" + operatorUid;

				// Only a close for the current channel ends the call.
				if (_channelID == rtvManager.getChannelId()) {
					message = m_service.getString(R.string.rtv_opp_stop_calling);
					eventCode = 1;
				}
				break;
		}
		Logger2.info(logMsg);
		if (eventCode != 0) {
			rtvManager.endRtvCall();
			rtvManager.sendCallResult(1500, message);
		}
	}
}
