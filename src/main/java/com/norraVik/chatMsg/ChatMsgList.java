/*
 * Holds one conversation's chat messages in two structures that must stay in step: a map from
 * fingerprint to message, used for duplicate checks and lookup, and a table of groups keyed by an
 * integer group key, each group kept in ascending server-time order. addMsg is the entry point; it
 * hands off to insertMsg, which writes both structures, and a new group triggers sortMsgByTime so
 * groups stay in ascending key order. The readers (earliest, last, by-position lookup, ChatMsgPM
 * building) all depend on that two-level ordering.
 */
package com.norraVik.chatMsg;

import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByKey;
import com.norraVik.processPM.ChatMsgPM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** 聊天消息列表封装 */
public class ChatMsgList {
	private String TIME_FORMAT = "hh:mm:ss"; // 用于打印log

	private int m_lastUseTime; // 最后使用的时间

	private Hashtable<String, ChatMsg> m_msgSet; // 按指纹索引的全部消息
	private HashList<Integer, ArrayList<ChatMsg>> m_msgTable; // 消息列表，按时间分组排序

	public ChatMsgList() {
		m_lastUseTime = CCClock.getCurrentTime();
		m_msgSet = new Hashtable<String, ChatMsg>();
		m_msgTable = new HashList<Integer, ArrayList<ChatMsg>>();
	}

	/** 日期格式转int */
	public static int dateStr2Key(String _dateStr) {
		// Scans right to left and keeps only digits, so "12.05.30" becomes 120530; any separators
		// are ignored.
		int _len = _dateStr.length();
		int _ret = 0;
		int _dt = 1;
		for (int i = _len - 1; i >= 0; --i) {
			char _ch = _dateStr.charAt(i);
			if (Character.isDigit(_ch)) {
				_ret = _ret + Integer.valueOf(String.valueOf(_ch)) * _dt;
				_dt *= 10;
			}
		}

		return _ret;
	}

	/** 把整形格式化为日期 */
	public static String key2dateStr(int _key) {
		// Peels two digits at a time from the low end and adds at most two dots, so 120530 gives
		// "12.05.30" and 10530 gives "1.05.30"; a key of 0 yields an empty string.
		String _ret = "";
		int _spNum = 0, _acc = 0;
		while (_key != 0) {
			int _tmp = _key - (_key / 10) * 10;
			String _dig = String.valueOf(_tmp);
			_ret = _dig + _ret;
			_key /= 10;
			++_acc;
			if (_acc == 2) {
				_acc = 0;
				if (_spNum < 2) {
					_ret = "." + _ret;
					++_spNum;
				}
			}
		}

		return _ret;
	}

	/** 获取最后使用时间 */
	public int getLastUseTime() {
		return m_lastUseTime;
	}

	/** 获取消息组组数 */
	public int getMsgGroupNumber() {
		return m_msgTable.size();
	}

	/** 获取全部消息总数 */
	public int getAllMsgNumber() {
		return m_msgSet.size();
	}

	/** 是否包含指定指纹的消息 */
	public boolean isContainMsg(String _fingerprint) {
		return m_msgSet.containsKey(_fingerprint);
	}

	/** 获取指定指纹的消息（需要先判断是否存在） */
	public ChatMsg getMsg(String _fingerprint) {
		return m_msgSet.get(_fingerprint);
	}

	/** 获取最早的消息 */
	public ChatMsg getEarliestMsg() {
		// Groups are sorted by key and each group by time, so the first element of the first group
		// is the oldest message.
		if (m_msgTable.size() > 0) {
			ArrayList<ChatMsg> _arr = m_msgTable.first();
			int _size = _arr.size();
			if (_size > 0) {
				return _arr.get(0);
			}
		}

		return null;
	}

	/** 获取最后的消息 */
	public ChatMsg getLastMsg() {
		if (m_msgTable.size() > 0) {
			ArrayList<ChatMsg> _arr = m_msgTable.last();
			int _size = _arr.size();
			if (_size > 0) {
				return _arr.get(_size - 1);
			}
		}

		return null;
	}

	/** 清理 */
	public void clean() {
		m_lastUseTime = 0;
		m_msgSet.clear();
		m_msgTable.clear();
	}

	/** 合并另一个消息列表 */
	public void megreChatMsgList(ChatMsgList _chatList) {
		// Each merged message goes through addMsg, so fingerprints already present here are
		// skipped.
		if (_chatList.getAllMsgNumber() == 0) {
			return;
		}

		Iterator<Map.Entry<String, ChatMsg>> _it = _chatList.m_msgSet.entrySet().iterator();
		while (_it.hasNext()) {
			Map.Entry<String, ChatMsg> _ent = _it.next();
			ChatMsg _msg = _ent.getValue();
			addMsg(_msg);
		}

	}

	/** 添加消息 */
	public void addMsg(ChatMsg _msg) {
		// A duplicate fingerprint leaves both structures and the last-use time unchanged.
		if (isContainMsg(_msg.getFingerprint()))
			return;

		// Takes the message's server time, so adding an older message moves this value back.
		m_lastUseTime = _msg.getServerTime();

		int _key = _msg.getGroupKey();
		ArrayList<ChatMsg> _msgGp;
		boolean _isNewMsgGp = false;

		if (m_msgTable.containsKey(_key)) {
			_msgGp = m_msgTable.get(_key);
		} else {
			_msgGp = new ArrayList<ChatMsg>();
			// append adds the key at the end of the table, which is why a new group needs the sort
			// below; adding to an existing group keeps the group order.
			m_msgTable.append(_key, _msgGp);
			_isNewMsgGp = true;
		}

		insertMsg(_msgGp, _msg);

		if (_isNewMsgGp) {
			sortMsgByTime();
		}
	}

