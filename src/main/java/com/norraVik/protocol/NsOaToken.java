/*
 * Receives an OA token from the server and hands it off for background encryption. A zero code
 * means a token string follows. The token is paired with the logged-in user id as "id,token" and
 * queued as a CCEncryptOaTask. A SimplePM telling the UI to show OA is then both put on the wait
 * queue and sent at once.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.processPM.SimplePM;
import com.norraVik.task.CCEncryptOaTask;

public class NsOaToken extends CCBaseProtocol
{
	public static final int CMD =   0x748 ;
	
	public NsOaToken(CoService _service){
		 super( CMD,_service);
	}
	
	@Override
	public boolean onSend(SendBuffer _sendbuf){		
		return false;
      }
	
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _code = _readbuf.getbyte();
		CCLog.d("0x748 Code:" + _code);
		if(_code == 0)
		{
			String _token = _readbuf.getstring();
			handleToken(_token);
			SimplePM pm = SimplePM.genProcessMsg(SimplePM.SUB_IS_SHOW_OA);
			m_service.addToWaitQueue(pm);
			m_service.sendMessageToActivityProcess(pm);
		}
	}
    
	private void handleToken(String _token)
	{
		int id = m_service.getLSParser().m_userID;
		// A user id of -1, or a null or empty token, skips the task and only logs which check
		// failed. onRespond still posts the SimplePM in that case.
		if(id != -1 && _token != null && !_token.equals(""))
		{
			CCLog.d("CCEncryptOaTask proclaimed " + id);
			CCEncryptOaTask task = new CCEncryptOaTask(m_service, id + "," + _token);
			m_service.getEncryptOaTaskMgr().addTask(task);
		}else{
			CCLog.e("CCEncryptOaTask get user info failed");
			if(id == -1)
			{
				CCLog.e("Id is NOT correct");
			}
			if(_token == null)
			{
				CCLog.e("Token is NULL");
			}
			if("".equals(_token))
			{
				CCLog.e("Token is EMPTY");
			}
		}
	}

}
