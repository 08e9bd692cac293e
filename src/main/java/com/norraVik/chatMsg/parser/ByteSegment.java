/*
 * Carries one segment of a chat message: a type tag, the raw payload bytes and a separate count in
 * a compact tagged byte form. mergeCount decodes both counts with parseCount, sums them and
 * re-encodes the total with encodeCount.
 */
package com.norraVik.chatMsg.parser;

public class ByteSegment {
	int type = 0;
	byte[] payload = null;
	private byte[] content = null;
	
	public int getType() {
		return this.type;
	}

	public void setType(int val) {
		this.type = val;
	}
	
	public byte[] getContent(){
		return this.content;
	}
	
	public void setContent(byte[] count){
		this.content = count;
	}
	
	/**
	 * Adds the count in c to this segment's count. For example, 200 plus 100 gives 300, which no
	 * longer fits the two-byte form and becomes {0x41, 0x01, 0x2C}. Nothing changes if either side
	 * is null or fails to parse.
	 */
	public void mergeCount(byte[] c){
		if(this.content == null || c == null){
			return;
		}
		int maxCount = parseCount(content);
		int cCount = parseCount(c);
		if(maxCount != -1 && cCount != -1){
			int sum = maxCount + cCount;
			content = encodeCount(sum);
		}
	}

	
	/**
	 * Only a two-byte form with low nibble 2 or a three-byte form with low nibble 1 is accepted;
	 * everything else yields -1.
	 */
	private static int parseCount(byte[] b) {
		if (b == null || b.length < 2) {
			return -1;
		}

		int count = -1;
		if (b.length == 2) {
			final int type = b[0] & 0x0F;
			if (type == 2) {
				count = b[1] & 0xFF;
			}
		} else if (b.length == 3) {
			final int type = b[0] & 0x0F;
			if (type == 1) {
				if ((b[0] & 0x40) == 0) {
					// 小端
					count = ((b[2] & 0xFF) << 8) + (b[1] & 0xFF);
				} else {
					// 大端
					count = ((b[1] & 0xFF) << 8) + (b[2] & 0xFF);
				}
			}
		}
		return count;
	}
	
	/**
	 * A count of -1 returns null. Above 255, 0x41 marks the three-byte form with its big-endian
	 * flag set, matching the high-then-low byte order written here.
	 */
	public static byte[] encodeCount(int dataCount) {
		byte[] bytes = null;

		if (dataCount == -1) {

		} else if (dataCount > 255) {
			bytes = new byte[3];
			bytes[0] = (byte) 0x41;
			bytes[1] = (byte) ((dataCount >> 8) & 0xFF);
			bytes[2] = (byte) (dataCount & 0xFF);
		} else {
			bytes = new byte[2];
			bytes[0] = (byte) 0x42;
			bytes[1] = (byte) dataCount;
		}

		return bytes;
	}

	public byte[] getPayload() {
		return this.payload;
	}

	public void setPayload(final byte[] payload) {
		this.payload = payload;
	}
	
	public int getPayloadLength() {
		return this.payload.length;
	}
	
}
