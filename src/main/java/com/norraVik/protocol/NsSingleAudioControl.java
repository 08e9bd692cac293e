/*
 * Handles server notices for a one-to-one voice call under command 0x603 and sends a hang-up
 * notice with no payload. onRespond reads a sub-id byte and dispatches on it. A start notice sets
 * up the PCM manager and sends a UDP request. A refusal or an end notice tears the call down. A
 * notice that this account acted on another client stops the local ringing and logs the outcome. A
 * busy notice only logs an entry. Call state is kept in RealTimeVoiceMgr, whose current and last
 * states choose which call-log entry is written.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objmgr.CCNotificationMgr;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;

public class NsSingleAudioControl extends CCBaseSubProtocol
{
	public static final int CMD = 0x603;
	
	public static final int REAL_TIME_VOICE_START = 0x01; //0x01给对方通知开始语音通话，通知消息，格式：subid uid connectid 采样频率 采样位数
	public static final int OPP_SIDE_REFUSE = 0x02; //0x02对方拒绝开启，格式：subid uid，通知消息
	public static final int OPP_SIDE_STOP = 0x03; //0x03通话结束，格式：subid uid reason，通知消息  01 对方挂断
	public static final int SELF_OPERATE = 0x04;	//0x04自己在其他客户端处理了，type 1 确认，2拒绝，其他处理结果未知，格式：subid type uid，通知消息
	public static final int REQUEST_WHEN_BUSY = 0x05;//0x05 自己处于忙碌状态
	
	
	private static final String TIME_FORMAT = "mm:ss";
	/**
	 * Set by a type 1 SELF_OPERATE notice and cleared by the next type 2 notice, which then logs a
	 * call with a duration instead of a refusal.
	 */
	private boolean m_isAgreeByOtherClient = false;
	/**
	 * Time in milliseconds when another client accepted; -1 until first set, and read only while
	 * the flag above is true.
	 */
	private long m_startTiemByOtherClient = -1;
	
	public NsSingleAudioControl(CoService _service)
	{
		super(CMD, _service);
	}

	/**
	 * The packet carries no body, because onSend writes nothing for OPP_SIDE_STOP.
	 */
	public static void sendNsSingleAudioControlStop(CCProtocolHandler _hnd)
	{
		NsSingleAudioControl _ns = (NsSingleAudioControl)_hnd.getCCProtocol(CMD);
		_ns.send(OPP_SIDE_STOP);
	}
	
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		// Only OPP_SIDE_STOP returns true; every other sub-command returns false.
		if(_subCMD == OPP_SIDE_STOP)
		{
			return true;
		}
		
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		RealTimeVoiceMgr _rtvMgr = m_service.getRealTimeVoiceMgr();
		
		// Each case reads its own fields in wire order right after this byte, so read order must
		// match the server layout.
		int subid = _readbuf.getbyte();
		CCLog.i("NsSingleAnduioControl subid = "+subid);
		switch(subid)
		{
			
			case REAL_TIME_VOICE_START:
				// 0x01给对方通知开始语音通话，通知消息，格式：subid uid connectid 采样频率 采样位数

				int _uid =  _readbuf.getint();
				int _connectid = _readbuf.getint();  
				int _sample = _readbuf.getlowhalfInt();   //采样频率
				int _sampleprebit = _readbuf.getlowhalfInt(); //采样位数
				
				CCLog.e("REAL_TIME_VOICE_START: 对方uid ="+_uid);
				
				// The peer id, connection id and both audio values are stored before the UDP
				// request goes out.
				_rtvMgr.initPCMManager(_uid, _connectid, _sample, _sampleprebit); 
				
				NSUDPRequest.sendNSUDPRequest(m_service.getCCProtocolHandler()); // 发起连接
				break;
				
				/**
				 * rtv 对方拒绝语音通话
				 */
			case OPP_SIDE_REFUSE:
				
				int _friendID =  _readbuf.getint();
				RealTimeVoicePM _pm2 = RealTimeVoicePM.genProcessMsg(2);
				
				_rtvMgr.StopRealTimeVoice();
				
				m_service.sendMessageToActivityProcess(_pm2); // 音频界面发消息关闭界面
				
				m_service.showToast("对方拒绝通话");
				
				/**
				 * 弹UI 对方拒绝语音通话
				 */
				m_service.getChatMsgMgr().insertCallMsg(true, true, _friendID, 3, null); // 界面提示对方已拒绝

				m_service.getVoiceVibrateMgr().stopBeep(); // 停掉实时语音的拨打震动
				_rtvMgr.changeState(-1);
				break;
			case OPP_SIDE_STOP: // 0x03通话结束，格式：subid uid reason，通知消息  01 对方挂断
				_uid =  _readbuf.getint();
				byte _reson = _readbuf.getbyte();
				// Read before any teardown; for reason 1, a null duration selects the
				// not-connected branch.
				String _duration = _rtvMgr.getDuration();

				boolean _isContinuePhoneCall = false;
				
				CCLog.i("NsSingleAudioControl reason = "+_reson+" / duration = "+_duration+" _uid="+_uid);
				CCLog.d("NsSingleAudioControl  _rtvMgr.getCurrentState()= " + _rtvMgr.getCurrentState());
				CCLog.d("rtv nsSingleAudioControl oppUid= /"+_uid);
				CCLog.d("rtv NsSingleControl 0x3 currentState= " + _rtvMgr.getCurrentState() + " / lastState= " + _rtvMgr.getLastState()); // 查看状态
				
				
				// Breaking here also skips the shared teardown after the inner switch.
				if(_rtvMgr.getCurrentState() == -1)
				{
					/**
					 * 当前没有语音通话，忽略
					 */
					break;
				}
				
				// Reasons 1, 2 and 3 log an entry and end the call; reason 5 logs one and keeps
				// the call; any other reason logs nothing but still runs the teardown.
				switch(_reson)
				{
					case 01: // 对方挂断
						m_service.showToast("停止通话");
						
						// Non-null means the call had connected; lastState 0 or 1 picks the entry,
						// and any other last state writes none.
						if(_duration != null)
						{
							if(_rtvMgr.getLastState() == 0) // 打方正常结束语音会话
							{
								
								m_service.getChatMsgMgr().insertCallMsg(true, true, _uid, 7, _duration);
								
							}else if(_rtvMgr.getLastState() == 1)// 被打方正常结束语音会话
							{	
								m_service.getChatMsgMgr().insertCallMsg(false, true, _uid, 6, _duration);
							}
							
							m_service.getRealTimeVoiceMgr().stopListeningCalling();
						}else
						{
							
							// 拨号状态
							if(_rtvMgr.getCurrentState() == 0)
							{
								/**
								 * 对方挂断,有界面提示
								 */
								m_service.getChatMsgMgr().insertCallMsg(true, true, _uid, 4, null);
							}else
							// 被拨号状态
							{
								/**
								 * 对方取消,无提示
								 */
								m_service.getChatMsgMgr().insertCallMsg(false, false, _uid, 2, null);
								
								CCLog.i("语音通话 对方取消拨打");
								
								// The push is swapped only when both receive-push and
								// audio-call-push are enabled: notification 2 is cancelled, then
								// the normal push is shown again.
								if(CCNotificationMgr.isShowReceivePushNotify() && CCNotificationMgr.isShowAudioCallPushNotify())
								{
									CCNotificationMgr.cancelNotify(2); // 取消拨号推送
									CCNotificationMgr.showReceivePushNotify(m_service, m_service.getPushStr(), 
											m_service.getSettingData().m_msgVibrate, true); // 显示正常推送
								}
							}
						}
						
						
						
						break;
					case 02: // 超时对方没有回应
						
						m_service.showToast("超时对方没有回应");
						// The caller side only logs; the callee side also restores the normal push
						// and answers with replyCallRequest.
						if(_rtvMgr.getCurrentState() == 0) // 主动拨号
						{	
							/**
							 * 对方没有正常回应,界面提示
							 */
							m_service.getChatMsgMgr().insertCallMsg(true, true, _uid, 5, null);
						}else
						// 被拨方超时，回复超时，并生成消息
						{
							m_service.getChatMsgMgr().insertCallMsg(false, false, _uid, 0, null);
							
							if(CCNotificationMgr.isShowReceivePushNotify())
							{
								CCNotificationMgr.showReceivePushNotify(m_service, m_service.getPushStr(), 
										m_service.getSettingData().m_msgVibrate, true);
							}
							_rtvMgr.replyCallRequest(); // 超时回复
						}
						
						CCLog.i("语音通话 超时对方没有回应");
						
						break;
					case 03: // 上线的版本过低
						m_service.showToast("对方上线的版本过低");
						
						if(_rtvMgr.getCurrentState() == 0) // 主动拨号
						{
							/**
							 * 对方版本过低, 界面提示
							 */
							m_service.getChatMsgMgr().insertCallMsg(true, true, _uid, 5, null);
						}
						
						else
						{
							/**
							 * 被拨打,什么都不提示
							 */
							m_service.getChatMsgMgr().insertCallMsg(false, false, _uid, 0, null);
						}
						
						break;
					case 05:

						/**
						 * 不结束当前通话
						 */
						m_service.getChatMsgMgr().insertCallMsg(false, false, _uid, 0, null);
						
						
						// Skips the teardown block below.
						_isContinuePhoneCall = true;
						break;
				}
				
				// Shared teardown: close the call screen, stop the ringtone, set state -1, then
				// stop the voice session.
				if(!_isContinuePhoneCall)
				{
					RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(2);
					m_service.sendMessageToActivityProcess(_pm); // 音频界面发消息关闭界面
					
					m_service.stopRingtone(); // 停止来电铃声
					
					_rtvMgr.changeState(-1);
					_rtvMgr.StopRealTimeVoice();
				}
				
				break;
			case SELF_OPERATE:
				int _type = _readbuf.getint(); // 1 确认，2拒绝，其他处理结果未知
				int _oppUid = _readbuf.getint();
				
				// Whatever the type, the screen is closed, the push re-shown without vibration,
				// notification 3 cancelled and the ringtone stopped before the type is checked.
				RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(2);
				m_service.sendMessageToActivityProcess(_pm);
				
				if(CCNotificationMgr.isShowReceivePushNotify())
				{
					CCNotificationMgr.showReceivePushNotify(m_service, m_service.getPushStr(), false, true);// 取消语音接听铃声和震动提示
				}
				CCNotificationMgr.cancelNotify(3); // 取消候呼提示推送
				
				m_service.stopRingtone(); // 停止来电铃声
				
				if(_type == 0x01)
				{
					m_service.showToast("已经在其它端同意了");
					
					m_startTiemByOtherClient = System.currentTimeMillis(); // 记录对方通话开始的时间
					m_isAgreeByOtherClient = true;
					
					_rtvMgr.changeState(2);
					
				}else if(_type == 0x02)
				{
					_rtvMgr.changeState(2);
					
					if(m_isAgreeByOtherClient) // 是别人正常接听的
					{
						m_isAgreeByOtherClient = false;
						// Example: accepted at 10000 ms and a type 2 notice at 75500 ms gives
						// 65500 / 1000 = 65 seconds, which is formatted with mm:ss.
						int _timeIntervalByOtherUserAgree = (int) ((System.currentTimeMillis() - m_startTiemByOtherClient) / 1000);
						
						String _time2 = CCClock.getTime(_timeIntervalByOtherUserAgree, TIME_FORMAT);
						
						/**
						 * 被打正常听电话, 界面提示
						 */
						m_service.getChatMsgMgr().insertCallMsg(false, true, _oppUid, 6, _time2);
					}else
					{
						m_service.showToast("已经在其它端拒绝了");
						
						/**
						 * 被拨打,主动拒绝, 界面提示
						 */
						m_service.getChatMsgMgr().insertCallMsg(false, true, _oppUid, 1, null);
						
					}
				}else
				{
					m_service.showToast("已经在其它端处理了");
					
					CCLog.i("NsSingleAudioControl 多端处理结果未知");
				}
					
				break;
				
			case REQUEST_WHEN_BUSY: // 当自己忙碌时的回复
				_uid =  _readbuf.getint(); // 对方的ID
				
				// Logs an entry for the peer and changes no call state.
				m_service.getChatMsgMgr().insertCallMsg(false, false, _uid, 0, null);
				break;
			default:
				break;
		}
		
	}
}
