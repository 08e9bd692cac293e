/*
 * Parses one reminder record per reply and stores it in the remind cache under its RemindID, while
 * onSend writes nothing and returns false. Unlike the add reply, this record has a done mark and
 * no result byte, and nothing is notified here. In these files, only NsRemindRefreshDone calls
 * notifyFGRefreshAll.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Remind;
import com.norraVik.protocol.CCBaseProtocol;

public class NsRemindList extends CCBaseProtocol
{
	public static final int CMD = 0x554;

	public NsRemindList(CoService _service) {
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		Remind _remind = new Remind();
		_remind.setRemindID(_readbuf.getint());
		_remind.setCreateTime(_readbuf.getint());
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
		// End time comes before start time here. The string between them is read and dropped so
		// the later fields stay aligned.
		_remind.setEndTime(_readbuf.getint());
		_readbuf.getstring();
		_remind.setStartTime(_readbuf.getint());
		if (_remind.getLoopType() == 10) {
			_remind.setNotifyDays(_readbuf.getstring());
		} else if (_remind.getLoopType() == 3) {
			_remind.calculateNotifyDaysForLoopType3();
		}

		m_service.getCCObjectManager().getRemindBG().addRemind(_remind.getRemindID(), _remind);

	}

}
