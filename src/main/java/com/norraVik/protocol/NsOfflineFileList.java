/*
 * Implements sub-protocol 1428 for offline files. The static senders look up the instance
 * registered for this command, store the request's inputs in its fields, and call send with a
 * sub-id; onSend then writes those fields in that sub-id's layout, so the setters must run before
 * send. onRespond reads the sub-id byte, parses the matching reply, updates WebFile objects held
 * by WebFileListBG, saves them to the database and notifies the foreground. A static
 * WebFileListMgr counts paged list replies per hashkey, so a repeat request is skipped while a
 * load is in progress. OfflineMsgData converts between the comma-separated file description string
 * and WebFile fields.
 */
package com.norraVik.protocol;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.WebFile;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.norraVik.misc.CCFileSizeParser;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.task.CCUploadWebFileTask;

import java.util.Arrays;

import org.json.JSONObject;

public class NsOfflineFileList extends CCBaseSubProtocol {
	public static final int CMD = 1428;
	
	/**
	 * Object type codes used on the wire, which differ from local codes: local 1 maps to 3 (normal
	 * group) and local 3 maps to 1 (cogroup), while 0 and 2 are the same on both sides.
	 */
	private static final int OBJ_TYPE_NOT_DEF = -1;
	private static final int OBJ_TYPE_HUMAN = 0;
	private static final int OBJ_TYPE_COGROUP = 1;
	private static final int OBJ_TYPE_DISGROUP = 2;
	private static final int OBJ_TYPE_NORMAL_GROUP = 3;
	
	/**
	 * Sub-ids passed to send and read back as the first byte of each reply. BROADCAST_TIME_SETTING
	 * has no sender here and is handled only in onRespond.
	 */
	public static final int REGISTER_WEBFILE = 0;
	public static final int DRAWBACK = 2;
	public static final int CHECK_EXIST = 3;
	public static final int GET_WEBFILE_LIST = 4;
	public static final int GET_MY_WEBFILE_LIST = 5;
	public static final int GET_FILE_STATE = 6;
	public static final int SET_SHARING_TIME = 7;
	public static final int SAVE_TO_WEB_DISK = 8;
	public static final int BROADCAST_TIME_SETTING = 20;
	
	/**
	 * Static so the static senders can check load progress, yet each constructor call replaces it,
	 * which drops any counts still pending.
	 */
	private static WebFileListMgr m_webFileListMgr = null;
	
	/**
	 * Request state: each sender overwrites the fields its sub-id needs just before calling send,
	 * and onSend reads them back.
	 */
	private WebFile m_webFile = null;
	private CCUploadWebFileTask.TmpWebFileMsgData m_registingData = null;
	private int m_saveState = 0;
	private int m_saveDays = 0;
	
	private int m_webfileListObjType = 0;
	private int m_webfileListObjID = 0;
	private int m_webfileListStartTime = 0;
	private int m_webfileListEndTime = 0;
	private String m_webfileMsgString = null;
	
	public NsOfflineFileList(CoService coService) {
		super(CMD, coService);
		
		m_webFileListMgr = new WebFileListMgr();
	}
	
	/**
	 * A null argument sends nothing. The cast relies on the handler returning this class for CMD.
	 */
	public static void sendNsRegisterWebFile(CoService _service, CCUploadWebFileTask.TmpWebFileMsgData _data){
		if(_data == null){
			return;
		}
		
		NsOfflineFileList _ns = (NsOfflineFileList) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setRegistingData(_data);
		_ns.send(REGISTER_WEBFILE);
	}

	// 检查离线文件是否存在
	public static void sendNsCheckFileExist(CoService _service, WebFile _file){
		if(_file == null){
			return;
		}
		
		NsOfflineFileList _ns = (NsOfflineFileList) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setWebFile(_file);
		_ns.send(CHECK_EXIST);
	}
	
	public static void sendNsSaveInWebDisk(CoService _service, WebFile _file){
		if(_file == null){
			return;
		}
		
		NsOfflineFileList _ns = (NsOfflineFileList) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setWebFile(_file);
		_ns.send(SAVE_TO_WEB_DISK);
	}
	
	public static void sendNsSetSharingTime(CoService _service, WebFile _file, int _saveState, int _days){
		if(_file == null){
			return;
		}
		
		NsOfflineFileList _ns = (NsOfflineFileList) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setWebFile(_file);
		_ns.setSaveState(_saveState);
		_ns.setSaveDays(_days);
		_ns.send(SET_SHARING_TIME);
		CCLog.i("NsWPList, 0x594-0x7, onSend, nsID=" + _file.getNsID() + ", saveState=" + _saveState + ", days=" + _days);
	}
	
