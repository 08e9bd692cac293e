/*
 * Sends a partial memo update under command 1593, carrying only priority, reminder flag, reminder
 * time and push flag, then applies the server's echo to the cached memo. The two static helpers
 * fetch the single instance registered for the command and copy the memo into m_memo through
 * setMemo. They overwrite the changed fields on that copy and call send, which leads to onSend
 * serialising m_memo. onRespond updates the cached memo with the returned values and forwards a
 * one-entry MemorandumPM to the activity process.
 */
package com.norraVik.protocol.memorandum;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Memorandum;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.CCBaseProtocol;

public class NsModMemoIndexProtocol extends CCBaseProtocol
{
	private static final int CMD = 1593;

	/**
	 * Only state of the instance. Each setMemo call replaces it and onSend reads it, so setMemo
	 * must run before send.
	 */
	private Memorandum m_memo = null;
	
	public NsModMemoIndexProtocol(CoService _service)
	{
		super(CMD, _service);
	}

	
	public static void sendNsModMemoPrio(CoService _coService, Memorandum _memo, int _newPrio)
	{
		NsModMemoIndexProtocol _ns =(NsModMemoIndexProtocol)_coService.getCCProtocolHandler().getCCProtocol(CMD);
		
		// The new priority is set on the copy, so the memo passed in is not modified here.
		_ns.setMemo(_memo);
		_ns.m_memo.setPrio(_newPrio);
		
		_ns.send();
	}
	
	
	public static void sendNsModMemoRemindTime(CoService _coService, Memorandum _memo, boolean _newRemindMe,int _newRemindTime)
	{
		NsModMemoIndexProtocol _ns =(NsModMemoIndexProtocol)_coService.getCCProtocolHandler().getCCProtocol(CMD);
		
		_ns.setMemo(_memo);
		
		_ns.m_memo.setRemindMe(_newRemindMe);
		
		_ns.m_memo.setRemindTime(_newRemindTime);
		
		_ns.send();
	}
	
	
	public void setMemo(Memorandum _memo)
	{
		// Builds a fresh Memorandum field by field rather than keeping the caller's object.
		m_memo = new Memorandum(_memo.getMemoId());
		m_memo.resetData();
		m_memo.setMemoId(_memo.getMemoId());
		
		m_memo.setSnapShots(_memo.getSnapShots());
		m_memo.setContent(_memo.getContent());
		m_memo.setUrls(_memo.getUrls());
		
		m_memo.setPrio(_memo.getPrio());
		
		m_memo.setRemindMe(_memo.IsRemindMe());
		m_memo.setRemindTime(_memo.getRemindTime());
		m_memo.setIsPushCC(_memo.isPushCC());	
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		_sendbuf.setint(m_memo.getMemoId());
		
		// Priority is cast to one byte, so values above 127 go out as negative, e.g. 200 is sent
		// as -56.
		_sendbuf.setbyte((byte)m_memo.getPrio());
		_sendbuf.setbyte((byte)(m_memo.IsRemindMe() ? 1:0));
		_sendbuf.setint(m_memo.getRemindTime());
		_sendbuf.setbyte((byte)(m_memo.isPushCC() ? 1:0));
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		int _result = _readbuf.getbyte();
		
		MemorandumPM _pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO);
		_pm.setMemoNum(1);
		
		CCLog.d("memo NsMod result = " + _result);
		// Only a zero result carries a payload. It is read in the same order onSend writes,
		// followed by create and update times.
		if( _result==0 )
		{
			int _memoID = _readbuf.getint();
			Memorandum _memo = m_service.getCCObjectManager().getMemorandumBG().getMemo(_memoID);

			// If the memo is not cached, the rest of the payload is left unread and the message
			// goes out with only the count set.
			if(_memo != null)
			{
				_memo.setPrio(_readbuf.getbyte());
				_memo.setRemindMe(_readbuf.getbyte() !=0);
				_memo.setRemindTime(_readbuf.getint());
				_memo.setIsPushCC(_readbuf.getbyte() != 0);
				_memo.setCreateTime(_readbuf.getint());
				_memo.setUpdateTime(_readbuf.getint());
				
				
				
				_pm.setResult(true);
				_pm.setMemoID(0, _memo.getMemoId());
				_pm.setContents(0, _memo.getContent());
				_pm.setSpans(0, _memo.getSpans());
				_pm.setUrls(0, _memo.getUrls());
				_pm.setSnapShots(0, _memo.getSnapShots());
				_pm.setPrio(0, _memo.getPrio());
				_pm.setRemindMe(0, _memo.IsRemindMe());
				_pm.setRemindTime(0, _memo.getRemindTime());
				_pm.setPushCC(0, _memo.isPushCC());
				_pm.setCreateTime(0, _memo.getCreateTime());
				_pm.setUpdateTime(0, _memo.getUpdateTime());
				
				
			}

		}
		else
		{
			_pm.setResult(false);
			// The failure toast is the concatenation of two string resources.
			m_service.showToast(m_service.getString(R.string.modify_memo) + m_service.getString(R.string.fail));
		}
		
		m_service.sendMessageToActivityProcess(_pm);
	}
}
