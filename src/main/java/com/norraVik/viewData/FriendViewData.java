/*
 * Row data adding a signature, a push flag and a family flag to CCViewData. Both constructors
 * start the signature as an empty string rather than null, and both flags as false.
 */
package com.norraVik.viewData;

public class FriendViewData extends CCViewData {

	private String m_signature; // 个人签名
	private boolean m_isPush; // 是否推送消息
	private boolean m_isFamily; // 是否已是家人

	public FriendViewData(int _id) {
		super(0, _id);
		this.m_signature = "";
		this.m_isPush = false;
		this.m_isFamily = false;
	}

	public FriendViewData(String _hashKey) {
		super(_hashKey);
		this.m_signature = "";
		this.m_isPush = false;
		this.m_isFamily = false;
	}

	public void setSignature(String _sig) {
		m_signature = _sig;
	}

	public String getSignature() {
		return m_signature;
	}

	public void setIsPush(boolean _flag) {
		this.m_isPush = _flag;
	}

	public boolean isPush() {
		return this.m_isPush;
	}

	public void setIsFamily(boolean _isFamily) {
		this.m_isFamily = _isFamily;
	}

	public boolean isFamily() {
		return this.m_isFamily;
	}
}
