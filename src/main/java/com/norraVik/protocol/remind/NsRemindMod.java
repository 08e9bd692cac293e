/*
 * Sends an edited reminder and applies the server's answer. sendNsRemindMod stores the Remind and
 * sends it, and onSend writes the server RemindID and the editable fields. onRespond rebuilds the
 * remind from the reply, caches it on result 0, and forwards a one-entry SUB_MODIFY message to the
 * activity process. The result and ID go into that message for every reply; the other fields are
 * added only on success.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Remind;
import com.norraVik.processPM.RemindPM;
import com.norraVik.protocol.CCBaseProtocol;

/**
 * 修改消息提醒
 */

public class NsRemindMod extends CCBaseProtocol
{
	public static final int CMD = 0x556;

	private Remind m_remind = null;

	public NsRemindMod(CoService _service) {
		super(CMD, _service);
	}

	public static void sendNsRemindMod(CoService _coService, Remind _remind)
	{
		NsRemindMod _tmp = (NsRemindMod) _coService.getCCProtocolHandler().getCCProtocol(NsRemindMod.CMD);
		_tmp.setRemind(_remind);
		_tmp.send();
	}

	public void setRemind(Remind _remind) {
		m_remind = _remind;
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		_sendbuf.setint(m_remind.getRemindID());
		_sendbuf.setbyte((byte) m_remind.getLoopType());
		_sendbuf.setint(m_remind.getNotifyTime());
		_sendbuf.setstring(m_remind.getContent());
		_sendbuf.setstring(m_remind.getDetail());
		_sendbuf.setbyte((byte) m_remind.getDoneMark());
		// Here both the count and the loop use getTargetNum, so getRemindTarget must hold at least
		// that many keys or get(i) throws.
		_sendbuf.setlowhalfInt(m_remind.getTargetNum());
		for (int i = 0; i < m_remind.getTargetNum(); i++) {
			_sendbuf.setbyte((byte) CCobject.parseHashKeyType(m_remind.getRemindTarget().get(i)));
			_sendbuf.setint(CCobject.parseHashKeyID(m_remind.getRemindTarget().get(i)));
		}
		_sendbuf.setbyte((byte) m_remind.getRemindOther());
		_sendbuf.setbyte((byte) m_remind.getPush());
		// End time is written before start time, the same order onRespond reads them back in.
		_sendbuf.setint(m_remind.getEndTime());
		_sendbuf.setint(m_remind.getStartTime());
		_sendbuf.setstring(m_remind.getNotifyDays());
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		CCLog.i("NsRemindMod : modify");

		Remind _remind = new Remind();
		RemindPM _pm = RemindPM.genProcessMsg(RemindPM.SUB_MODIFY);
		_pm.setSize(1);
		_remind.setResult(_readbuf.getbyte());
		_remind.setRemindID(_readbuf.getint());
		_pm.setRemindResult(0, _remind.getResult());
		_pm.setRemindID(0, _remind.getRemindID());
		if (_remind.getResult() == 0) {
			_remind.setLoopType(_readbuf.getbyte());
			_remind.setNotifyTime(_readbuf.getint());
			_remind.setContent(_readbuf.getstring());
			_remind.setDetail(_readbuf.getstring());
			_remind.setDoneMark(_readbuf.getbyte());
			_remind.setTargetNum(_readbuf.getlowhalfInt());
			for (int i = 0; i < _remind.getTargetNum(); i++) {
				_remind.addTarget(CCobject.makeHashKey(_readbuf.getbyte(), _readbuf.getint()));
			}
			_remind.setRemindOther(_readbuf.getbyte());
			_remind.setPush(_readbuf.getbyte());
			_remind.setEndTime(_readbuf.getint());
			_remind.setStartTime(_readbuf.getint());
			// As in the add reply, only loop type 10 reads a days string. Type 3 computes the days
			// locally, and other types set nothing.
			if (_remind.getLoopType() == 10) {
				_remind.setNotifyDays(_readbuf.getstring());
			} else if (_remind.getLoopType() == 3) {
				_remind.calculateNotifyDaysForLoopType3();
			}

			m_service.getCCObjectManager().getRemindBG().addRemind(_remind.getRemindID(), _remind);

			_pm.setLoopType(0, _remind.getLoopType());
			_pm.setNotifyTime(0, _remind.getNotifyTime());
			// The message's detail text is filled from getContent, not from getDetail.
			_pm.setDetailText(0, _remind.getContent());
			_pm.setTargetNum(0, _remind.getTargetNum());
			// Done mark and push become booleans by comparison with 1, so any other value, such as
			// 0 or 2, gives false.
			_pm.setRemindDone(0, _remind.getDoneMark() == 1);
			for (int j = 0; j < _remind.getTargetNum(); j++) {
				_pm.setTargetHashkey(0, j, _remind.getRemindTarget().get(j));
			}
			_pm.setIsPush(0, _remind.getPush() == 1);
			_pm.setNotifyDays(0, _remind.getNotifyDays());

		}
		// 发送到窗台
		m_service.getCCServiceController().sendMessageToActivityProcess(_pm);
	}

}
