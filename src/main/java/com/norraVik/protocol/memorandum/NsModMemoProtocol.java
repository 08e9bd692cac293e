/*
 * Sends a full memo edit under command 1589, covering summary, content, URLs, priority, reminder
 * and push flags, then rebuilds the cached memo from the server's reply. onSend serialises m_memo,
 * which must be populated before the protocol is sent. onRespond parses the returned content
 * through a ChatMsg to get display text and spans, and records the returned URLs for the current
 * user. It forwards a one-entry MemorandumPM to the activity process whether the edit succeeded or
 * not.
 */
package com.norraVik.protocol.memorandum;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Memorandum;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.CCBaseProtocol;

public class NsModMemoProtocol extends CCBaseProtocol
{
	private static final int CMD = 1589;

	private Memorandum m_memo = null;
	
	public Memorandum getMemo() { return m_memo; }
	
	public NsModMemoProtocol(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		_sendbuf.setint(m_memo.getMemoId()); //--备忘ID
		// The summary is written as UTF-8 while content and URLs use setstring, and onRespond
		// reads the summary back with the matching UTF-8 call.
		_sendbuf.setstringUTF8(m_memo.getSnapShots()); //--摘要
		_sendbuf.setstring(m_memo.getContent()); //--内容
		_sendbuf.setstring(m_memo.getUrls()); //--urls
		_sendbuf.setbyte((byte)m_memo.getPrio()); //--优先级
		_sendbuf.setbyte((byte)(m_memo.IsRemindMe() ?  1 : 0)); //--是否提醒我
		_sendbuf.setint(m_memo.getRemindTime()); //--提醒时间
		_sendbuf.setbyte((byte)(m_memo.isPushCC() ? 1 : 0)); //--是否推送到CC端
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		int _result = _readbuf.getbyte(); //--处理结果，0是成功，1是错误
		// The memo ID is read before branching, so the failure message still names the memo it
		// concerns.
		int _memoID = _readbuf.getint(); //--备忘ID

		MemorandumPM _pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO);
		_pm.setMemoNum(1);
		_pm.setMemoID(0, _memoID);

		CCLog.d("dev memo NsMod result = " + _result);
		
		if( _result==0 )
		{
			Memorandum _memo = m_service.getCCObjectManager().getMemorandumBG().getMemo(_memoID);

			if(_memo != null)
			{
				_memo.setSnapShots(_readbuf.getstringUTF8()); 	//!摘要
				
				// Content comes back as a length prefix followed by raw bytes, which ChatMsg
				// decodes instead of a plain string read.
				int _len = _readbuf.getlowhalfInt();
				byte[] _contents = _readbuf.getbytes(_len); 	//!内容
				String _urls = _readbuf.getstring(); 			//!urls
				
				
				// URLs are stored under a key built from 0 and the logged-in user's ID, not from
				// the memo ID.
				String _hashKey = CCobject.makeHashKey(0, m_service.getLSParser().m_userID);
				m_service.getCCObjectManager().getMemorandumBG().insertPhotoUrls(_hashKey, _urls);
				
				ChatMsg _msg = new ChatMsg(m_service);
				
				// The message is flagged as a memo photo and addressed to the user with receiver
				// type 0 before parseData turns the bytes into text and spans.
				_msg.setIsMemoPhoto(true);
				_msg.setRecID(m_service.getLSParser().m_userID);
				_msg.setRecType(0);
				_msg.setData(_contents);
				_msg.parseData();
				
				_memo.setContent(_msg.getParseMsgData().getOrignalString());		//!内容
				_memo.setSpans(_msg.getParseMsgData().getSerializedSpands());		//!span
				_memo.setUrls(_urls);
				
				// A non-empty URL string adds the memo's ID to the image memo list.
				if( !_urls.equals("") )
				{
					m_service.getCCObjectManager().getMemorandumBG().getImageMemoList().add(_memo.getMemoId());
				}
				
				// These reads must stay after the content block because the buffer is consumed
				// strictly in order.
				_memo.setPrio(_readbuf.getbyte());
				_memo.setRemindMe(_readbuf.getbyte() !=0);
				_memo.setRemindTime(_readbuf.getint());
				_memo.setIsPushCC(_readbuf.getbyte() != 0);
				_memo.setCreateTime(_readbuf.getint());
				_memo.setUpdateTime(_readbuf.getint());
				
				
				m_service.getCCObjectManager().getMemorandumBG();
				
				
				
				_pm.setResult(true);
				
				
				_pm.setSnapShots(0, _memo.getSnapShots());
				_pm.setContents(0, _memo.getContent());
				CCLog.d("dev memo NsMod getContent = " + _memo.getContent());
				_pm.setSpans(0, _memo.getSpans());
				_pm.setUrls(0, _memo.getUrls());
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
		}

		m_service.sendMessageToActivityProcess(_pm);
	}

}
