package com.norraVik.net;

class PackHead {
	public int m_pos = 0; // 指向body
	public int m_size = 0; // body大小
	public int m_cmd = 0;
	public int m_userid = 0;
	public byte[] m_severcode = null;
}
