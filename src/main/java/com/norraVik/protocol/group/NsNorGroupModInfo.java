/*
 * Handles sub-commands of protocol 1139: it sends a group's message-hint setting and applies the
 * server's replies about changed group info and message flags. The static sender fetches the
 * handler's shared instance, stores the group id and flag in fields, then calls
 * send(SUB_MOD_MSG_FLAG), which calls back onSend to write those fields. Because the fields are
 * shared, they must be set before each send. Each reply starts with a sub-command byte and a
 * status byte where 0 means success; a changed group is then pushed to the activity side.
 */
package com.norraVik.protocol.group;

import android.util.Log;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.NormalGroup;
import com.norraVik.protocol.CCBaseSubProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class NsNorGroupModInfo extends CCBaseSubProtocol{
	//协议号0x473
	private static final int CMD = 1139;
	private static final int SUB_MOD_INFO = 0x01;
	private static final int SUB_MOD_VERIFY = 0x03;
	private static final int SUB_MOD_MSG_FLAG = 0x05;

	
	/**
	 * Parameters for the next outgoing request; both stay -1 until a setter runs and keep their
	 * last value between sends.
	 */
	private int gid = -1;// 通用接口
	private int msg_flag = -1;// 消息提醒
	
	public NsNorGroupModInfo(CoService _service) {
		super(CMD, _service);
	}
	
	// 设置消息提醒
	public static void sendNsSetNorGroupMsgHint(CCProtocolHandler ccProtocolHandler, int _gid, int _msgHint){
		// The handler must return an instance of this class for CMD, or the cast throws
		// ClassCastException.
		NsNorGroupModInfo _ret = (NsNorGroupModInfo)ccProtocolHandler.getCCProtocol(CMD);
		_ret.setParamGid(_gid);
		_ret.setParamMsgFlag(_msgHint);

		_ret.send(SUB_MOD_MSG_FLAG);
	}
	
	public void setParamGid(int _gid){
		gid = _gid;
	}
	
	public void setParamMsgFlag(int _flag){
		msg_flag = _flag;
	}
	
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf){
		switch(_subCMD){
		
		case SUB_MOD_MSG_FLAG:{
			_sendbuf.setint(gid);
			// Only the low 8 bits of the flag are sent, so 257 would go out as 1.
			_sendbuf.setbyte((byte)msg_flag);
			
			Log.e("hmh","NsNorGroupModInfo, 0x2, gid="+gid+", msgFlag="+msg_flag);
			break;
		}
			
		}
		
		// Reports success for every sub-command; only SUB_MOD_MSG_FLAG writes a body.
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf){
		// The first byte selects the sub-command and so how the rest of the buffer is read.
		int _subID = _readbuf.getbyte();
		
		switch(_subID){
		
		// S+C:0x01 修改共集数据
		case SUB_MOD_INFO:{
			// On a non-zero status nothing more is read and no group is touched.
			boolean _success = _readbuf.getbyte() == (byte) 0x00;
			if(_success){
				int _gid = _readbuf.getint(); // gCoGroupID
				// Read only to move past the user id in the reply.
				_readbuf.getint(); // gUserID
				String _groupJson = _readbuf.getstringUTF8();
				
				NormalGroup _group = m_service.getCCObjectManager().getNormalGroup(_gid);
				CCLog.d("NsnorGroupModInfo 0x473 _groupJson="+_groupJson);
				// 每次只处理一个变更字段
				try {
					// The first key found in the order name, public, verify, note, status is
					// applied and the others are ignored; public and verify are only logged.
					JSONObject _json = new JSONObject(_groupJson);
					// 设置变更组名
					if(_json.has("name")){
						String _name = _json.getString("name");
						_group.setName(_name);
					}
					// 设置变更组类型
					else if(_json.has("public")){
						int _groupType = _json.getInt("public");
						CCLog.d("NsNorGroupModInfo 0x473 groupType ="+_groupType);
					}
					// 设置验证方式
					else if(_json.has("verify")){
						int _verify = _json.getInt("verify");
						CCLog.d("NsNorGroupModInfo 0x473 _verify="+_verify);
					}
					// 设置变更群公告
					else if(_json.has("note")){
						String _note = _json.getString("note");
						_group.setAnnouncement(_note);
					}
					// 设置冻结状态
					else if(_json.has("status")){
						int _statue = _json.getInt("status");
						// Only status 3 marks the group frozen; any other value, such as 1,
						// unfreezes it.
						_group.setIsFreeze(_statue == 3);
					}
					
					// Runs even when no key matched, but is skipped if the JSON fails to parse.
					m_service.sendMsgToActivityUpdateCCObjectData(_group);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		
		case SUB_MOD_MSG_FLAG:{
			boolean _success = _readbuf.getbyte() == (byte) 0x00;
			if(_success){
				int _gid = _readbuf.getint(); // gCoGroupID
				int _msgFlag = _readbuf.getbyte();
				
				NormalGroup _group= m_service.getCCObjectManager().getNormalGroup(_gid);
				// Whether the current user is in the member list is passed in together with the
				// raw server flag so that the group converts it to its local hint flag.
				boolean _isUserInMemberList = _group.containCoGroupMember(m_service.getLSParser().m_userID);
				_group.setMsgHintFlagByServerFlag(_isUserInMemberList, _msgFlag);
				
				m_service.sendMsgToActivityUpdateCCObjectData(_group);
				
				Log.e("hmh","NsNorGroupModInfo, gid="+_gid+", msgFlag="+_msgFlag+", CoFlag="+_group.getMsgHintFlag());
			}else
				Log.e("hmh","NsNorGroupModInfo, rec 0x5, fail");
			break;
		}
		
		}
	}
}