	/** 把消息按时间插入指定消息组 */
	private void insertMsg(ArrayList<ChatMsg> _msgGp, ChatMsg _msg) {
		int _size = _msgGp.size();
		int _pos = 0;
		if (_size > 0) {
			int _i = _size - 1;
			// Walks back from the newest entry until it finds one not later than the new message;
			// with times [10,20,30] a new 20 stops at index 1 and goes to index 2, so ties keep
			// arrival order.
			while (true) {
				if (_i < 0)
					break;
				ChatMsg _old = _msgGp.get(_i);
				if (_msg.getServerTime() >= _old.getServerTime())
					break;
				--_i;
			}

			_pos = _i + 1;
		}

		// Both structures are written here, so every message in a group is also in the fingerprint
		// map.
		m_msgSet.put(_msg.getFingerprint(), _msg);
		_msgGp.add(_pos, _msg);
	}

	/** 根据消息指纹清理消息 */
	public void removeMsg(int _groupKey, String _fingerprint) {
		ArrayList<ChatMsg> _list = m_msgTable.get(_groupKey);
		if (_list == null)
			return;

		for (int _i = 0; _i < _list.size(); ++_i) {
			if (_list.get(_i).getFingerprint().equals(_fingerprint)) {
				_list.remove(_i);
				m_msgSet.remove(_fingerprint);
				break;
			}
		}

		// Drops a group once it is empty, even when the fingerprint was not found.
		if (_list.size() == 0) {
			m_msgTable.remove(_groupKey);
		}
	}

	/** 移除空消息组，并按分组键排序 */
	private void sortMsgByTime() {
		LinkedList<Integer> _emptylist = null;
		int _size = m_msgTable.size();
		// Keys are collected first and removed afterwards because removing during the indexed loop
		// would shift positions.
		for (int i = 0; i < _size; ++i) {
			ArrayList<ChatMsg> _list = m_msgTable.getAt(i);
			if (_list.size() == 0) {
				if (_emptylist == null) {
					_emptylist = new LinkedList<Integer>();
				}

				_emptylist.add(m_msgTable.keyAt(i));
			}
		}

		if (_emptylist != null) {
			Iterator<Integer> _it = _emptylist.iterator();
			while (_it.hasNext()) {
				Integer _key = _it.next();
				m_msgTable.remove(_key);
			}
		}

		if (m_msgTable.size() >= 2) {
			m_msgTable.sortByKey(new OnHashListSortByKey<Integer>() {
				@Override
				public int compare(Integer _key1, Integer _key2) {
					return (_key1 > _key2) ? 1 : ((_key1 < _key2) ? -1 : 0);
				}
			});
		}
	}

	/** 生成包含全部消息组的ProcessMsg */
	public ChatMsgPM generateChatMsgPM(String _hashKey) {
		ChatMsgPM _ret = null;

		int _size = m_msgTable.size();
		// Returns null when there are no groups.
		if (_size == 0)
			return _ret;

		_ret = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_INSERT_CHAT);
		_ret.setChatObjectHashKey(_hashKey);

		for (int i = 0; i < _size; ++i) {
			Integer _key = m_msgTable.keyAt(i);
			// Group indexes and message indexes follow the table order, oldest first.
			_ret.startSetGroup(i, _key);

			ArrayList<ChatMsg> _arr = m_msgTable.getAt(i);
			int _size1 = _arr.size();
			_ret.setCurrentGroupMsgNum(_size1);

			for (int j = 0; j < _size1; ++j) {
				ChatMsg _msg = _arr.get(j);
				_ret.setChatMsg(j, _msg);
			}

			_ret.endGroup();
		}

		return _ret;
	}

	/** 打印debug输出 */
	public void debugLogOut() {
		CCLog.e("ChatMsgList debugLogOut start");
		int _size = m_msgTable.size();
		for (int i = 0; i < _size; ++i) {
			Integer _key = m_msgTable.keyAt(i);
			CCLog.e("msg group " + ChatMsgList.key2dateStr(_key));
			ArrayList<ChatMsg> _arr = m_msgTable.getAt(i);
			int _size1 = _arr.size();
			for (int j = 0; j < _size1; ++j) {
				ChatMsg _msg = _arr.get(j);
				CCLog.e(CCClock.getTime(_msg.getServerTime(), TIME_FORMAT) + " " + _msg.getParseMsgData().getOrignalString());
			}
		}

		CCLog.e("ChatMsgList debugLogOut end");
	}

	public List<Integer> getMsgServerIds() {
		List<Integer> ret = new ArrayList<Integer>();
		// Order follows Hashtable iteration, not time order.
		for (ChatMsg msg : m_msgSet.values()) {
			ret.add(msg.getMsgServiceId());
		}
		return ret;
	}

	/** 获取指定最新消息位置的消息指纹（从1开始） */
	public String getMsgFingerprintByPos(int _pos) {
		String _fp = null;
		// Counts back from the newest message, 1 being the newest. With group sizes [3,2] and
		// position 4, the last group reduces it to 2, then index 3-2=1 of the first group is used.
		// A position below 1 or above the total returns null.
		int _i = m_msgTable.size() - 1;
		while (_i >= 0) {
			ArrayList<ChatMsg> _oneList = m_msgTable.getAt(_i);
			if (_pos > _oneList.size()) {
				_pos -= _oneList.size(); // 减去本组消息数
				--_i; // 减少要查找的消息表位置
				continue;
			}

			// pos最低是1，然后逆序转为正序
			if (_pos > 0) {
				int _realPos = _oneList.size() - _pos;
				_fp = _oneList.get(_realPos).getFingerprint();
			}

			break;
		}

		return _fp;
	}
}
