/*
 * Looks up the nicknames of a reminder's related users, one ID per reply, and gathers them into
 * batches for the activity process. setIDListData resets all lists and loads the pending IDs, and
 * onSend writes them under QUERY_STRANGER_INFO. Each reply moves one ID out of the pending list,
 * into the name list on success or into the fail list on failure. When the pending IDs run out or
 * NUM_SEND names pile up, the names go out as one SUB_GET_TARGET message. Failed IDs are then
 * queried again until the retry limit, after which SUB_GET_TARGET_FAIL is sent.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.RemindPM;
import com.norraVik.protocol.CCBaseSubProtocol;

import java.util.ArrayList;

/**
 * 获取消息提醒相关人的昵称
 */
public class NsRemindGetTargetName extends CCBaseSubProtocol
{
	public static final int CMD = 0x450;
	public static final int QUERY_STRANGER_INFO = 0x02;
	/**
	 * Flush threshold for collected names. A batch is sent as soon as this many nicknames are
	 * held, even if IDs are still pending.
	 */
	public static int NUM_SEND = 20000;
	/**
	 * m_resendNum is compared with <=, so the check passes at 0 through 5 and six resends happen
	 * before SUB_GET_TARGET_FAIL.
	 */
	public static int NUM_RESEND = 5;

	/**
	 * setIDListData does not reset this counter, so it keeps counting across queries until
	 * cleanData is called with the matching remind ID.
	 */
	private int m_resendNum = 0;
	private int m_remindID = 0;
	private ArrayList<Integer> m_targetIDList = null;
	private HashList<Integer, String> m_targetList = null;
	private ArrayList<Integer> m_failTargetIDList = null;

	private OnGetUserInfoRespond m_onGetUserInfoRespond = null;

	public NsRemindGetTargetName(CoService _service) {
		super(CMD, _service);
		m_targetIDList = new ArrayList<Integer>();
		m_targetList = new HashList<Integer, String>();
		m_failTargetIDList = new ArrayList<Integer>();
	}

	public static void sendNsRemindGetTargetName(CCProtocolHandler _hnd, int _remindID, ArrayList<Integer> _arr) {
		NsRemindGetTargetName _tmp = (NsRemindGetTargetName) _hnd.getCCProtocol(NsRemindGetTargetName.CMD);
		_tmp.setIDListData(_remindID, _arr);
		_tmp.send(NsRemindGetTargetName.QUERY_STRANGER_INFO);

	}

	/**
	 * Leaves the ID lists as they are and sends whatever is pending. If nothing is pending, onSend
	 * returns false. The callback stays set for all later replies.
	 */
	public static void sendNsRemindGetTargetName(CoService _coService, OnGetUserInfoRespond _onGetUserInfoRespond)
	{
		NsRemindGetTargetName _tmp = (NsRemindGetTargetName) _coService.getCCProtocolHandler().getCCProtocol(
				NsRemindGetTargetName.CMD);
		_tmp.setOnGetUserInfoRespond(_onGetUserInfoRespond);

		_tmp.send(NsRemindGetTargetName.QUERY_STRANGER_INFO);
	}

	public void setOnGetUserInfoRespond(OnGetUserInfoRespond _onGetUserInfoRespond) {
		m_onGetUserInfoRespond = _onGetUserInfoRespond;
	}

