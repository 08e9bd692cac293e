/*
 * Row data built on CCViewData, adding a message-hint flag that stays -1 until a caller sets it.
 */
package com.norraVik.viewData;

public class DisGroupViewData extends CCViewData {

	private int m_msgHintFlag; // 是否开启消息推送
	
	public DisGroupViewData(int _id) {
		super(2, _id);
		this.m_msgHintFlag = -1;
	}

	public int getMsgHintFlag() {
		return m_msgHintFlag;
	}

	public void setMsgHintFlag(int _msgHintFlag) {
		this.m_msgHintFlag = _msgHintFlag;
	}

}
