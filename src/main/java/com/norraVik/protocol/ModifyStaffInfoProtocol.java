package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;

/**
 * 管理员修改员工资料：姓名、性别、所属部门、职务、昵称、手机号。每项一个子命令，请求为 u8 子命令 + 字段，
 * 回复为 u8 子命令, u8 结果, utf8 说明，结果说明以 StaffListMessage 子命令 11 发给前台。
 */
public class ModifyStaffInfoProtocol extends MultiSubProtocol {

	private static final int CMD = 0x812;

	private static final int MODIFY_NAME = 1;
	private static final int MODIFY_GENDER = 2;
	private static final int MODIFY_DEPARTMENTS = 3;
	private static final int MODIFY_JOB = 4;
	private static final int MODIFY_NICKNAME = 5;
	private static final int MODIFY_PHONE = 6;

	private int companyId = 0;
	private int staffUid = 0;
	private int intValue = 0;
	private String textValue = null;

	public ModifyStaffInfoProtocol(CoService service) {
		super(CMD, service);
	}

	private static ModifyStaffInfoProtocol getProtocol(CoService service) {
		return (ModifyStaffInfoProtocol) service.getProtocolHandler().getCCProtocol(CMD);
	}

	private void setParams(int companyId, int staffUid, int intValue, String textValue) {
		this.companyId = companyId;
		this.staffUid = staffUid;
		this.intValue = intValue;
		this.textValue = textValue;
	}

	/** 修改员工姓名 */
	public static void moveStaff(int companyId, int staffUid, String name) {
		ModifyStaffInfoProtocol protocol = getProtocol(CoService.getInstance());
		protocol.setParams(companyId, staffUid, 0, name);
		protocol.sendWithSub(MODIFY_NAME);
	}

	/** 修改员工性别 */
	public static void addDepartment(CoService service, int staffUid, int gender) {
		ModifyStaffInfoProtocol protocol = getProtocol(service);
		protocol.setParams(0, staffUid, gender, null);
		protocol.sendWithSub(MODIFY_GENDER);
	}

	/** 修改员工所属部门，departments 为部门id的 JSON 数组，如 "[3,5]" */
	public static void sendStaffArray(CoService service, int staffUid, int companyId, String departments) {
		ModifyStaffInfoProtocol protocol = getProtocol(service);
		protocol.setParams(companyId, staffUid, 0, departments);
		protocol.sendWithSub(MODIFY_DEPARTMENTS);
	}

	/** 修改员工职务 */
	public static void setPermissions(CoService service, int staffUid, int companyId, int jobId, String jobName) {
		ModifyStaffInfoProtocol protocol = getProtocol(service);
		protocol.setParams(companyId, staffUid, jobId, jobName);
		protocol.sendWithSub(MODIFY_JOB);
	}

	/** 修改员工昵称 */
	public static void modifyNickname(int companyId, int staffUid, String nickname) {
		ModifyStaffInfoProtocol protocol = getProtocol(CoService.getInstance());
		protocol.setParams(companyId, staffUid, 0, nickname);
		protocol.sendWithSub(MODIFY_NICKNAME);
	}

	/** 修改员工手机号 */
	public static void modifyPhone(int companyId, int staffUid, String phone) {
		ModifyStaffInfoProtocol protocol = getProtocol(CoService.getInstance());
		protocol.setParams(companyId, staffUid, 0, phone);
		protocol.sendWithSub(MODIFY_PHONE);
	}

	@Override
	protected boolean packBody(int subCmd, WriteBuffer out) {
		switch (subCmd) {
			case MODIFY_GENDER:
				out.writeInt(this.staffUid);
				out.writeByte((byte) this.intValue);
				break;
			case MODIFY_JOB:
				out.writeInt(this.companyId);
				out.writeInt(this.staffUid);
				out.writeInt(this.intValue);
				out.writeUtf8String(this.textValue);
				break;
			case MODIFY_NAME:
			case MODIFY_DEPARTMENTS:
			case MODIFY_NICKNAME:
			case MODIFY_PHONE:
				out.writeInt(this.companyId);
				out.writeInt(this.staffUid);
				out.writeUtf8String(this.textValue);
				break;
			default:
				return false;
		}
		Logger2.info("protocol_info", "0x812, send, sub=" + subCmd + ", cid=" + this.companyId + ", uid=" + this.staffUid);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buff) {
		byte subCmd = buff.readByte();
		byte result = buff.readByte();
		String desc = buff.readUtf8String();
		Logger2.info("protocol_info", "0x812, respond, sub=" + subCmd + ", result=" + result + ", desc=" + desc);
		if (subCmd == MODIFY_JOB && result == 0) {
			m_service.getObjectManager().getUser(this.staffUid).updateEntry(this.companyId, this.intValue, this.textValue);
		}

		StaffListMessage msg = StaffListMessage.createWithSubCmd(11);
		msg.setStaffResult(result);
		msg.setResultStr(desc);
		m_service.postProcessMessage(msg);
	}
}
