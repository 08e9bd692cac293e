/*
 * Requests the search data changed since a given update time and gathers the server's reply, which
 * arrives as several packets. sendNsQuerySearchData stores the time in the single instance
 * registered for CMD and sends it, and onSend writes only that time. Each reply begins with a
 * sub-id byte. QUERY_START empties the pending lists. The four data sub-ids add each record either
 * to an append list or to a remove list, keyed by a category-specific hash key. QUERY_FINISH
 * applies both lists, stamps the search-data update time and calls replaceUserAndLoginData.
 * Because the lists are instance fields kept between packets, the reply must come in the order
 * start, data packets, finish.
 */
package com.norraVik.protocol;

import android.util.Log;

import com.norraVik.core.CoService;
import com.norraVik.db.SearchDataDB;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SetList;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.LoginData;

/**
 * 登录命令后获取搜索数据
 */

public class NsCCLoginSearchData extends CCBaseProtocol {

	// msg==================================================================
	public static final int CMD = 1861; // 搜索数据
	// ==========================================================================

	// sub-id
	public static final int QUERY_START = 0;
	/**
	 * Each data sub-id carries one category, and its parser passes a different first argument to
	 * CCobject.makeHashKey: 0 for friends, 1 for normal groups, 2 for discussion groups and 3 for
	 * company groups.
	 */
	public static final int QUERY_FRIEND_DATA = 1;
	public static final int QUERY_NORMAL_GROUP_DATA = 2;
	public static final int QUERY_DISGROUP_DATA = 3;
	public static final int QUERY_COGROUP_DATA = 4;

	public static final int QUERY_FINISH = 15;

	/**
	 * Only OPT_DEL is tested. Any other value, including OPT_ADD and OPT_MOD, reads a record body
	 * and goes to the append list.
	 */
	private static final int OPT_ADD = 1;
	private static final int OPT_MOD = 2;
	private static final int OPT_DEL = 3;

	// ==========================================================================

	private int m_updateTime = 0;
	/**
	 * Both lists are created by initTmpList and then reused across packets until QUERY_FINISH
	 * drains them.
	 */
	private HashList<String, String[]> m_appendList = null;
	private SetList<String> m_removeList = null;

	// 向服务器发送消息--------------------------------------------------------------

	public NsCCLoginSearchData(CoService _service) {
		super(CMD, _service);
	}

	/**
	 * The handler returns the one instance registered under CMD, so the time stored here is the
	 * value that onSend writes when send() runs.
	 */
	public static void sendNsQuerySearchData(CCProtocolHandler _hnd,
			int _updateTime) {
		NsCCLoginSearchData _ret = (NsCCLoginSearchData) _hnd
				.getCCProtocol(CMD);
		_ret.setParamUpdateTime(_updateTime);
		Log.d("hmh","NsCCLoginSearchData, 获取搜索库数据, time=" + _updateTime);
		_ret.send();
	}

	public void setParamUpdateTime(int _time) {
		m_updateTime = _time;
	}

	/**
	 * Runs at the start of every reply, so a data or finish packet that arrives before any start
	 * packet still finds non-null lists.
	 */
	private void initTmpList() {
		if (m_appendList == null) {
			m_appendList = new HashList<String, String[]>();
		}
		if (m_removeList == null) {
			m_removeList = new SetList<String>();
		}
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		_sendbuf.setint(m_updateTime);
		return true;
	}

	// 解析回复的消息---------------------------------------------------------------

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		// The first byte of every reply selects the stage of the exchange.
		int _subid = _readbuf.getbyte();
		m_service.getCCObjectManager();

