/*
 * Carries out the server's log-upload requests. A SEND_LOG reply holds a task id and a time-range
 * string. The handler parses the range, lists the log files under the "LOG_NOR" path within it,
 * and either queues a CCUploadLogTask for them or, if there are none, confirms the task at once. A
 * CANCEL_SEND_LOG reply cancels every queued upload task. Outgoing messages carry only the task
 * id.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCLogUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.task.CCUploadLogTask;

import java.util.LinkedList;

/***
 * 提交上传日志请求
 * 
 */
public class NsCCUploadLog extends CCBaseSubProtocol {
	// msg====================================================================
	public static final int CMD = 1653; // 提交上传日志请求
	// ==========================================================================

	/**
	 * sub-id
	 **/
	public static final int SEND_LOG = 0;

	public static final int CANCEL_SEND_LOG = 1;

	// 临时参数区：发送时需要设置的参数
	private int m_taskId = -1;

	// 向服务器发送消息--------------------------------------------------------------
	public NsCCUploadLog(CoService _service) {
		super(CMD, _service);
	}

	public static void sendNsConfirmSendTask(CoService _service, int _taskId) {
		NsCCUploadLog _ns = (NsCCUploadLog) _service.getCCProtocolHandler()
				.getCCProtocol(CMD);
		_ns.setParamTaskId(_taskId);
		_ns.send(SEND_LOG);
	}

	private void setParamTaskId(int _taskId) {
		m_taskId = _taskId;
	}

	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch (_subCMD) {
		case SEND_LOG:
			// CANCEL_SEND_LOG writes no body.
			_sendbuf.setint(m_taskId);
			break;
		}
		return true;
	}

	// 解析回复的消息---------------------------------------------------------------

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int _subid = _readbuf.getbyte();
		CCLog.d("NsCCUploadLog, onRespond, subID=" + _subid);
		switch (_subid) {
		case SEND_LOG: {
			int _taskID = _readbuf.getint();
			String _info = _readbuf.getstring();
			// Slot 0 holds the parsed start of the range and slot 1 its end, and both are passed
			// on as the file filter bounds.
			int _time[] = CCLogUtil.parseTimeRange(_info);
			String _logPath = m_service.getFileMgr().getPath(
					"LOG_NOR");
			LinkedList<String> _logs = CCLogUtil.getValidLogFileWithinRange(
					_logPath, _time[0], _time[1]);
			CCLog.d("NsCCUploadLog, info=" + _info + " stTime=" + _time[0]
					+ " edTime=" + _time[1] + " logsSize=" + _logs.size());
			// With no matching files there is nothing to upload, so the same task id is confirmed
			// straight away and the return skips creating a task.
			if (_logs.size() == 0) {
				sendNsConfirmSendTask(m_service, _taskID);
				return;
			}

			CCUploadLogTask _task = new CCUploadLogTask(m_service, _taskID, _logs);
			m_service.getUploadLogTaskManager().addTask(_task);
			break;
		}//end of send log
		
		case CANCEL_SEND_LOG:{
			//取消所有发送
			m_service.getUploadLogTaskManager().cancelAllTask();
			
			break;
		}
		}
	}// end of onRespond
}
