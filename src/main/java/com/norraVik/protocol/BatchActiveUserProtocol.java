/*
 * Sends command 1922, a batch request for a list of user ids with a state mode, and reports the
 * outcome as a StaffListMessage with sub-command 4. sendBatchActive stores the ids and state on
 * the shared instance. onSend writes the state, a short count and each id. onRespond pairs the
 * server's result and company id with that same stored list, so the list needs to stay unchanged
 * until the reply arrives.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;

import java.util.ArrayList;

public class BatchActiveUserProtocol extends ProtocolBase {
	private ArrayList<Integer> userIds;
	private int mode = 2;


	public BatchActiveUserProtocol(CoService service) {
		super(1922, service);
	}

	/***
	 * 批量激活用户请求
	 *
	 * @param service
	 *            服务实例
	 * @param userIds
	 *            批量激活的用户ID
	 * @param state
	 *            状态模式
	 */
	public static void sendBatchActive(CoService service,
                                       ArrayList<Integer> userIds, int state) {
		BatchActiveUserProtocol rr = (BatchActiveUserProtocol) service
				.getProtocolHandler().getCCProtocol(1922);
		rr.setRequest(userIds, state);
		rr.send();
	}

	/**
	 * 封装请求参数
	 *
	 * @param userIds
	 *            批量激活的用户ID，为空时使用空列表
	 * @param state
	 *            状态模式
	 */
	private void setRequest(ArrayList<Integer> userIds, int state) {
		this.mode = state;
		// A null list becomes an empty one, so onSend and onRespond can call size() without a null
		// check. A non-null list is kept by reference.
		if (userIds != null) {
			this.userIds = userIds;
		} else {
			this.userIds = new ArrayList<>();
		}
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		buffer.writeInt(this.mode);

		int idCount = this.userIds.size();
		// The count is written as a short; for example, three ids give a short 3 followed by three
		// ints.
		buffer.writeShort(idCount);
		for (int i = 0; i < idCount; ++i) {
			Logger2.wtf("realTimeVoice ", "测试 NsBatchActiveUser(onSend) : id=" + this.userIds.get(i));
			buffer.writeInt(this.userIds.get(i));
		}

		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		byte result = buffer.readByte();
		Logger2.debug("protocol_info", "0x782 result:" + result);
		StaffListMessage ret = StaffListMessage
				.createWithSubCmd(4);
		ret.setStaffResult(result);
		int id = buffer.readInt();
		ret.setCompanyId(id, 0);
		// The ids come from the stored request, not from the reply, which carries only the result
		// byte and the company id.
		int size = this.userIds.size();
		ret.setStaffSize(size);
		for (int i = 0; i < size; ++i) {
			ret.setStaffUid(this.userIds.get(i), i);
		}
		m_service.postProcessMessage(ret);
	}

}
