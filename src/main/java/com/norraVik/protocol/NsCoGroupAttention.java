/*
 * Sets or cancels attention on a company group. The static senders store the group id in the
 * shared instance and send a sub-id. onSend writes the group id, followed by the LONG_ATTENTION
 * type when setting. The set reply carries the gid, an attention id, a flag and an update time,
 * and the cancel reply carries the gid and an update time. Both replies update CoGroupInfoBG and
 * refresh the UI.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objmgr.background.CoGroupInfoBG;

/**
 * 设置企业讨论组为关注的协议
 * 
 * 
 */
public class NsCoGroupAttention extends CCBaseSubProtocol {
	public static final int CMD = 1283;

	private static final int SUB_SET_ATTENTION = 0;
	private static final int SUB_CANCEL_ATTENTION = 1;

	/**
	 * Holds -1 until setCoGroupId runs, and that private setter is reached only through the two
	 * static senders.
	 */
	private int m_coGroupId = -1;

	private final static byte TEMP_ATTENTION = 1; // 临时关注
	private final static byte LONG_ATTENTION = 2; // 长期关注,这里因为是关注企业群,所以选择长期关注

	/**
	 * 创建并发送关注企业群
	 * 
	 * @param _coService
	 * @param _gid
	 */
	public static void sendNsCoGroupSetAttention(CoService _coService, int _gid) {
		CCLog.d("发送0x503设为关注协议，gid: " + _gid);
		NsCoGroupAttention protocol = (NsCoGroupAttention) _coService
				.getCCProtocolHandler().getCCProtocol(CMD);
		protocol.setCoGroupId(_gid);
		protocol.send(SUB_SET_ATTENTION);
	}

	/**
	 * 创建并发送取消关注企业群
	 * 
	 * @param _coService
	 * @param _gid
	 */
	public static void sendNsCoGroupCancelAttention(CoService _coService,
			int _gid) {
		CCLog.d("发送0x503取消关注协议，gid: " + _gid);
		NsCoGroupAttention protocol = (NsCoGroupAttention) _coService
				.getCCProtocolHandler().getCCProtocol(CMD);
		protocol.setCoGroupId(_gid);
		protocol.send(SUB_CANCEL_ATTENTION);
	}

	public NsCoGroupAttention(CoService _service) {
		super(CMD, _service);
	}

	/**
	 * 添加数据到发送缓冲区
	 * 
	 * @param _subCMD
	 *            子协议号
	 * @param _sendbuf
	 *            发送缓冲区
	 */
	@Override
	public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
		switch (_subCMD) {
		case SUB_SET_ATTENTION:
			_sendbuf.setint(m_coGroupId); // 企业群id
			// Setting attention always requests the long-term type.
			_sendbuf.setbyte(LONG_ATTENTION); // 关注类型
			break;
		case SUB_CANCEL_ATTENTION:
			_sendbuf.setint(m_coGroupId); // 企业群id
			break;
		}
		return true;
	}

	/**
	 * 处理服务器返回的数据
	 * */
	@Override
	public void onRespond(ReadBuffer _readbuf) {
		int subId = _readbuf.getbyte();
		switch (subId) {
		case SUB_SET_ATTENTION:
			int gid = _readbuf.getint();
			// Fields that are not used are still read, so the position stays aligned for the
			// fields that follow.
			_readbuf.getint(); // coGroupAttentionId
			int serverFlag = _readbuf.getint();
			// Only a flag of 1 (TEMP_ATTENTION) is kept, and any other value becomes 2. For
			// example, a server flag of 0 is stored as 2.
			if (serverFlag != TEMP_ATTENTION) {
				serverFlag = LONG_ATTENTION;
			}
			_readbuf.getint(); // updateTime

			CCLog.d("收到0x503设为关注协议, gid: " + gid + "serverFlag: " + serverFlag);
			CoGroupInfoBG coGroupInfoBG = m_service.getCCObjectManager()
					.getCoGroupInfoBG();
			coGroupInfoBG.setCoGroupAttentionAndRefreshUI(gid, (byte)serverFlag);
			break;

		case SUB_CANCEL_ATTENTION:
			// This reuses the gid and coGroupInfoBG variables declared in the previous case, since
			// both cases share one switch scope.
			gid = _readbuf.getint();
			_readbuf.getint(); // updateTime

			CCLog.d("收到0x503取消关注协议, gid: " + gid);

			coGroupInfoBG = m_service.getCCObjectManager().getCoGroupInfoBG();
			coGroupInfoBG.cancelCoGroupAttentionAndRefreshUI(gid);
			break;
		}
	}

	private void setCoGroupId(int _gid) {
		m_coGroupId = _gid;
	}
}
