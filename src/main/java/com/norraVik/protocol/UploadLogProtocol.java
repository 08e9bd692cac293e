/*
 * Handles protocol 1653, which carries log uploads. A server message with sub-command 0 or 4 first
 * sends back the task id or path on the same sub-command, then starts an upload through
 * CallHelper. Sub-command 2 sends a key and value, and its reply shows a success or failure
 * message. Each sender stores its values on the handler's registered instance before sendWithSub,
 * and packBody writes them.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CallHelper;
import com.norraVik.misc.DateRangeParser;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * 上传日志
 * 
 */
public class UploadLogProtocol extends MultiSubProtocol {
	private int taskId;
	private String logPath;
	private String logKey;
	private String logValue;
	
	public UploadLogProtocol(CoService service) {
		super(1653, service);
		taskId = -1;
		logPath = "";
		logKey = "";
		logValue = "";
	}
	
	private void sendLogTask(int taskID) {
		UploadLogProtocol protocol = (UploadLogProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
		protocol.setTaskId(taskID);
		protocol.sendWithSub(0);
	}
	
	private void sendLogPath(String path) {
		UploadLogProtocol protocol = (UploadLogProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
		protocol.setLogPath(path);
		protocol.sendWithSub(4);
	}
	
	public static void sendLog(String key, String value) {
		UploadLogProtocol protocol = (UploadLogProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(1653);
		protocol.setLogKey(key);
		protocol.setLogValue(value);
		protocol.sendWithSub(2);
	}
	
	private void setTaskId(int taskID) {
		this.taskId = taskID;
	}
	
	private void setLogPath(String path) {
		this.logPath = path;
	}
	
	private void setLogKey(String key) {
		logKey = key;
	}
	
	private void setLogValue(String value) {
		logValue = value;
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer wb) {
		switch(subCmd) {
		case 0:
			wb.writeInt(this.taskId);
			break;
		case 2:
			wb.writeGbkString(logKey);
			// A fixed byte 3 sits between key and value; both strings are GBK.
			wb.writeByte((byte)3);
			wb.writeGbkString(logValue);
			break;
		case 4:
			wb.writeGbkString(logPath);
			break;
		}
		
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		int subCmd = rb.readByte();
		switch(subCmd) {
		case 0:
			{
				int taskID = rb.readInt();
				String info = rb.readGbkString();
				// The info string is turned into a time pair: element 0 is the start and element 1
				// the end.
				int[] stEndTime = DateRangeParser.parseDateRange(info);
				this.sendLogTask(taskID);
				CallHelper.uploadLogsInRange(stEndTime[0], stEndTime[1]);
				Logger2.debug("NsCCUploadLog, info=" + info + " stTime=" + stEndTime[0] + " edTime=" + stEndTime[1] + " _taskID=" + taskID);
			}
			break;
		case 4:
			{
				String path = rb.readGbkString();
				byte type = rb.readByte();
				int stTime = rb.readInt();
				int edTime = rb.readInt();
				this.sendLogPath(path);
				// Type 0 uploads logs between the two times and type 1 only the current log; other
				// types only echo the path.
				if (type == 0) {
					CallHelper.uploadLogsInRange(stTime, edTime);
				} else if (type == 1) {
					CallHelper.uploadCurrentLog();
				}
			}
			break;
		case 2:
			{
				CoService service = CoService.getInstance();
				byte res = rb.readByte();
				// Result 0 shows the success message; any other value shows the retry message.
				if (res == 0) {
					service.sendStringCommand("日志指令发送成功，请稍后");
				} else {
					service.sendStringCommand("日志指令发送失败，请重试");
				}
			}
			break;
		}
		return;
	}
}
