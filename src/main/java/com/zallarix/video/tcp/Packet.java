/*
 * Builds and parses the 14-byte header used on the TCP link, and makes the outgoing request
 * packets. The int constructor writes session, length and reserved as 4-byte fields through
 * ByteUtils and leaves offset at 13. Each build method then puts a command byte at index 14 and
 * its int arguments after it, and copies the filled prefix of the 1024-byte scratch buffer out.
 * The byte[] constructor reads the same fields back and also ends with offset 13, which the
 * receiver uses to find the command byte at offset+1.
 */
package com.zallarix.video.tcp;

import com.zallarix.video.util.ByteUtils;

/**
 * 通讯数据包
 */
public class Packet {
	/**session**/
	private int sessionId = 0;
	/**长度**/
	private int length = 5;
	/**保留字**/
	private int reserved = 0;
	
	private byte flagA = 0x00;
	private byte flagB = 0x00;
	private int version = 1;
	
	public int offset = 0;
	public byte[] buffer=null;
	
	/**
	 * length is the body size after the 14-byte header: one command byte plus 4 bytes per int
	 * argument, so 5 for one int and 9 for two.
	 */
	public Packet(int length){
		this.buffer = new byte[1024];
		this.length = length;
		// offset is passed as the start and then advanced by 4 before the call runs, so the three
		// fields land at 0, 4 and 8.
		writeInt(this.sessionId, buffer, offset, offset+=4);//session
		writeInt(this.length, buffer, offset, offset+=4);//length
		writeInt(this.reserved, buffer, offset, offset+=4);//reserved
		// Both flag writes target index 12, so it ends up holding flagB, and the post-increment
		// leaves offset at 13.
		buffer[offset] = this.flagA; 
		buffer[offset++] = this.flagB;
		
	}
	
	/**
	 * Needs at least 14 bytes, which the caller checks before parsing.
	 */
	public Packet(byte[] data){
		sessionId = readInt(data, offset, offset+=4);
		length = readInt(data, offset, offset+=4);
		reserved = readInt(data, offset, offset+=4);
		flagA = data[offset];
		flagB = data[++offset];
	}
	
	public int getLength(){
		return this.length;
	}
	
	/**
	 * end is the offset after the write, so end-pos is the byte count handed to ByteUtils.
	 */
	private static void writeInt(int value,byte[] buffer,int pos,int end){
		ByteUtils.writeLittleEndian(value, buffer, pos, end-pos);
	}
	
	private static int readInt(byte[] buffer,int pos,int end){
		return ByteUtils.readLittleEndian(buffer, pos, end-pos);
	}
	
	
	/**
	 * 登录
	 */
	public static byte[] buildLogin(int userId){
		// Index 13 is written and offset moves to 14. Index 14 stays zero from array creation,
		// which makes it command 0. userId goes to 15..18, so the copy is 19 bytes.
		Packet req = new Packet(5);
		req.buffer[req.offset++] = 0;
		writeInt(userId,req.buffer,++req.offset,req.offset+=4);
		byte[] data = new byte[req.offset];
		System.arraycopy(req.buffer, 0, data, 0, req.offset);
		return data;
	}
	
	/**
	 * 点播
	 */
	public static byte[] buildPlay(int watchId,int videoId){
		Packet req = new Packet(9);
		// ++offset puts command 4 at index 14. watchId fills 15..18 and videoId fills 19..22,
		// giving a 23-byte packet.
		req.buffer[++req.offset] = 4;
		writeInt(watchId,req.buffer,++req.offset,req.offset+=4);
		writeInt(videoId,req.buffer,req.offset,req.offset+=4);
		byte[] data = new byte[req.offset];
		System.arraycopy(req.buffer, 0, data, 0, req.offset);
		return data;
	}
	
	/**
	 * 停止点播
	 */
	public static byte[] buildStop(int watchId,int videoId){
		Packet req = new Packet(9);
		// Same layout as buildPlay, with command 5.
		req.buffer[++req.offset] = 5;
		writeInt(watchId,req.buffer,++req.offset,req.offset+=4);
		writeInt(videoId,req.buffer,req.offset,req.offset+=4);
		byte[] data = new byte[req.offset];
		System.arraycopy(req.buffer, 0, data, 0, req.offset);
		return data;
	}
	
	/**
	 * 登出
	 */
	public static byte[] buildLogout(int userId){
		Packet req = new Packet(5);
		// Same layout as login, but command 1 is written at index 14.
		req.buffer[++req.offset] = 1;
		writeInt(userId,req.buffer,++req.offset,req.offset+=4);
		byte[] data = new byte[req.offset];
		System.arraycopy(req.buffer, 0, data, 0, req.offset);
		return data;
	}
	
	/**
	 *心跳包
	 */
	public static byte[] buildHeartbeat(int userId){
		Packet req = new Packet(5);
		// Same layout as login, with command 2.
		req.buffer[++req.offset] = 2;
		writeInt(userId,req.buffer,++req.offset,req.offset+=4);
		byte[] data = new byte[req.offset];
		System.arraycopy(req.buffer, 0, data, 0, req.offset);
		return data;
	}
	
	
	
	
}