	public static void sendNsDrawbackWebFile(CoService _service, String _webfileMsgString, WebFile _file){
		if(_file == null){
			return;
		}
		
		NsOfflineFileList _ns = (NsOfflineFileList) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setWebFile(_file);
		_ns.setMsgString(_webfileMsgString);
		_ns.send(DRAWBACK);
	}
	
	/**
	 * Entries exist in the manager only after the first reply page for a hashkey arrives, so a
	 * repeat request is blocked only between a partial reply and the last page, not before any
	 * reply.
	 */
	public static void sendNsGetWebFileList(CoService _service, String _hashkey, int _stTime, int _edTime){
		if (m_webFileListMgr.isLoading(_hashkey) == true) {
			return;
		}
		
		NsOfflineFileList _ns = (NsOfflineFileList) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setWebFileListHashkey(_hashkey);
		_ns.setWebFileListTimeRange(_stTime, _edTime);
		_ns.send(GET_WEBFILE_LIST);
	}
	
	public static void sendNsGetMyWebFileList(CoService _service, int _stTime, int _edTime){
		// Type 99 with the user's own ID is the key for the user's own list; onRespond builds the
		// same key, so load tracking lines up. The request itself carries no object, only the time
		// range.
		String _hashkey = CCobject.makeHashKey(99, _service.getLSParser().m_userID);
		if (m_webFileListMgr.isLoading(_hashkey) == true) {
			return;
		}
		
		NsOfflineFileList _ns = (NsOfflineFileList) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_ns.setWebFileListTimeRange(_stTime, _edTime);
		_ns.send(GET_MY_WEBFILE_LIST);
	}
	
	public void setWebFile(WebFile _file){
		this.m_webFile = _file;
	}
	
	public void setRegistingData(CCUploadWebFileTask.TmpWebFileMsgData _data){
		this.m_registingData = _data;
	}
	
	public void setSaveState(int _state){
		this.m_saveState = _state;
	}
	
	public void setSaveDays(int _days){
		this.m_saveDays = _days;
	}
	
	public void setMsgString(String _webfileMsgString){
		this.m_webfileMsgString = _webfileMsgString;
	}
	
	/**
	 * Any local type outside 0 to 3 returns -1, which onSend writes as the byte 0xFF.
	 */
	private int transformObjTypeFromLocalToServer(int _type){
		int _ret = OBJ_TYPE_NOT_DEF;
		
		switch (_type) {
		case 0:
			_ret = OBJ_TYPE_HUMAN;
			break;
		case 1:
			_ret = OBJ_TYPE_NORMAL_GROUP;
			break;
		case 2:
			_ret = OBJ_TYPE_DISGROUP;
			break;
		case 3:
			_ret = OBJ_TYPE_COGROUP;
			break;
		}
		return _ret;
	}
	
	/**
	 * Inverse of the local-to-server mapping; an unknown server type gives -1, and that -1 is
	 * passed on into the hashkey.
	 */
	private int transformObjTypeFromServerToLocal(int _type){
		int _ret = -1;
		
		switch (_type) {
		case OBJ_TYPE_HUMAN:
			_ret = 0;
			break;
		case OBJ_TYPE_NORMAL_GROUP:
			_ret = 1;
			break;
		case OBJ_TYPE_DISGROUP:
			_ret = 2;
			break;
		case OBJ_TYPE_COGROUP:
			_ret = 3;
			break;
		}
		return _ret;
	}
	
	/**
	 * parseHashKey is used here as returning the local type at index 0 and the object ID at index
	 * 1; only the type needs translating to the server code.
	 */
	public void setWebFileListHashkey(String _hashkey){
		int[] _typeAndIds = CCobject.parseHashKey(_hashkey);
		this.m_webfileListObjType = transformObjTypeFromLocalToServer(_typeAndIds[0]);
		this.m_webfileListObjID = _typeAndIds[1];
	}
	
	public void setWebFileListTimeRange(int _stTime, int _edTime){
		this.m_webfileListStartTime = _stTime;
		this.m_webfileListEndTime = _edTime;
	}
	
