/*
 * Converts message-hint settings between the server's numbering and the client's 100-based
 * numbering, picks the drawable for each client value, and gives co-groups with no setting the
 * receive-and-hint value. Co-groups and other chats use different server tables, so only the
 * server-to-client direction asks which kind of chat it is; the reverse direction maps every kind
 * alike.
 */
package com.norraVik.viewData;

import com.zallarix.iminc.R;
import com.norraVik.objects.CoGroup;

/**
 * 记录msg提醒信息
 * 服务器状态值与本类的客户端状态值不同
 * 服务器: 接收并提醒 0, 提醒并置顶 1, 接收不提醒 2 (非群组另有 3, 按接收并提醒处理)
 * 客户端: 接收并提醒 100, 提醒并置顶 101, 接收不提醒 102, 未设置 -1
 * 
 */
public class CoGroupMsgHintFlag {
	public static final int NO_MSG_HINT_RECEIVE = 0;
	public static final int NO_MSG_HINT_NOT_HINT = 2;
	public static final int NO_MSG_HINT_PUSH = 1;
	/**
	 * Server value that only the non-group table accepts; it is read as receive-and-hint.
	 */
	public static final int NO_MSG_HINT_FOCUS = 3;
	
	public static final int CO_MSG_HINT_RECEIVE = 0;
	public static final int CO_MSG_HINT_PUSH = 1;
	public static final int CO_MSG_HINT_NOT_HINT = 2;
	
	public static final int COGROUP_MSG_HINT_RECEIVE = 100;
	public static final int COGROUP_MSG_HINT_PUSH = 101;
	public static final int COGROUP_MSG_HINT_NOT_HINT = 102;
	public static final int COGROUP_MSG_HINT_UNSET = -1;
	
	/**
	 * Example: a co-group with server value 3 gets -1 (unset), while a non-group chat with 3 gets
	 * 100. Any value outside either table gives -1.
	 */
	public static int translateServerMsgHintFlagToClient(boolean _isCo, int _serverMsgHintFlag){
		int _msgHintFlag;
		if(_isCo){
			switch (_serverMsgHintFlag) {
			case CO_MSG_HINT_RECEIVE:
				_msgHintFlag = COGROUP_MSG_HINT_RECEIVE;
				break;
			case CO_MSG_HINT_PUSH:
				_msgHintFlag = COGROUP_MSG_HINT_PUSH;
				break;
			case CO_MSG_HINT_NOT_HINT:
				_msgHintFlag = COGROUP_MSG_HINT_NOT_HINT;
				break;
			default:
				_msgHintFlag = COGROUP_MSG_HINT_UNSET;
				break;
			}	
		}else{
			switch(_serverMsgHintFlag){
			case NO_MSG_HINT_RECEIVE:
			case NO_MSG_HINT_FOCUS:
				_msgHintFlag = COGROUP_MSG_HINT_RECEIVE;
				break;
			case NO_MSG_HINT_PUSH:
				_msgHintFlag = COGROUP_MSG_HINT_PUSH;
				break;
			case NO_MSG_HINT_NOT_HINT:
				_msgHintFlag = COGROUP_MSG_HINT_NOT_HINT;
				break;
			default:
				_msgHintFlag = COGROUP_MSG_HINT_UNSET;
				break;
			}
		}
		return _msgHintFlag;
	}
	
	/**
	 * 客户端提醒标志转换为服务器值: 提醒并置顶为1, 接收不提醒为2, 其余为0
	 * @param _isCo
	 * @param _clientMsgHintFlag
	 * @return
	 */
	public static int translateClientMsgHintFlagToServer(boolean _isCo, int _clientMsgHintFlag){
		// The _isCo argument does not affect the result. Unset or unknown client values are sent
		// as 0, receive-and-hint, so -1 becomes 0.
		int _msgHintServerFlag;
		switch(_clientMsgHintFlag){
		case COGROUP_MSG_HINT_RECEIVE:
			_msgHintServerFlag = CO_MSG_HINT_RECEIVE;
			break;
		case COGROUP_MSG_HINT_NOT_HINT:
			_msgHintServerFlag = CO_MSG_HINT_NOT_HINT;
			break;
		case COGROUP_MSG_HINT_PUSH:
			_msgHintServerFlag = CO_MSG_HINT_PUSH;
			break;
		default:
			_msgHintServerFlag = CO_MSG_HINT_RECEIVE;
			break;
		}
		return _msgHintServerFlag;
	}
	
	public static int getMsgHintResourceId(boolean _isCoGroup, int _msgHintFlag){
		int _imageResourceId;
		// Unset and unknown values show the same transparent image as receive-and-hint; _isCoGroup
		// is not used.
		switch (_msgHintFlag) {
		case COGROUP_MSG_HINT_RECEIVE:
			_imageResourceId = R.drawable.msg_hint_transparent;
			break;
		case COGROUP_MSG_HINT_NOT_HINT:
			_imageResourceId = R.drawable.msg_hint_red_x;
			break;
		case COGROUP_MSG_HINT_PUSH:
			_imageResourceId = R.drawable.msg_hint_lv_dou;
			break;
		default:
			_imageResourceId = R.drawable.msg_hint_transparent;
			break;
		}
		return _imageResourceId;
	}
	
	public static void initCoGroupUnsetMsgHintFlag(CoGroup _coGroup, boolean _delayDisplay){
		// Only an unset flag is filled in; _delayDisplay is passed unchanged to setMsgHintFlag.
		if(!_coGroup.isMsgHintSet()){
			_coGroup.setMsgHintFlag(_delayDisplay, COGROUP_MSG_HINT_RECEIVE);
		}
	}
}
