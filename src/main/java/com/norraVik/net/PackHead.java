/*
 * Header fields of one packet, with start marking its buffer position.
 */
package com.norraVik.net;

class PackHead {
	public int start = 0; // 指向包头
	public int length = 0; // 包总长度(含包头)
	public int cmd = 0;
	public int seqNo = 0;
	public int param = 0;
	public byte flag = 0;
}