	@Override
	public boolean onSend(int what, SendBuffer _buffer) {
		switch (what) {
		case REGISTER_WEBFILE:
			// Layout: type byte, record ID, create time, UTF-8 message string and a trailing byte
			// fixed at 1.
			_buffer.setbyte((byte) this.m_registingData.getType());
			_buffer.setint(this.m_registingData.getRecID());
			_buffer.setint(this.m_registingData.getCreateTime());
			_buffer.setstringUTF8(this.m_registingData.getMsgData());
			_buffer.setbyte((byte) 1);
			break;
		case DRAWBACK:
			_buffer.setint(m_webFile.getNsID());
			_buffer.setbyte((byte) m_webFile.getType());
			_buffer.setint(m_webFile.getSendID());
			_buffer.setstring(this.m_webfileMsgString);
			break;
		case CHECK_EXIST:
			_buffer.setint(m_webFile.getNsID());
			_buffer.setbyte((byte) m_webFile.getType());
			_buffer.setint(m_webFile.getSendID());
			break;
		case GET_WEBFILE_LIST:
			_buffer.setbyte((byte) m_webfileListObjType);
			_buffer.setint(m_webfileListObjID);
			_buffer.setint(m_webfileListStartTime);
			_buffer.setint(m_webfileListEndTime);
			CCLog.i("NSWPList, 0x594-0x4, type=" + m_webfileListObjType +
					", objID=" + m_webfileListObjID + ", stTime=" + m_webfileListStartTime +
					", edTIme=" + m_webfileListEndTime);
			break;
		case GET_MY_WEBFILE_LIST:
			// No object type or ID is sent, unlike GET_WEBFILE_LIST; the trailing 3 selects
			// offline files.
			_buffer.setint(m_webfileListStartTime);
			_buffer.setint(m_webfileListEndTime);
			_buffer.setbyte((byte) 3); // 3代表离线文件
			break;
		case SET_SHARING_TIME:
			_buffer.setint(m_webFile.getNsID());
			// Save state and days are each cut to one byte, so a value above 127 wraps around.
			_buffer.setbyte((byte) m_saveState);
			_buffer.setbyte((byte) m_saveDays);
			_buffer.setbyte((byte) 3); // 3代表离线文件
			break;
		case SAVE_TO_WEB_DISK:
			_buffer.setint(m_webFile.getNsID());
			break;
			
		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer _buffer) {
		boolean _isOk = false;
		int _nsID = 0;
		int _type = 0;
		int _sendID = 0;
		int _time = 0;
		int _flag = 0;
		int _remianTime = 0;
		String _msgData = null;
		int _clientFlag = 0;
		int _total = 0;
		int _num = 0;
		WebFile _file = null;
		
		int subid = _buffer.getbyte();
		WebFileListBG _listBG = m_service.getCCObjectManager().getWebFileListBG();
		switch (subid) {
		case REGISTER_WEBFILE:
			// A status byte of 0 means success; the result is only logged, and the message is
			// linked to the returned ID either way.
			_isOk = 0 == _buffer.getbyte();
			_nsID = _buffer.getint();
			_type = _buffer.getbyte();
			_sendID = _buffer.getint();
			_time = _buffer.getint();
			_msgData = _buffer.getstringUTF8();
			_flag = _buffer.getbyte();
			_remianTime = _buffer.getint();
			
			CCLog.d("NsWPList, 0x594-0x0, result=" + _isOk + " nsID=" + _nsID + " type=" + _type + 
					" sendID=" + _sendID + " time=" + _time + ", flag=" + _flag + ", remainTime=" + _remianTime);
			_listBG.registedWebFileMsg(_msgData, _nsID);
			break;
		case CHECK_EXIST:
			_flag = _buffer.getbyte();
			_nsID = _buffer.getint();
			_type = _buffer.getbyte();
			_sendID = _buffer.getint();
			_clientFlag = _buffer.getbyte();
			_remianTime = _buffer.getint();
			CCLog.d("NsWPList, 0x594-0x3, exist=" + _flag + " nsID=" + _nsID + " type=" + _type + 
					" sendID=" + _sendID + " flag=" + _clientFlag + " time=" + _remianTime);
			_file = _listBG.getWebFile(_nsID);
			if(_file != null){
				// Because && binds tighter than ||, this is true when the server says the file is
				// missing or the save flag is not 0, 1 or 5. For example flag 1 with save flag 3
				// marks the file invalid. A file that was already downloaded keeps its state.
				if(_flag != 1 || _clientFlag != 1 && _clientFlag != 0 && _clientFlag != 5){
					if(_file.getWebFileState() != WebFile.WEB_FILE_STATE_DOWNLOADED){
						_file.setWebFileState(WebFile.WEB_FILE_STATE_INVALID);
					}
				}
				// The server's save flag and remaining time are stored whatever the existence
				// result was, and the file is marked initialized.
				_file.setSaveState(_clientFlag);
				_file.setRemainTime(_remianTime);
				_file.setIsInit(true);
				_file.saveToDB();
				_listBG.notifyFGUpdateWebFile(_file);
				_listBG.checkTaskRecordList(_file, 0);
			}
			
			break;
		case DRAWBACK:
			// On any nonzero status the rest of the reply is left unread and nothing changes.
			int _isSuccess = _buffer.getbyte();
			if(_isSuccess == 0){
				_nsID = _buffer.getint();
				_type = _buffer.getbyte();
				_sendID = _buffer.getint();
				// The echoed message string is read only to advance the buffer.
				_buffer.getstring();
				CCLog.d("NsWPList, 0x594-0x2,  nsID=" + _nsID + " type=" + _type + " sendID=" + _sendID);
				_file = _listBG.getWebFile(_nsID);
				if(_file != null){
					_file.setWebFileState(WebFile.WEB_FILE_STATE_INVALID);
					// Save state 3 is the same value that SET_SHARING_TIME results 1 and 2 and the
					// broadcast cancel flag set.
					_file.setSaveState(3);
					_file.saveToDB();
					_listBG.notifyFGUpdateWebFile(_file);
					// The withdrawn file becomes a chat message that is shown locally, sent to the
					// peer and queued in the sending manager until it is confirmed.
					ChatMsg _msg = m_service.getChatMsgMgr().getWebfileDrawbackMsg(_file);
					if(_msg == null){
						CCLog.e("生成撤回文件聊天消息失败，数据项有误!!");
						return;
					}
					_msg.parseData();
					String _hashkey = _file.getHashkey();
					m_service.getChatMsgMgr().receiveMsg(_msg);
					NsSendChat.sendNsSendChat(m_service, _hashkey, _msg);
					m_service.getSendingMsgManager().addSendMsg(_hashkey, _msg);
				}
			}
			break;
		case GET_WEBFILE_LIST:
			int _objServerType = _buffer.getbyte();
			int _sendId = _buffer.getint();
			int _objLocalType = this.transformObjTypeFromServerToLocal(_objServerType);
			String _hashkey = CCobject.makeHashKey(_objLocalType, _sendId);
			// Total is the full count across all pages, and num is the count in this page, capped
			// at 255 by the byte read.
			_total = _buffer.getlowhalfInt();
			_num = _buffer.getbyte();
			// True only on the page that brings the received count up to the total. For example,
			// with a total of 25 and pages of 10, 10 and 5, it is true on the third page.
			boolean _refreshFlag = m_webFileListMgr.addCount(_hashkey, _total, _num);
			CCLog.i("NsOfflineList, 0x594-0x4, hk=" + _hashkey + ", total=" + _total + 
					", num=" + _num + ", refreshFlag=" + _refreshFlag);
			for(int i = 0; i < _num; i++){
				_sendID = _buffer.getint();
				String _msg = _buffer.getstringUTF8();
				int _nsFileID = _buffer.getint();
				int _saveState = _buffer.getbyte();
				int _remainTime = _buffer.getint();
				int _isSaveInWebDisk = _buffer.getbyte();
				int _isDownloaded = _buffer.getbyte();	// 文件是否下载过
				
				OfflineMsgData _data = new OfflineMsgData();
				// If the message has fewer than 8 fields, the stored file keeps its old name, size
				// and time, but the state fields below are still updated.
				boolean _ret = _data.setDataByParseData(_msg);
				_file = _listBG.getWebFile(_nsFileID);
				if(_ret){
					_file = _data.setDataToWebFile(_file);
				}
				_file.setHashkey(_hashkey);
				_file.setSaveState(_saveState);
				_file.setRemainTime(_remainTime);
				_file.setIsInWebDisk(_isSaveInWebDisk == 1);
				_file.setIsDownloaded(_isDownloaded == 1);
				_file.saveToDB();
			}
			// Once all pages are in, the list's increment time is stamped, and the list is
			// reloaded from the database only if the foreground is showing this same hashkey.
			if (_refreshFlag == true) {
				m_service.getCCObjectManager().replaceObjectPropertyWebFileListIncTime(_hashkey, CCClock.getCurrentTime());
				
				String _curRefreshHashkey = _listBG.getCurHashkeyForRefreshWebFileList();
				CCLog.e("NsOfflineList, refreshFlag, curHk=" + _curRefreshHashkey + ", hk=" + _hashkey);
				if (_curRefreshHashkey != null && _hashkey.equals(_curRefreshHashkey) == true) {
					HashList<Integer, WebFile> _realdata = m_service.getCCDatabaseManager().getWebFileDB().readWebFileListByHashkey(_listBG, _curRefreshHashkey);
					_listBG.notifyFGRefreshWebFileList(_curRefreshHashkey, _realdata, true);
				}
				
			}
			
			
			break;
		case GET_MY_WEBFILE_LIST:
			// Unlike the other cases, a flag byte comes before the total and count.
			_clientFlag = _buffer.getbyte();
			_total = _buffer.getlowhalfInt();
			_num = _buffer.getbyte();
			String _selfHashkey = CCobject.makeHashKey(99, m_service.getLSParser().m_userID);
			// Progress is tracked under the user's own key, while each entry is filed under its
			// chat's key below.
			boolean _refreshMysavedFlag = m_webFileListMgr.addCount(_selfHashkey, _total, _num);
			CCLog.i("NsOfflineFileList, 0x594-0x5, cliFlag=" + _clientFlag +
					", total=" + _total + ", num=" + _num + ", refreshFlag=" + _refreshMysavedFlag);
			for(int i = 0; i < _num; i++){
				_sendID = _buffer.getint();
				_msgData = _buffer.getstring();
				_nsID = _buffer.getint();
				int _serverType = _buffer.getbyte();
				_sendId = _buffer.getint();
				int _receiveId = _buffer.getint();
				_clientFlag = _buffer.getbyte();
				_remianTime = _buffer.getint();
				int _isInWebDisk = _buffer.getbyte();
				
				int _localType = this.transformObjTypeFromServerToLocal(_serverType);
				// For a one-to-one chat the other party is the receiver unless the receiver is the
				// user. For example, with self 100, sender 200 and receiver 100, the other party
				// is 200 and the key is (0, 200). Group entries use the receiver ID as the group.
				int _otherID = _receiveId;
				if(_localType == 0){
					final int _selfID = m_service.getLSParser().m_userID;
					if(_otherID == _selfID){
						_otherID = _sendId;
					}
				}
				_hashkey = CCobject.makeHashKey(_localType, _otherID);
				
				OfflineMsgData _data = new OfflineMsgData();
				boolean _ret = _data.setDataByParseData(_msgData);
				_file = _listBG.getWebFile(_nsID);
				if(_ret){
					_file = _data.setDataToWebFile(_file);
				}
				_file.setHashkey(_hashkey);
				// Keeps the user's ID when the user sent the file; otherwise stores the other
				// party's ID as sender.
				_file.setSendID(_sendId == m_service.getLSParser().m_userID ? _sendId : _otherID);
				_file.setSaveState(_clientFlag);
				_file.setRemainTime(_remianTime);
				_file.setIsInWebDisk(_isInWebDisk == 1);
				_file.saveToDB();
			}
			if (_refreshMysavedFlag == true) {
				m_service.getCCObjectManager().replaceObjectPropertyWebFileListIncTime(_selfHashkey, CCClock.getCurrentTime());
				String _curRefreshHashkey = _listBG.getCurHashkeyForRefreshWebFileList();
				// Reloads whichever list the foreground is showing, not only the user's own list,
				// as long as the key is non-empty.
				if(_curRefreshHashkey != null && !_curRefreshHashkey.equals("")){
					HashList<Integer, WebFile> _data = m_service.getCCDatabaseManager().getWebFileDB().readWebFileListByHashkey(_listBG, _curRefreshHashkey);
					_listBG.notifyFGRefreshWebFileList(_curRefreshHashkey, _data, true);
				}
			}
			
			break;
		case SET_SHARING_TIME:
			int _result = _buffer.getbyte();
			_nsID = _buffer.getint();
			_flag = _buffer.getbyte();
			int _days = _buffer.getbyte();
			CCLog.i( "NsOfflineFileList, 0x594-0x7, setSharingTime, result=" + 
					_result + ", nsID=" + _nsID + ", flag=" + _flag + ", days=" + _days);
			_file = _listBG.getWebFile(_nsID);
			if(_file != null){
				if(_days >= 0){
					int _tmp = 0;
					// Results 1 and 2 set save state 3, result 3 or result 0 with flag 1 sets
					// state 1, and anything else sets 0.
					if(_result == 1 || _result == 2){
						_tmp = 3;
					}else if(_result == 3 || (_result == 0 && _flag == 1)){
						_tmp = 1;
					}
					_file.setSaveState(_tmp);
					// Days become seconds minus one; for example, 7 days gives 604799.
					_file.setRemainTime(_days * 60 * 60 * 24 - 1);
					// A file that has not been downloaded becomes invalid once its save state is
					// 3.
					if(_tmp == 3){
						if(_file.getWebFileState() != WebFile.WEB_FILE_STATE_DOWNLOADED){
							_file.setWebFileState(WebFile.WEB_FILE_STATE_INVALID);
						}
					}
				}
				// A negative day count leaves the state unchanged but still saves and notifies.
				_file.saveToDB();
				_listBG.notifyFGUpdateWebFile(_file);
			}
			break;
		case BROADCAST_TIME_SETTING:
			_nsID = _buffer.getint();
			_type = _buffer.getbyte();
			_sendID = _buffer.getint();
			int _recID = _buffer.getint();
			boolean _cancel = 1 == _buffer.getbyte();
			// Only files already loaded are updated; if none is found, the cancel flag is the last
			// byte read.
			_file = _listBG.getWebFileIfExist(_nsID);
			if(_file != null){
				if(_cancel == true){
					_file.setSaveState(3);
				}else{
					// The result and days are present only when the cancel flag is not 1.
					_result = _buffer.getbyte();
					_days = _buffer.getint();
					if(_result == 1){
						// 修改为文件永久保存，
						_file.setSaveState(WebFile.WEB_FILE_SAVE_FOREVER);
					}else if(_days <= 0){
						// 删除文件
						_file.setSaveState(WebFile.WEB_FILE_SAVE_OVER_TIME);
					}else{
						// 修改为文件保存几天后删除
						_file.setSaveState(WebFile.WEB_FILE_SAVE_USER_DEFINED);
					}
					// Days are stored as received, not converted to seconds as in
					// SET_SHARING_TIME.
					_file.setRemainTime(_days);
				}
				// Unlike the other cases, this change is not written to the database here.
				_listBG.notifyFGUpdateWebFile(_file);
			}
			break;
		}
	}
	
	/**
	 * Tracks each paged list load by hashkey, from its first reply page until the received count
	 * reaches the server's total.
	 */
	private static class WebFileListMgr{
		private HashList<String, WebFileListCountHolder> m_data = null;
		
		public WebFileListMgr() {
			m_data = new HashList<String, WebFileListCountHolder>();
		}
		
		/**
		 * Null or empty keys are never reported as loading.
		 */
		public boolean isLoading(String _hashkey){
			if (_hashkey == null || _hashkey.equals("") == true) {
				return false;
			}
			return m_data.containsKey(_hashkey);
		}
		
		/**
		 * The total is overwritten by each page while the count adds up. On completion the entry
		 * is removed, so a later request for the same key starts counting from zero. Null or empty
		 * keys are ignored and return false.
		 */
		public boolean addCount(String _hashkey, int _total, int _count){
			boolean _removed = false;
			
			if (_hashkey == null || _hashkey.equals("") == true) {
				return _removed;
			}
			
			WebFileListCountHolder _holder = m_data.get(_hashkey);
			if (_holder == null) {
				_holder = new WebFileListCountHolder();
				m_data.append(_hashkey, _holder);
			}
			_holder.m_total = _total;
			_holder.m_curCount += _count;
			
			if (_holder.m_curCount >= _holder.m_total) {
				m_data.remove(_hashkey);
				_removed = true;
			}
			
			return _removed;
		}
		
		
		private static class WebFileListCountHolder{
			public String m_hashkey = null;
			public int m_total = 0;
			public int m_curCount = 0;
		}
	}
	
	
	
	/**
	 * Field order in the message string: GBK name, file ID, size, create time, digit ID, version,
	 * nickname, Base64 name, then optional folder size, net mode and Base64 JSON.
	 */
	public static class OfflineMsgData{
		private String m_nameGBK = "";
		private String m_fileID = "";
		private String m_fileSize = "";
		private String m_createTime = "";
		private String m_digitID = "";
		private String m_version = "";
		private String m_nickname = "";
		private String m_nameBase64 = "";
		private String m_fileInfoSize = "";
		private String m_netMode = ""; 								// 标明网络发送类型
		private String m_json = "";
		
		/**
		 * Returns false and changes nothing for null input or fewer than 8 fields.
		 */
		public boolean setDataByParseData(String _msgData){
			boolean _ok = false;
			if (_msgData != null) {
				// String.split drops trailing empty fields, so a string ending in an empty net
				// mode counts as 9 fields and takes the defaults below.
				String[] _dataArr = _msgData.split(",");
				if(_dataArr != null && _dataArr.length >= 8){
					CCLog.i("OfflineMsgData, dataArrLen=" + _dataArr.length);
					this.m_nameGBK = _dataArr[0];
					this.m_fileID = _dataArr[1];
					this.m_fileSize = _dataArr[2];
					this.m_createTime = _dataArr[3];
					this.m_digitID = _dataArr[4];
					this.m_version = _dataArr[5];
					this.m_nickname = _dataArr[6];
					this.m_nameBase64 = _dataArr[7];
					// An empty GBK name falls back to the Base64 name; setName always leaves the
					// GBK name empty, so strings built here carry the name only in Base64.
					if (this.m_nameGBK.length() == 0) {
						this.m_nameGBK = fromBase64ToString(this.m_nameBase64);
					}
					
					if (_dataArr.length < 9) {
						this.m_fileInfoSize = "0";
					} else {
						this.m_fileInfoSize = _dataArr[8];
					}
					
					if (_dataArr.length < 10) {
						this.m_netMode = "";
					} else {
						this.m_netMode = _dataArr[9];
					}
					
					if(_dataArr.length < 11){
						// A missing JSON field is null, which fromStringToJSONobject treats as no
						// JSON.
						this.m_json = null;
					}else{
						this.m_json = _dataArr[10];
					}
					_ok = true;
				}
			}
			return _ok;
		}
		
		/**
		 * Null, empty or non-numeric text gives 0, so a bad size or time ends up as 0 on the file.
		 */
		private long parseStringToLongWithoutException(String _str){
			long _value = 0;
			try {
				_value = Long.parseLong(_str);
			} catch (Exception e) {
			}
			return _value;
		}
		
		/**
		 * A null file yields null. A non-empty name and net mode are applied only when present,
		 * while the other fields are always overwritten.
		 */
		public WebFile setDataToWebFile(WebFile _file){
			if(_file == null){
				return null;
			}
			if (this.m_nameGBK != null && this.m_nameGBK.equals("") == false) {
				_file.setFileName(this.m_nameGBK);
			}
			_file.setFileID(this.m_fileID);
			_file.setFileSizeInB(parseStringToLongWithoutException(this.m_fileSize));
			// The readable size string is derived from the byte count just stored.
			_file.setFileSize(CCFileSizeParser.parseLongSizeToString(_file.getFileSizeInB()));
			_file.setCreateTime((int) parseStringToLongWithoutException(this.m_createTime));
			_file.setDigitID((int) parseStringToLongWithoutException(this.m_digitID));
			_file.setSenderName(this.m_nickname);
			_file.setFolderFileSize(parseStringToLongWithoutException(this.m_fileInfoSize));
			if (this.m_netMode != null && this.m_netMode.equals("") == false) {
				_file.setNetMode((int) parseStringToLongWithoutException(this.m_netMode));
			}
			JSONObject _obj = fromStringToJSONobject(this.m_json);
			if(_obj != null){
				// A sender ID in the JSON overrides the one set by the caller.
				setJSONobjectToWebFile(_file, _obj);
			}
			return _file;
		}
		
		/**
		 * Version is fixed at 4, the nickname is empty and the net mode is "0". No JSON is set, so
		 * createMsgData writes ten fields.
		 */
		public void setDataFromWebFile(WebFile _file){
			this.setName(_file.getFileName());
			this.setFileID(_file.getFileID());
			this.setFileSize(_file.getFileSizeInB());
			this.setCreateTime(_file.getCreateTime());
			this.setDigitID(_file.getDigitID());
			this.setVersion(4);
			this.setNickName("");
			this.setFileInfoSize(_file.getFolderFileSize());
			this.setNetMode("0");
		}
		
		@Override
		public String toString() {
			return "[" + this.m_nameGBK + ", fid=" + this.m_fileID + ", size=" + this.m_fileSize
					+ ", time=" + this.m_createTime + ", digit=" + this.m_digitID + ", version=" + m_version
					+ ", nick=" + this.m_nickname + ", infoSize=" + this.m_fileInfoSize + ", net=" + this.m_netMode + "]";
		}
		
		
		
		private static String fromStringToBase64(String _str){
			String _result = "";
			if(_str == null){
				_result = "";
			}else{
				try {
					// The units are written little-endian with no byte-order mark. The prefix is
					// the count of 16-bit units, low byte first: "ab"
					// gives 4 data bytes, count 2, prefix 02 00.
					byte[] _data = _str.getBytes("UTF-16LE");
					// Each UTF-16 unit takes two bytes, so the unit count is half the byte count.
					int _length = _data.length / 2;
					byte[] _realData = new byte[_data.length + 2];
					_realData[0] = (byte) (_length & 0x000000FF);
					_realData[1] = (byte) (_length >> 8 & 0x000000FF);
					System.arraycopy(_data, 0, _realData, 2, _data.length);
					_result = new BASE64Encoder().encode(_realData);
				} catch (Exception e) {
					e.printStackTrace();
					_result = "";
				}
			}
			return _result;
		}
		
		
		private static String fromBase64ToString(String _base64){
			String _result = "";
			if(_base64 == null){
				_result = "";
			}else{
				try {
					byte[] _data = new BASE64Decoder().decodeBuffer(_base64);
					// The two-byte length prefix is skipped without being checked. Decoded data
					// shorter than two bytes throws, and the catch returns an empty string.
					byte[] _realData = Arrays.copyOfRange(_data, 2, _data.length);
					byte _tmp;
					// Swapping each byte pair turns little-endian units into big-endian, which the
					// "unicode" charset (UTF-16) reads when there is no byte-order mark. An odd
					// data length overruns the array, and the catch returns an empty string.
					for(int i = 0; i < _realData.length; i += 2){
						_tmp = _realData[i];
						_realData[i] = _realData[i + 1];
						_realData[i + 1] = _tmp;
					}
					_result = new String(_realData, "unicode");
				} catch (Exception e) {
					e.printStackTrace();
					_result = "";
				}
			}
			return _result;
		}
		
		/**
		 * The JSON travels in the same prefixed UTF-16 Base64 form as the name. Empty input or a
		 * parse failure returns null.
		 */
		private static JSONObject fromStringToJSONobject(String _str){
			JSONObject _obj = null;
			if(_str == null || _str.length() == 0){
				_obj = null;
			}else{
				String _json = fromBase64ToString(_str);
				try {
					_obj = new JSONObject(_json);
				} catch (Exception e) {
					CCLog.e("OfflineMsgData, parse error, jsonError, str=" + _json);
					_obj = null;
				}
			}
			return _obj;
		}
		
		/**
		 * A missing or non-integer msg_send_uid is ignored, and the file keeps its sender ID.
		 */
		private static void setJSONobjectToWebFile(WebFile _file, JSONObject _obj){
			try {
				CCLog.i("OfflineMsgData, setJSONData, data = " + _obj.toString());
				_file.setSendID(_obj.getInt("msg_send_uid"));
			} catch (Exception e) {
			}
		}
		
		/**
		 * Clearing the GBK name makes parsing fall back to decoding the Base64 name.
		 */
		public void setName(String _name) {
			this.m_nameGBK = "";
			this.m_nameBase64 = fromStringToBase64(_name);
		}
		
		public void setFileID(String _fileID) {
			this.m_fileID = _fileID;
		}
		
		public void setFileSize(long _fileSize) {
			this.m_fileSize = "" + _fileSize;
		}
		
		public void setCreateTime(int _time) {
			this.m_createTime = "" + _time;
		}
		
		public void setDigitID(int _digitID) {
			this.m_digitID = "" + _digitID;
		}
		
		public void setVersion(int _ver) {
			this.m_version = "" + _ver;
		}
		
		public void setNickName(String _name) {
			this.m_nickname = _name;
		}
		
		public void setFileInfoSize(long _size) {
			this.m_fileInfoSize = "" + _size;
		}
		
		public void setNetMode(String _mode) {
			this.m_netMode = _mode;
		}

		/**
		 * The fields are joined in the order setDataByParseData reads them, and no JSON field is
		 * written.
		 */
		public String createMsgData() {
			return this.m_nameGBK + "," + 
							this.m_fileID + "," + 
							this.m_fileSize + "," + 
							this.m_createTime + "," +
							this.m_digitID + "," +
							this.m_version + "," +
							this.m_nickname + "," +
							this.m_nameBase64 + "," +
							this.m_fileInfoSize + "," + 
							this.m_netMode;
		}
	}
	
}
