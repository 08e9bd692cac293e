/*
 * Carries one chat command and its arguments as a sub-command id plus typed values in the
 * inherited m_bundle, so a chat request or result can travel as a single Bundle. The static gen*
 * factories all go through genProcessMsg(int), which stamps ID and the sub-command, then fill only
 * the keys that command needs. Batches of messages are stored in groups:
 * startSetGroup/startGetGroup choose the current group time, the per-message accessors build keys
 * from that time plus a message index, and endGroup writes the group count. Reader and writer must
 * use the same setter/getter pairs, because each pair owns its own key string.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.chatMsg.ChatMsg;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCTransmit;
import com.norraVik.objects.ChatImage;
import com.norraVik.viewData.CCMsgViewData;

import java.util.ArrayList;

public class ChatMsgPM extends BaseSubProcessPM {

	/**
	 * Process-type id passed to the base constructor by genProcessMsg(int), so every factory-built
	 * message carries 7 and is told apart by its sub-command.
	 */
	public static final int ID = 7;

	// 任务id
	public static final int SUB_LEAVE_CHAT = 1;// 离开聊天
	/**
	 * Sub-command values run from 0 to 34 with no value used twice, so one int identifies the
	 * command; a new one must take an unused value.
	 */
	public static final int SUB_ENTER_CHAT = 0;// 进入聊天
	public static final int SUB_FINISH_ENTER_CHAT = 2;// 完成进入聊天（初始化完成后的int）
	public static final int SUB_INSERT_CHAT = 4;// 插入聊天
	public static final int SUB_DEL_CHAT = 5;// 删除聊天
	public static final int SUB_UPDATE_CHAT = 6;// 更新聊天

	public static final int SUB_SEND_CHAT = 9;// 发送聊天
	public static final int SUB_SEND_IMAGE = 10;// 发送图片
	public static final int SUB_SEND_AUDIO = 11;// 发送语音

	public static final int SUB_JUMP_LAST = 3;// 跳到最后一条消息

	public static final int SUB_GET_HISTORY_CHATS = 7;// 获取历史记录聊天
	public static final int SUB_GET_HISTORY_CHATS_FIN = 8;// 获取历史记录聊天完成

	public static final int SUB_SEND_NAME_CARD = 30;// 发送名片

	/**
	 * 获取图片的url
	 */
	public static final int SUB_GET_IMAGE_URLS = 12;

	public static final int SUB_AUDIO_READ = 13;// 语音已读
	public static final int SUB_IS_CHATABLE = 14;// 是否可以聊天

	public static final int SUB_TOTAL_UNREAD_NUM = 15;// 全部联系人未读消息数
	public static final int SUB_CURRENT_CHATOBJ_UNREAD_NUM = 21;// 当前聊天对象的未读消息数
	public static final int SUB_INSERT_AT_MEMBER = 16;// 插入@的群成员

	public static final int SUB_DEL_ONE_CHAT = 19;// 删除消息
	public static final int SUB_INSERT_CHAT_NO_JUMP = 20;// 插入单天消息不跳转

	public static final int SUB_REQUEST_JUMP_TO_FIRST_UNREAD_MSG = 22;// 点击快捷键，跳到第一条未读消息
	public static final int SUB_REQUEST_JUMP_TO_LAST_UNSEND_MSG = 23;// 点击快捷键，跳到时间最小nm条未送达消息
	public static final int SUB_JUMP_TO_SPECIFIC_MSG = 24;// 点击一键转发，跳到原来的消息
	public static final int SUB_REAL_ENTER_CHAT = 25;//会话界面打开才需要执行的命令
	public static final int SUB_REAL_LEAVE_CHAT = 26;//会话界面关闭才需要执行的命令
	public static final int SUB_CURRENT_FIRST_UNSEND_MSG_TIME = 27;//刚进入界面时记录第一条未送达的消息
	public static final int SUB_CURRENT_VISIBLE_UNSEND_MSG_TIME = 28;//进入前台时第一条消息时间


	/**
	 * Result codes for a jump request, carried by genJumpToSpecificMsg as its _type; they form
	 * their own range 0 to 4 and are not sub-commands.
	 */
	public static final int TYPE_NORMAL_JUMP = 0;// 正常跳转
	public static final int TYPE_LOAD_MSG_FAIL = 1;// 加载跳转消息失败
	public static final int TYPE_NO_NOT_READ_MSG = 2;// 跳转的未读消息已经没有了，只能跳到第一条消息
	public static final int TYPE_ERROR_HASHKEY = 3;// 加载未读消息和未读数量的hashkey和当前聊天对象的hashkey不匹配
	public static final int TYPE_NO_NOT_SEND_MSG = 4;// 跳转的未送达消息已经没有了，只能跳到第一条消息

	public static final int SUB_QUOTE_MSG = 29; //引用消息

	public static final int SUB_RESEND_CHAT = 31;// 重发单条Chat消息
	

	public static final int SUB_TRANSPOND_MSG = 18; //转发消息
	public static final int SUB_SELF_AT_SIGN = 17; // 自己被@
	public static final int SUB_REQUIRE_ALL_IMAGE = 32;//加载所有图片

	/**
	 * Group time used as the middle part of every per-message key; it is -1 until startSetGroup or
	 * startGetGroup runs, and endGroup puts it back to -1, so per-message calls made outside a
	 * group read and write keys such as "m_isSend-13".
	 */
	private int m_currentGroupTime = -1;// 存放的当前时间为-1
	/**
	 * Count kept only in this object, not read back from the bundle; both startSetGroup and
	 * setDeleteHashKey raise it, and it reaches the bundle only through setTimeGroupNum.
	 */
	private int m_groupNum;// 此次操作需要存储的总时间数
	public static final int SUB_DOWNLOAD_IMAGE = 33;
	public static final int SUB_STOPLOAD_IMAGE = 34;//停止加载原图

	/**
	 * Passes the process id to the base class; the bundle starts with no sub-command until
	 * setSubCMD is called, as genProcessMsg does.
	 */
	public ChatMsgPM(int _id) {
		super(_id);
	}

	/**
	 * Rebuilds a message from a received Bundle; the group fields still start at -1 and 0 here, so
	 * a reader must call startGetGroup before any per-message getter.
	 */
	public ChatMsgPM(Bundle _bundle) {
		super(_bundle);
	}

	/**
	 * Enter-chat request stores the flag under "m_is_need_jump_last", read by isNeedJumpToLast,
	 * not by isNeedJumpLast, which uses a different key.
	 */
	public static ChatMsgPM genMsgEnterChat(String _hashKey,boolean _isNeedJumpLast) {
		ChatMsgPM _ret = genProcessMsg(SUB_ENTER_CHAT);
		_ret.setChatObjectHashKey(_hashKey);
		_ret.setIsNeedJumpToLast(_isNeedJumpLast);
		return _ret;
	}

	/**
	 * The cleanup flag is read back by isNeedCleanCurrentData; getBoolean returns false when the
	 * key was never written.
	 */
	public static ChatMsgPM genMsgLeaveChat(boolean _isNeedCleanData) {
		ChatMsgPM _ret = genProcessMsg(SUB_LEAVE_CHAT);
		_ret.setIsNeedCleanCurrentData(_isNeedCleanData);
		return _ret;
	}

	public static ChatMsgPM genJumpToLast() {
		return genProcessMsg(SUB_JUMP_LAST);
	}

	public static ChatMsgPM genFinishEnterChar() {
		return genProcessMsg(SUB_FINISH_ENTER_CHAT);
	}

	public static ChatMsgPM genGetHistoryChats(String _hashKey) {
		ChatMsgPM _ret = genProcessMsg(SUB_GET_HISTORY_CHATS);
		_ret.setChatObjectHashKey(_hashKey);
		return _ret;
	}

	public static ChatMsgPM genGetHistoryChatsFins(String _hashKey) {
		ChatMsgPM _ret = genProcessMsg(SUB_GET_HISTORY_CHATS_FIN);
		_ret.setChatObjectHashKey(_hashKey);
		return _ret;
	}

	public static ChatMsgPM genSendChats() {
		return genProcessMsg(SUB_SEND_CHAT);
	}

	public static ChatMsgPM genSendImage(String _hashKey) {
		ChatMsgPM _ret = genProcessMsg(SUB_SEND_IMAGE);
		_ret.setChatObjectHashKey(_hashKey);
		return _ret;
	}

	public static ChatMsgPM genGetImageUrls(String _hashKey) {
		ChatMsgPM _ret = genProcessMsg(SUB_GET_IMAGE_URLS);
		_ret.setChatObjectHashKey(_hashKey);
		return _ret;
	}

	public static ChatMsgPM genSendAudio(String _hashKey) {
		ChatMsgPM _ret = genProcessMsg(SUB_SEND_AUDIO);
		_ret.setChatObjectHashKey(_hashKey);
		return _ret;
	}

	public static ChatMsgPM genAudioRead(String _hashKey) {
		ChatMsgPM _ret = genProcessMsg(SUB_AUDIO_READ);
		_ret.setChatObjectHashKey(_hashKey);
		return _ret;
	}
	
	public static ChatMsgPM genSendNameCard(String _hashKey) {
		ChatMsgPM _ret = genProcessMsg(SUB_SEND_NAME_CARD);
		_ret.setChatObjectHashKey(_hashKey);
		return _ret;
	}


	/**
	 * Single point where a new message gets ID and its sub-command; each other int-based factory
	 * calls this first and then adds its own keys.
	 */
	public static ChatMsgPM genProcessMsg(int _subID) {
		ChatMsgPM _ret = new ChatMsgPM(ID);
		_ret.setSubCMD(_subID);
		return _ret;
	}

	public static ChatMsgPM genChatAble(String _hashkey) {
		ChatMsgPM _ret = genProcessMsg(SUB_IS_CHATABLE);
		_ret.setChatObjectHashKey(_hashkey);
		return _ret;
	}

	/**
	 * Both this and genCurrentObjUnreadMsgNum write the same "m_total_unread_num" key, so only the
	 * sub-command tells the receiver whether the count covers all contacts or the current chat.
	 */
	public static ChatMsgPM genTotalUnreadMsgNum(int _unreadNum) {
		ChatMsgPM _ret = genProcessMsg(SUB_TOTAL_UNREAD_NUM);
		_ret.setTotalUnreadNum(_unreadNum);
		return _ret;
	}

	public static ChatMsgPM genCurrentObjUnreadMsgNum(int _unreadNum) {
		ChatMsgPM _ret = genProcessMsg(SUB_CURRENT_CHATOBJ_UNREAD_NUM);
		_ret.setTotalUnreadNum(_unreadNum);
		return _ret;
	}

	/**
	 * The time and count go under "last_send_fail_msg_time" and "send_fail_msg_count" with
	 * sub-command SUB_CURRENT_FIRST_UNSEND_MSG_TIME; read them with getLastSendFailMsgTime and
	 * getSendFailMsgNum.
	 */
	public static ChatMsgPM genCurrentObjUnsendMsgTime(int _time,int _num) { //记录第一条或最后一条未送达消息时间
		ChatMsgPM _ret = genProcessMsg(SUB_CURRENT_FIRST_UNSEND_MSG_TIME);
		_ret.setLastSendFailMsgTime(_time);
		_ret.setSendFailMsgNum(_num);
		return _ret;
	}

	/**
	 * Stores the @-member list as indexed keys: size under "m_at_size", then "m_athk0", "m_athk1"
	 * and so on. A null _hashkeys list throws NullPointerException, and when _isContainName is
	 * true, _names needs at least as many entries as _hashkeys or get throws
	 * IndexOutOfBoundsException.
	 */
	public static ChatMsgPM genInsertAtMenber(boolean _isContainName,boolean _isFromAtView,ArrayList<String>_hashkeys,ArrayList<String> _names) {
		ChatMsgPM _ret = genProcessMsg(SUB_INSERT_AT_MEMBER);
		int num = _hashkeys.size();
		_ret.setAtSize(num);
		for (int i = 0; i < num; i++) {
			_ret.setAtHashKey(i, _hashkeys.get(i));
		}
		// Names are written only on request, so getAtName returns null for every index when
		// _isContainName was false; the receiver must know which case it got.
		if (_isContainName) {
			for (int i = 0; i < num; i++) {
				_ret.setAtName(i, _names.get(i));
			}	
		}
		_ret.setIsFromAtView(_isFromAtView);
		return _ret;
	}
	
	public static ChatMsgPM genJumpToFirstUnreadMsg(String _hashkey) {
		ChatMsgPM _ret = genProcessMsg(SUB_REQUEST_JUMP_TO_FIRST_UNREAD_MSG);
		_ret.setChatObjectHashKey(_hashkey);
		return _ret;
	}
	
	public static ChatMsgPM genJumpToLastUnsendMsg(String _hashkey,int _firstVisTime){
		ChatMsgPM _ret = genProcessMsg(SUB_REQUEST_JUMP_TO_LAST_UNSEND_MSG);
		_ret.setChatObjectHashKey(_hashkey);
		_ret.setFirstVisibleMsgTime(_firstVisTime);
		return _ret;
	}
	
	/**
	 * Bundles the target chat, the message fingerprint, one of the TYPE_* codes and an extra int,
	 * read back by the matching getJumpToSpecificMsg* methods.
	 */
	public static ChatMsgPM genJumpToSpecificMsg(String _hashkey,String _fp,int _type,int _extraParam) {
		ChatMsgPM _ret = genProcessMsg(SUB_JUMP_TO_SPECIFIC_MSG);
		_ret.setChatObjectHashKey(_hashkey);
		_ret.setJumpToSpecificMsgFingerprint(_fp);
		_ret.setJumpToSpecificMsgType(_type);
		_ret.setJumpToSpecificMsgExtraParam(_extraParam);
		return _ret;
	}

	public static ChatMsgPM genResendChat(String _hashkey, String _fingerprint) {
		ChatMsgPM _ret = genProcessMsg(SUB_RESEND_CHAT);
		_ret.setChatObjectHashKey(_hashkey);
		_ret.setResendChatMsgFp(_fingerprint);
		return _ret;
	}	

	/**
	 * Wraps an incoming Bundle; unlike the int overload it sets no sub-command, so the one already
	 * inside the bundle is kept.
	 */
	public static ChatMsgPM genProcessMsg(Bundle _bundle) {
		return new ChatMsgPM(_bundle);
	}
	
	public static ChatMsgPM genGetChatImage(String _hashkey) {
		ChatMsgPM _ret = genProcessMsg(SUB_REQUIRE_ALL_IMAGE);
		_ret.setChatObjectHashKey(_hashkey);
		return _ret;
	}

	public static ChatMsgPM genLoadChatImage(String _hashkey) {
		ChatMsgPM _ret = genProcessMsg(SUB_DOWNLOAD_IMAGE);
		_ret.setChatObjectHashKey(_hashkey);
		return _ret;
	}	

	public static ChatMsgPM genStopLoadChatImage(String _hashkey) {
		ChatMsgPM _ret = genProcessMsg(SUB_STOPLOAD_IMAGE);
		_ret.setChatObjectHashKey(_hashkey);
		return _ret;
	}	

	public void setChatObjectHashKey(String _hkey) {

		m_bundle.putString("m_hk", _hkey);
	}

	public String getChatObjectHashKey() {
		return m_bundle.getString("m_hk");
	}

	/**
	 * Copies the in-memory m_groupNum into the bundle; startSetGroup does not call it, so the
	 * stored count is refreshed only by endGroup or setDeleteHashKey.
	 */
	private void setTimeGroupNum() {

		m_bundle.putInt("m_tgNum", m_groupNum);
	}

	/**
	 * Returns 0 when no count was ever written, which a reader looping over groups treats as an
	 * empty batch.
	 */
	public int getTimeGroupNum() {
		return m_bundle.getInt("m_tgNum");
	}

	/**
	 * 设置是否是历史消息
	 */
	public void setIsHistory(boolean _isHistory) {

		m_bundle.putBoolean("m_isHis", _isHistory);
	}

	public boolean getIsHistory() {
		return m_bundle.getBoolean("m_isHis", false);
	}

	/**
	 * Each call adds one to m_groupNum and rewrites the stored count, sharing that counter with
	 * startSetGroup. For example, calls with indexes 0, 1 and 2 store "m_dhk0" to "m_dhk2" and a
	 * count of 3, but calling twice with the same index overwrites the key while still raising the
	 * count.
	 */
	public void setDeleteHashKey(int _gindex, String _hkey) {
		m_groupNum++;
		m_bundle.putString("m_dhk" + _gindex, _hkey);
		setTimeGroupNum();
	}

	public String getDeleteHashKey(int _gindex) {
		return m_bundle.getString("m_dhk" + _gindex);
	}

	/**
	 * Opens group _gindex for writing: records its time under "m_gt"+_gindex and makes _gtime the
	 * prefix for all following per-message setters. The count is raised here but saved only when
	 * endGroup runs, so each group must be closed.
	 */
	public void startSetGroup(int _gindex, int _gtime) {
		m_currentGroupTime = _gtime;
		m_groupNum++;
		m_bundle.putInt("m_gt" + _gindex, _gtime);
	}

	/**
	 * Reader side of startSetGroup: fetches the time stored for _gindex, 0 if absent, and makes it
	 * the current prefix so per-message getters hit the keys written for that group.
	 */
	public int startGetGroup(int _gindex) {
		int _gtime = m_bundle.getInt("m_gt" + _gindex);
		m_currentGroupTime = _gtime;
		return _gtime;
	}

	/**
	 * Closes the current group by resetting the prefix to -1 and saving m_groupNum; on a message
	 * rebuilt from a Bundle that counter starts at 0, so calling this while reading rewrites the
	 * stored count.
	 */
	public void endGroup() {
		m_currentGroupTime = -1;
		setTimeGroupNum();
	}

	public void setImageFileName(String _fn) {

		m_bundle.putString("m_imfn", _fn);
	}

	public String getImageFileName() {
		return m_bundle.getString("m_imfn");
	}

	/**
	 * Keyed by the current group time only, without an index. For example, with group time 42 the
	 * key is "m_gpMsgNum42".
	 */
	public void setCurrentGroupMsgNum(int _num) {
		m_bundle.putInt("m_gpMsgNum" + m_currentGroupTime, _num);
	}

	public int getCurrentGroupMsgNum() {
		return m_bundle.getInt("m_gpMsgNum" + m_currentGroupTime);
	}

	/**
	 * Per-message keys join prefix, group time and message index as text. For example, group time
	 * 42 and index 3 give "m_isSend423"; every setter and getter below that uses
	 * m_currentGroupTime follows the same pattern.
	 */
	public void setIsSend(int _mIndex, boolean _isSend) {
		m_bundle.putBoolean("m_isSend" + m_currentGroupTime + _mIndex, _isSend);
	}

	public boolean getIsSend(int _mIndex) {
		return m_bundle.getBoolean("m_isSend" + m_currentGroupTime + _mIndex);
	}

	public void setIsRealTime(int _mIndex, boolean _isRt) {
		m_bundle.putBoolean("m_isRt" + m_currentGroupTime + _mIndex, _isRt);
	}

	public boolean getIsRealTime(int _mIndex) {
		return m_bundle.getBoolean("m_isRt" + m_currentGroupTime + _mIndex,
				false);
	}

	public void setOriginalString(int _mIndex, String _time) {
		m_bundle.putString("m_ori" + m_currentGroupTime + _mIndex, _time);
	}

	public String getOriginalString(int _mIndex) {
		return m_bundle.getString("m_ori" + m_currentGroupTime + _mIndex);
	}

	public void setImagePath(int _mIndex, String path) {
		m_bundle.putString("m_path" + m_currentGroupTime + _mIndex, path);
	}

	public String getImagePath(int _mIndex) {
		return m_bundle.getString("m_path" + m_currentGroupTime + _mIndex);
	}

	public void setAudioOriginalString(int _mIndex, String _audioOri) {
		m_bundle.putString("m_audio_ori" + m_currentGroupTime + _mIndex,
				_audioOri);
	}

	public String getAudioOriginalString(int _mIndex) {
		return m_bundle.getString("m_audio_ori" + m_currentGroupTime + _mIndex);
	}

	public void setServeTime(int _mIndex, int _time) {
		m_bundle.putInt("m_sert" + m_currentGroupTime + _mIndex, _time);
	}

	public int getServeTime(int _mIndex) {
		return m_bundle.getInt("m_sert" + m_currentGroupTime + _mIndex);
	}

	public void setFingerprint(int _mIndex, String _fingerprint) {
		m_bundle.putString("m_fp" + m_currentGroupTime + _mIndex, _fingerprint);
	}

	public String getFingerprint(int _mIndex) {
		return m_bundle.getString("m_fp" + m_currentGroupTime + _mIndex);
	}

	public String getOldFingerprint(int _mIndex) {
		return m_bundle.getString("m_old_fp" + m_currentGroupTime + _mIndex);
	}

	public void setOldFingerprint(int _mIndex, String _oldFingerprint) {
		m_bundle.putString("m_old_fp" + m_currentGroupTime + _mIndex,
				_oldFingerprint);
	}

	public void setSendID(int _mIndex, int _id) {
		m_bundle.putInt("m_sid" + m_currentGroupTime + _mIndex, _id);
	}

	public int getSendID(int _mIndex) {
		return m_bundle.getInt("m_sid" + m_currentGroupTime + _mIndex);
	}

	public void setSendState(int _mIndex, int _state) {
		m_bundle.putInt("m_sendst" + m_currentGroupTime + _mIndex, _state);
	}

	public int getSendState(int _mIndex) {
		return m_bundle.getInt("m_sendst" + m_currentGroupTime + _mIndex);
	}

	public void setSpans(int _mIndex, byte[] _spands) {
		m_bundle.putByteArray("m_sps" + m_currentGroupTime + _mIndex, _spands);
	}

	public byte[] getSpans(int _mIndex) {
		return m_bundle.getByteArray("m_sps" + m_currentGroupTime + _mIndex);
	}

	public void setMsgType(int _mIndex, int _type) {
		m_bundle.putInt("m_msgtype" + m_currentGroupTime + _mIndex, _type);
	}

	public int getMsgType(int _mIndex) {
		return m_bundle.getInt("m_msgtype" + m_currentGroupTime + _mIndex);
	}

	public void setWebFileNsID(int m_index, int _nsID) {
		m_bundle.putInt("m_webfile_nsID" + m_currentGroupTime + m_index,
				_nsID);

	}

	public int getWebFileNsID(int m_index) {
		return m_bundle.getInt("m_webfile_nsID" + m_currentGroupTime + m_index);
	}

	/**
	 * Copies one ChatMsg into index _mIndex of the current group, so startSetGroup must come
	 * first. _msg and its getParseMsgData() result must be non-null or a NullPointerException is
	 * thrown.
	 */
	public void setChatMsg(int _mIndex, ChatMsg _msg) {
		setSendID(_mIndex, _msg.getSendID());
		setIsSend(_mIndex, _msg.isSend());
		setIsRealTime(_mIndex, _msg.isRealTime());
		setFingerprint(_mIndex, _msg.getFingerprint());
		// A null old fingerprint is stored as an empty string, so getOldFingerprint returns "" for
		// these messages instead of null.
		setOldFingerprint(_mIndex,
				_msg.getOldFingerprint() == null ? "" : _msg
						.getOldFingerprint());
		setServeTime(_mIndex, _msg.getServerTime());
		setSendState(_mIndex, _msg.getSendState());
		setOriginalString(_mIndex, _msg.getParseMsgData().getOrignalString());
		setSpans(_mIndex, _msg.getParseMsgData()
				.getSerializedSpands());
		setIsAudioRead(_mIndex, _msg.getAudioRead());

		setSendImagePrecent(_mIndex, _msg.getSendPercent());
		setMsgType(_mIndex, _msg.getParseMsgData().getMsgType());

		setWebFileNsID(_mIndex, _msg.getParseMsgData().getWebFileNsID());
		setIsSMS(_mIndex, _msg.isSms());
	}
	
	
	
	/**
	 * Writes only six fields of the view data; any other per-message getter for this index returns
	 * the Bundle default (false, 0 or null) unless set elsewhere.
	 */
	public void setCCMsgViewData(int _mIndex, CCMsgViewData _msg) {
		setSendID(_mIndex, _msg.getSendID());
		setIsSend(_mIndex, _msg.isSend());
		setFingerprint(_mIndex, _msg.getFingerprint());
		setOriginalString(_mIndex, _msg.getOriginalString());
		setIsAudioRead(_mIndex, _msg.isAudioRead());
		setIsSMS(_mIndex, _msg.isSMS());
	}

	/**
	 * Logs the full key and value through CCLog at error level on every write; getThumPath does
	 * the same on every read.
	 */
	public void setThumPath(int _mIndex, String _thumpath) {
		CCLog.e("setThumPath m_thumpath" + m_currentGroupTime + _mIndex
				+ "_thumpath:" + _thumpath);
		m_bundle.putString("m_thumpath" + m_currentGroupTime + _mIndex,
				_thumpath);
	}

	public String getThumPath(int _mIndex) {
		CCLog.e("getThumPath ：" + m_currentGroupTime + _mIndex
				+ "_thumpath:"
				+ m_bundle.getString("m_thumpath" + m_currentGroupTime + _mIndex));
		return m_bundle.getString("m_thumpath" + m_currentGroupTime + _mIndex);
	}

	public void setSendImagePrecent(int _mIndex, String percent) {
		m_bundle.putString("m_percent" + m_currentGroupTime + _mIndex, percent);
	}

	public String getSendImagePercent(int _mIndex) {
		return m_bundle.getString("m_percent" + m_currentGroupTime + _mIndex);
	}

	public boolean getIsUpoadOriginalPhoto() {
		return m_bundle.getBoolean("m_isUploadOrignal");
	}

	public void setIsUploadOrignalPhoto(boolean flag) {
		m_bundle.putBoolean("m_isUploadOrignal", flag);
	}

	public void setAudioPath(String _path) {
		m_bundle.putString("m_audio_path", _path);
	}

	public String getAudioPath() {
		return m_bundle.getString("m_audio_path");
	}

	/**
	 * List of file names stored whole under one key; getImageFnArray returns it, or null if never
	 * set.
	 */
	public void setImageFnArray(ArrayList<String> _list) {
		m_bundle.putStringArrayList("m_image_fn_array", _list);
	}

	public void setImageFnUrlArray(String[] _arr) {
		m_bundle.putStringArray("m_image_fn_url_array", _arr);
	}

	public ArrayList<String> getImageFnArray() {
		return m_bundle.getStringArrayList("m_image_fn_array");
	}

	public String[] getImageFnUrlArray() {
		return m_bundle.getStringArray("m_image_fn_url_array");
	}

	public void setThumImagesArray(String[] _arr) { // 缩略图
		m_bundle.putStringArray("m_thum_images_array", _arr);
	}

	public String[] getThumImagesArray() { // 缩略图
		return m_bundle.getStringArray("m_thum_images_array");
	}

	/**
	 * Defaults to false when the key is absent, so messages written by neither setChatMsg nor
	 * setCCMsgViewData read as not yet played.
	 */
	public boolean getIsAudioRead(int _index) {
		return m_bundle.getBoolean("m_is_audio_read" + m_currentGroupTime
				+ _index, false);
	}

	public void setIsAudioRead(int _index, boolean _flag) {
		m_bundle.putBoolean("m_is_audio_read" + m_currentGroupTime + _index,
				_flag);
	}

	public void setIsChatAble(boolean _isChatAble) {
		m_bundle.putBoolean("m_is_chatable", _isChatAble);
	}

	public boolean isChatAble() {
		return m_bundle.getBoolean("m_is_chatable");
	}

	/**
	 * Pairs only with isNeedJumpToLast; setIsNeedJumpLast further down writes a separate key, so
	 * mixing the two pairs always reads false.
	 */
	public void setIsNeedJumpToLast(boolean _isNeedJump) {
		m_bundle.putBoolean("m_is_need_jump_last", _isNeedJump);
	}

	public boolean isNeedJumpToLast() {
		return m_bundle.getBoolean("m_is_need_jump_last");
	}

	public void setTotalUnreadNum(int _unreadNum) {
		m_bundle.putInt("m_total_unread_num", _unreadNum);
	}

	public int getTotalUnreadNum() {
		return m_bundle.getInt("m_total_unread_num");
	}
	
	public void setAtSize(int _size){
		m_bundle.putInt("m_at_size",_size);
	}
	
	public int getAtSize(){
		return m_bundle.getInt("m_at_size");
	}
	
	public void setAtHashKey(int _gindex, String _hkey) {

		m_bundle.putString("m_athk" + _gindex, _hkey);
	}
	
	public void setAtName(int _gindex, String _name) {

		m_bundle.putString("m_at_name" + _gindex, _name);
	}

	public String getAtHashKey(int _gindex) {
		return m_bundle.getString("m_athk" + _gindex);
	}

	public String getAtName(int _gindex) {
		return m_bundle.getString("m_at_name" + _gindex);
	}
	
	public void setIsFromAtView(boolean _isFromAtView) {
		m_bundle.putBoolean("m_is_from_at_view", _isFromAtView);
	}
	
	public boolean getIsFromAtView() {
		return m_bundle.getBoolean("m_is_from_at_view");
	}
	
	/**
	 * Keyed by index alone, not by group time, so index 3 in any group shares "m_audio_duration3".
	 */
	public void setAudioDuration(int m_index, int _duration){
		m_bundle.putInt("m_audio_duration" +  m_index, _duration);	
	}
	public int getAudioDuration(int m_index) {
		return m_bundle.getInt("m_audio_duration" + m_index);
	}
	
	
	
	/**
	 * Group-scoped like the other per-message flags; it is copied by both setChatMsg and
	 * setCCMsgViewData.
	 */
	public void setIsSMS(int m_index, boolean _isSMS){
		m_bundle.putBoolean("m_isSMS" + m_currentGroupTime + m_index, _isSMS);	
	}
	public boolean isSMS(int m_index) {
		return m_bundle.getBoolean("m_isSMS" + m_currentGroupTime + m_index);
	}
	
	
	
	public void setTransponderMsgFingerPrint(String _fn) {
		m_bundle.putString("m_transponder_msg_fn", _fn);
	}

	public String getTransponderMsgFingerPrint() {
		return m_bundle.getString("m_transponder_msg_fn");
	}

	public void setTransponderMsgHashkey(String _hashkey) {
		m_bundle.putString("m_transponder_msg_hashkey", _hashkey);
	}

	public String getTransponderMsgHashkey() {
		return m_bundle.getString("m_transponder_msg_hashkey");
	}
	
	public void setTransponderMsgIsOneImage(boolean _flag) {
		m_bundle.putBoolean("m_transponder_msg_is_one_image", _flag);
		
	}
	
	public boolean getTransponderMsgIsOneImage() {
		return m_bundle.getBoolean("m_transponder_msg_is_one_image");
	}
	
	/**
	 * Stores the object through Bundle.putSerializable, so CCTransmit must be Serializable for the
	 * Bundle to be written out.
	 */
	public void setTransmitOjb(CCTransmit _obj) {
		m_bundle.putSerializable("transmit_obj", _obj);
	}
	
	/**
	 * Returns null when the key is absent; if some other Serializable was stored under
	 * "transmit_obj", the cast throws ClassCastException.
	 */
	public CCTransmit getTransmitObj(){
		return (CCTransmit)m_bundle.getSerializable("transmit_obj");
	}

	public void setTransponderMsgImageUrl(String _url) {
		m_bundle.putString("m_transponder_msg_image_url", _url);
	}
	
	public String getTransponderMsgImageUrl() {
		return m_bundle.getString("m_transponder_msg_image_url");
	}
	
	public void setTransponderSize(int _size) {
		m_bundle.putInt("m_transponder_size", _size);
	}

	public int getTransponderSize() {
		return m_bundle.getInt("m_transponder_size");
	}
	
	/**
	 * Indexed companion to setTransponderSize: writers store the count and then keys
	 * "m_transponder_hashkey0" upward, and readers loop up to getTransponderSize.
	 */
	public void setTransponderHashkey(int _index, String _hashkey) {
		m_bundle.putString("m_transponder_hashkey" + _index, _hashkey);
	}

	public String getTransponderHashkey(int _index) {
		return m_bundle.getString("m_transponder_hashkey" + _index);
	}

	public void setDeletingHashkey(String _hashkey){
		m_bundle.putString("deleting_hashkey", _hashkey);
	}
	
	public String getDeletingHashkey(){
		return m_bundle.getString("deleting_hashkey");
	}
	
	public void setDeletingGroupKey(int _key){
		m_bundle.putInt("deleting_groupkey", _key);
	}
	
	public int getDeletingGroupKey(){
		return m_bundle.getInt("deleting_groupkey");
	}
	
	public void setDeletingFingerprint(String _fp){
		m_bundle.putString("deleting_fingerprint", _fp);
	}
	
	public String getDeletingFingerprint(){
		return m_bundle.getString("deleting_fingerprint");
	}
	
	/**
	 * Separate from setIsNeedJumpToLast; isNeedJumpLast reads this "need_jump_last" key, with
	 * false as its default.
	 */
	public void setIsNeedJumpLast(boolean _flag) {
		m_bundle.putBoolean("need_jump_last", _flag);
	}
	
	public boolean isNeedJumpLast() {
		return m_bundle.getBoolean("need_jump_last", false);
	}
	
	public void setIsNeedCleanCurrentData(boolean _flag) {
		m_bundle.putBoolean("need_clean_current_data", _flag);
	}
	
	public boolean isNeedCleanCurrentData() {
		return m_bundle.getBoolean("need_clean_current_data");
	}

	public void setJumpToSpecificMsgFingerprint(String _fp){
		m_bundle.putString("jump_to_specific_msg_fp", _fp);
	}

	public String getJumpToSpecificMsgFingerprint() {
		return m_bundle.getString("jump_to_specific_msg_fp");
	}
	
	public void setJumpToSpecificMsgType(int _type) {
		m_bundle.putInt("jump_to_specific_msg_type", _type);
	}

	public int getJumpToSpecificMsgType() {
		return m_bundle.getInt("jump_to_specific_msg_type");
	}

	public void setFirstVisibleMsgTime(int _time) {
		m_bundle.putInt("first_visible_msg_time_in_fg", _time);
	}

	public int getFirstVisibleMsgTime() {
		return m_bundle.getInt("first_visible_msg_time_in_fg");
	}

	public void setLastSendFailMsgTime(int _time) {
		m_bundle.putInt("last_send_fail_msg_time", _time);
	}

	public int getLastSendFailMsgTime() {
		return m_bundle.getInt("last_send_fail_msg_time");
	}

	public void setSendFailMsgNum(int _count) {
		m_bundle.putInt("send_fail_msg_count", _count);
	}

	public int getSendFailMsgNum() {
		return m_bundle.getInt("send_fail_msg_count");
	}

	public void setJumpToSpecificMsgExtraParam(int _param) {
		m_bundle.putInt("jump_to_specific_extra_param", _param);
	}

	/**
	 * Quote fingerprint and hashkey use their own keys and no factory sets them, so the sender
	 * fills both before sending SUB_QUOTE_MSG.
	 */
	public void setQuoteMsgFingerprint(String _fp) {
		m_bundle.putString("quote_msg_fp", _fp);
	}

	public String getQuoteMsgFingerprint() {
		return m_bundle.getString("quote_msg_fp");
	}

	public void setQuoteMsgHashkey(String _hk) {
		m_bundle.putString("quote_msg_hashkey", _hk);
	}

	public String getQuoteMsgHashkey() {
		return m_bundle.getString("quote_msg_hashkey");
	}
	
	public int getJumpToSpecificMsgExtraParam(){
		return m_bundle.getInt("jump_to_specific_extra_param");
	}

	public void setResendChatMsgFp(String _fingerprint) {
		m_bundle.putString("resend_chat_msg", _fingerprint);
	}
	
	public String getResendChatMsgFp() {
		return m_bundle.getString("resend_chat_msg");
	}
	
	public void setChatImgSize(int _size){
		m_bundle.putInt("chat_img_size", _size);
	}
	
	public int getChatImgSize(){
		return m_bundle.getInt("chat_img_size",0);
	}
	
	/**
	 * Images are stored one per key, "chat_Img0" upward; setChatImgSize holds the count a reader
	 * uses as the loop bound.
	 */
	public void setChatImg(int _index, ChatImage _pic){
		 m_bundle.putSerializable("chat_Img"+_index, _pic);
	}
	
	/**
	 * Returns null for an index never set and throws ClassCastException if the key holds a
	 * non-ChatImage value.
	 */
	public ChatImage getChatImg(int _index){
		return (ChatImage)m_bundle.getSerializable("chat_Img"+_index);
	}
	
	public void setDownLoadImgSuccessNum(int _num) {
		m_bundle.putInt("chat_img_success", _num);
	}
	
	public int getDownLoadImgSuccessNum(){
		return m_bundle.getInt("chat_img_success");
	}
	
	/**
	 * Min and max are stored as plain ints and both default to 0 when absent, so a message without
	 * them reads as the range 0 to 0.
	 */
	public void setChatImgMin(int _min){
		m_bundle.putInt("chat_img_min", _min);
	}
	
	public int getChatImgMin(){
		return m_bundle.getInt("chat_img_min",0);
	}
	
	public void setChatImgMax(int _max){
		m_bundle.putInt("chat_img_max", _max);
	}
	
	public int getChatImgMax(){
		return m_bundle.getInt("chat_img_max",0);
	}
	
	/**
	 * The URL list is stored whole; getDownLoadImgUrls returns null when it was never set, so
	 * readers check before iterating.
	 */
	public void setDownLoadImgUrls(ArrayList<String> _urls){
		m_bundle.putStringArrayList("chat_img_urls", _urls);
	}
	public ArrayList<String> getDownLoadImgUrls(){
		return m_bundle.getStringArrayList("chat_img_urls");
	}

}