		initTmpList();
		switch (_subid) {
		case QUERY_START: {
			// Drops any entries left from an earlier round that never reached QUERY_FINISH.
			m_appendList.clear();
			m_removeList.removeAll();
			Log.e("hmh","NsCCLoginSearchData, 0x0");
			break;
		}
		case QUERY_FRIEND_DATA: {
			int _len = _readbuf.getlowhalfInt();
			Log.e("hmh","NsCCLoginSearchData, 0x1, size=" + _len);
			for (int _i = 0; _i < _len; ++_i) {
				int _uid = _readbuf.getint();
				// A record is a uid int and an operation byte. Only records that are not deletes
				// carry strings after these, so reading strings for a delete would misalign every
				// later record.
				int _opt = _readbuf.getbyte();
				String _hashkey = CCobject.makeHashKey(0, _uid);

				if (_opt == OPT_DEL) {
					m_removeList.putBack(_hashkey);
				} else {
					String _digitID = _readbuf.getstringUTF8();
					String _name = _readbuf.getstringUTF8();
					// Friend values hold the name in slot 0 and the digit ID in slot 1.
					m_appendList
							.append(_hashkey, new String[] { _name, _digitID });
				}
			}
			break;

		}
		case QUERY_NORMAL_GROUP_DATA: {
			int _len = _readbuf.getlowhalfInt();
			Log.e("hmh","NsCCLoginSearchData, 0x2, size=" + _len);
			for (int _i = 0; _i < _len; ++_i) {
				int _uid = _readbuf.getint();
				int _opt = _readbuf.getbyte();
				String _hashkey = CCobject.makeHashKey(1, _uid);

				if (_opt == OPT_DEL) {
					m_removeList.putBack(_hashkey);
				} else {
					String _name = _readbuf.getstringUTF8();
					// Group records carry only a name, so the uid as decimal text fills slot 1;
					// for example, uid 42 with name "A" becomes {"A", "42"}, the same shape as a
					// friend entry.
					m_appendList.append(_hashkey, new String[] { _name, _uid+"" });
				}
			}
			break;
		}
		case QUERY_DISGROUP_DATA: {
			int _len = _readbuf.getlowhalfInt();
			Log.e("hmh","NsCCLoginSearchData, 0x3, size=" + _len);
			for (int _i = 0; _i < _len; ++_i) {
				int _uid = _readbuf.getint();
				int _opt = _readbuf.getbyte();
				String _hashkey = CCobject.makeHashKey(2, _uid);

				if (_opt == OPT_DEL) {
					m_removeList.putBack(_hashkey);
				} else {
					String _name = _readbuf.getstringUTF8();
					m_appendList.append(_hashkey,
							new String[] { _name, _uid + ""});
				}
			}
			break;
		}
		case QUERY_COGROUP_DATA:{
			int _len = _readbuf.getlowhalfInt();
			Log.e("hmh","NsCCLoginSearchData, 0x4, size=" + _len);
			for (int _i = 0; _i < _len; ++_i) {
				int _uid = _readbuf.getint();
				int _opt = _readbuf.getbyte();
				String _hashkey = CCobject.makeHashKey(3, _uid);

				if (_opt == OPT_DEL) {
					m_removeList.putBack(_hashkey);
				} else {
					String _name = _readbuf.getstringUTF8();
					m_appendList.append(_hashkey,
							new String[] { _name, _uid + ""});
				}
			}
			break;
		}
		case QUERY_FINISH: {
			SearchDataDB _db = m_service.getCCDatabaseManager().getSearchDataDB();
			Log.e("hmh","NsCCLoginSearchData, 0xf");
			CCLog.d("NsCCLoginSearchData, addSize=" + (m_appendList == null ? 0 : m_appendList.size()) + 
					", delSize=" + (m_removeList == null ? 0 : m_removeList.getSize()));
			long _stTime = System.currentTimeMillis();

			// Appends go through the object manager, while deletes go straight to SearchDataDB.
			// Clearing both lists afterwards means a repeated finish packet does not apply them
			// twice.
			if (m_appendList != null) {
				m_service.getCCObjectManager().insertSearchObjs(m_appendList);
				m_appendList.clear();
			}

			if (m_removeList != null) {
				for (int _i = 0; _i < m_removeList.getSize(); ++_i) {
					String _key = m_removeList.getByPosition(_i);
					_db.delete(_key);
				}
				m_removeList.removeAll();
			}

			long _edTime = System.currentTimeMillis();
			CCLog.d("NsCCLoginSearchData, finish saving in db, time cost = "
					+ (_edTime - _stTime) + "ms.");

			// 更新内存中的搜索数据库的更新时间
			LoginData loginData = m_service.getCCObjectManager().getLoginData();
			// The stamp comes from CCClock at finish time, not from the m_updateTime that was sent
			// in the request.
			loginData.setUpdateTimeForSearchData(CCClock.getCurrentTime());

			m_service.getCCObjectManager().replaceUserAndLoginData();
			break;
		}// end of finish
		}// end of switch
	}// end of function

}
