/*
 * Pairs a command number with the raw bytes belonging to it.
 */
package com.norraVik.net;

class PackProtocol {
	public int m_cmd = 0;
	public byte[] m_byte = null;
}
