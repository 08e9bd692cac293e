/*
 * Sends a new reminder to the server and turns the reply into a cached Remind. sendNsRemindAdd
 * fetches the shared handler instance for CMD, stores the Remind with setRemind and calls send,
 * which leads to onSend writing the fields. onRespond later builds a fresh Remind from the reply,
 * caches it when the result is 0, and always tells the foreground. Because m_remind is a single
 * field on a shared instance, setRemind has to come before each send.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Remind;
import com.norraVik.protocol.CCBaseProtocol;

/**
 * 填写添加提醒的信息
 */

public class NsRemindAdd extends CCBaseProtocol
{
	public static final int CMD = 0x553;

	/**
	 * Set by setRemind. onSend dereferences it with no null check, so it must be set before send.
	 */
	private Remind m_remind = null;

	public NsRemindAdd(CoService _service) {
		super(CMD, _service);
	}

	public static void sendNsRemindAdd(CoService _service, Remind _remind)
	{
		NsRemindAdd _tmp = (NsRemindAdd) _service.getCCProtocolHandler().getCCProtocol(NsRemindAdd.CMD);
		_tmp.setRemind(_remind);
		_tmp.send();
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		CCLog.i("发送协议 ：0x1363");

		_sendbuf.setint(m_remind.getTempID());
		_sendbuf.setint(m_remind.getCreateTime());
		_sendbuf.setbyte((byte) m_remind.getLoopType());
		_sendbuf.setint(m_remind.getNotifyTime());
		_sendbuf.setstring(m_remind.getContent());
		_sendbuf.setstring(m_remind.getDetail());
		// The count written here comes from getTargetNum, but the loop below walks
		// getRemindTarget().size(). The two must agree, or the receiver reads the wrong number of
		// type/ID pairs.
		_sendbuf.setlowhalfInt(m_remind.getTargetNum());
		for (int i = 0; i < m_remind.getRemindTarget().size(); i++) {
			_sendbuf.setbyte((byte) CCobject.parseHashKeyType(m_remind.getRemindTarget().get(i)));
			_sendbuf.setint(CCobject.parseHashKeyID(m_remind.getRemindTarget().get(i)));
		}
		_sendbuf.setbyte((byte) m_remind.getRemindOther());
		_sendbuf.setbyte((byte) m_remind.getPush());
		_sendbuf.setint(m_remind.getStartTime());
		_sendbuf.setint(m_remind.getEndTime());
		_sendbuf.setstring(m_remind.getNotifyDays());
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		Remind _remind = new Remind();

		// tempID is read before the result byte, so it is present even in a failed reply.
		_remind.setTempID(_readbuf.getint());
		_remind.setResult(_readbuf.getbyte());
		if (_remind.getResult() == 0) {
			_remind.setRemindID(_readbuf.getint());
			_remind.setCreateTime(_readbuf.getint());
			_remind.setLoopType(_readbuf.getbyte());
			_remind.setNotifyTime(_readbuf.getint());
			_remind.setContent(_readbuf.getstring());
			_remind.setDetail(_readbuf.getstring());
			_remind.setTargetNum(_readbuf.getlowhalfInt());
			for (int i = 0; i < _remind.getTargetNum(); i++) {
				_remind.addTarget(CCobject.makeHashKey(_readbuf.getbyte(), _readbuf.getint()));
			}
			_remind.setRemindOther(_readbuf.getbyte());
			_remind.setPush(_readbuf.getbyte());
			_remind.setStartTime(_readbuf.getint());
			_remind.setEndTime(_readbuf.getint());
			// Only loop type 10 carries a notify-days string on the wire. For type 3 the days are
			// computed locally and no string is read.
			if (_remind.getLoopType() == 10) {
				_remind.setNotifyDays(_readbuf.getstring());
			} else if (_remind.getLoopType() == 3) {
				_remind.calculateNotifyDaysForLoopType3();
			}

			m_service.getCCObjectManager().getRemindBG().addRemind(_remind.getRemindID(), _remind);
		}
		// This runs for failed results too, so the foreground is notified even when nothing was
		// cached.
		m_service.getCCObjectManager().getRemindBG().notifyFGAddRemind();
	}

	public void setRemind(Remind _remind) {
		m_remind = _remind;
	}



}