	public void setIDListData(int _remindID, ArrayList<Integer> _arr) {
		m_remindID = _remindID;
		if (m_targetIDList == null) {
			m_targetIDList = new ArrayList<Integer>();
		} else {
			m_targetIDList.clear();
		}
		if (m_targetList == null) {
			m_targetList = new HashList<Integer, String>();
		} else {
			m_targetList.clear();
		}
		if (m_failTargetIDList == null) {
			m_failTargetIDList = new ArrayList<Integer>();
		} else {
			m_failTargetIDList.clear();
		}
		m_targetIDList.addAll(_arr);
	}


	
	/**
	 * Ignores any ID other than the one last passed to setIDListData, so clearing an older query
	 * leaves the current one intact.
	 */
	public void cleanData(int _remindID){
		if(_remindID == m_remindID){
			if(m_targetIDList!=null){
				m_targetIDList.clear();
			}
			if(m_targetList!=null){
				m_targetList.clear();
			}
			if(m_failTargetIDList!=null){
				m_failTargetIDList.clear();
			}
			m_resendNum = 0;
		}
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf)
	{
		boolean _isSend = true;

		// _subCMD is not used here. The payload is the ID count followed by each ID as an int.
		if (m_targetIDList.size() > 0) {
			_sendbuf.setlowhalfInt(m_targetIDList.size());
			for (int i = 0; i < m_targetIDList.size(); i++) {
				_sendbuf.setint(m_targetIDList.get(i));
			}
		} else {
			_isSend = false;
		}
		return _isSend;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		CCLog.i("NsRemind Respond");

		int _subID = _readbuf.getbyte();
		int _uid = _readbuf.getint();
		int _success = _readbuf.getbyte();

		switch (_subID) {
		case NsRemindGetTargetName.QUERY_STRANGER_INFO:
			if (_success == 0) {
				// 只保留昵称，其余字段读出后丢弃
				_readbuf.getbyte();
				String _nick = _readbuf.getstring();
				_readbuf.getstring();
				_readbuf.getstring();
				_readbuf.getstring();
				_readbuf.getlowhalfInt();
				_readbuf.getstring();
				_readbuf.getbyte();
				_readbuf.getlowhalfInt();
				_readbuf.getbyte();

				m_targetList.addFirst(_uid, _nick);
				if (m_onGetUserInfoRespond != null) {
					StrangerInfo _info = new StrangerInfo();
					_info.uid = _uid;
					_info.nick = _nick;
					m_onGetUserInfoRespond.onGetUserInfoRespond(_info);
				}
				// Integer.valueOf makes remove match by value, whereas remove(int) would treat the
				// uid as a list index.
				m_targetIDList.remove(Integer.valueOf(_uid));
				m_failTargetIDList.remove(Integer.valueOf(_uid));
			} else {
				CCLog.i("NsRemind 查询失败");
				m_targetIDList.remove(Integer.valueOf(_uid));
				m_failTargetIDList.add(_uid);
			}

			if ((m_targetList.size() >= NsRemindGetTargetName.NUM_SEND) || (m_targetIDList.size() == 0)) {
				RemindPM _pm = RemindPM.genProcessMsg(RemindPM.SUB_GET_TARGET);
				_pm.setSize(1);
				_pm.setRemindID(0, m_remindID);
				int _tmp = m_targetList.size();
				_pm.setTargetNum(0, _tmp);
				for (int i = 0; i < _tmp; i++) {
					// Every key is built with type 1. Keys and names share index i, so each name
					// stays paired with its user.
					_pm.setTargetHashkey(0, i, CCobject.makeHashKey(1, m_targetList.keyAt(i)));
					_pm.setTargetName(0, i, m_targetList.getAt(i));
				}
				// Cleared after copying so the next batch starts empty. The fail list is cleared
				// only by setIDListData or cleanData.
				m_targetList.clear();
				CCLog.i("NsRemind 发送相关人");
				m_service.getCCServiceController().sendMessageToActivityProcess(_pm);

				if (m_failTargetIDList.size() > 0) {
					if (m_resendNum <= NsRemindGetTargetName.NUM_RESEND) {
						m_resendNum++;
						CCLog.i("NsRemindGetTargetName resendNum = " + m_resendNum);
						// 传副本，setIDListData 会清空 m_failTargetIDList
						sendNsRemindGetTargetName(m_protocolhandler, m_remindID, new ArrayList<Integer>(m_failTargetIDList));
					} else {
						RemindPM _pm2 = RemindPM.genProcessMsg(RemindPM.SUB_GET_TARGET_FAIL);
						m_service.getCCServiceController().sendMessageToActivityProcess(_pm2);
					}
				}

			}
			break;
		}

	}

	/**
	 * onRespond fills in only uid and nick; the other fields keep their default values.
	 */
	public class StrangerInfo
	{
		public int uid;
		public int platform;
		public String digitid;
		public String nick;
		public String sig;
		public String headFilee;
		public int headID;
		public String email;
		public int serverID;
		public int serverType;


	}

	public interface OnGetUserInfoRespond
	{
		void onGetUserInfoRespond(NsRemindGetTargetName.StrangerInfo _strangerInfo);


	}

}
