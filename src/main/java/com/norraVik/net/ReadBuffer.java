/*
 * Holds a byte stream and decodes values from it. Bytes arrive in two ways: socket reads appended
 * through readFrom, which grows the array as needed, or a caller's array adopted through setData
 * or setDataWithLength. Reads go through a ByteBuffer that wraps the same array, and each read
 * copies that buffer's position into position. length marks how many bytes are valid. Numbers are
 * big-endian unless the method name ends in LE, and strings carry a 2-byte length prefix. The
 * optional CCJNI decrypts a range in place and holds the status index.
 */
package com.norraVik.net;

import com.norraVik.core.CoService;
import com.norraVik.jni.CCJNI;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.PairCode;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.RecentListBgManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ReadBuffer
{
	private byte[] buffer;
	private byte[] tempBuffer;

	private byte[] chunkBuffer;
	private int chunkSize = 8192;

	/**
	 * byteBuffer must wrap the current buffer array. Every method that replaces the array re-wraps
	 * it and restores the position.
	 */
	private ByteBuffer byteBuffer;
	private int capacity = 8192;

	private int position = 0;
	private int length = 0;

	private CCJNI jni = null;

	public int getStatus()
	{
		return jni.getIndex();
	}

	private void expandBuffer()
	{
		// Doubles the capacity but never goes below chunkSize. From 8192 it becomes 16384; after
		// setData with a 100-byte array it becomes 8192. The copy covers the old capacity, and the
		// read position is reapplied so that decoding resumes where it stopped.
		byte[] newBuffer = new byte[Math.max(capacity * 2, chunkSize)];
		System.arraycopy(buffer, 0, newBuffer, 0, capacity);
		capacity = newBuffer.length;

		buffer = newBuffer;
		byteBuffer = ByteBuffer.wrap(buffer);
		((Buffer) byteBuffer).position(position);
	}

	public ReadBuffer(CCJNI jni)
	{
		tempBuffer = new byte[1024];
		chunkBuffer = new byte[chunkSize];
		buffer = new byte[capacity];
		byteBuffer = ByteBuffer.wrap(buffer);

		this.jni = jni;
		if (this.jni != null) this.jni.setIndex(0);
	}

	public void setData(byte[] data)
	{
		// Adopts the caller's array itself, so the caller's later changes to it show up in reads.
		capacity = data.length;
		buffer = data;
		byteBuffer = ByteBuffer.wrap(buffer);
		((Buffer) byteBuffer).position(0);
		position = 0;
		length = data.length;
	}

	public void setDataWithLength(byte[] data, int len)
	{
		capacity = data.length;
		buffer = data;
		byteBuffer = ByteBuffer.wrap(buffer);
		((Buffer) byteBuffer).position(0);
		position = 0;

		// len may be smaller than data.length, for example a 40-byte datagram received into a
		// larger array. Only the first len bytes count as data.
		this.length = len;
	}

	public void processFrom(int position)
	{
		// Needs a ReadBuffer built with a non-null CCJNI. Decrypts in place from the given offset
		// to length.
		jni.decryptRange(buffer, position, length - position);
	}

	// reset把字节流清空，待放入新的流
	public void reset(boolean isReadNet)
	{
		((Buffer) byteBuffer).position(0);
		// Keeps the array and capacity. Only the read and fill counters go back to zero.
		position = 0;
		length = 0;

		Logger2.info("protocolInfo", "ReadBuffer(clear)," + "net: " + isReadNet);
	}

	public void moveDataToStart(int position)
	{
		Logger2.warn("protocolInfo", "ReadBuffer(moveDataToStart) : " + position + " , " + capacity + " , " + this.position + " , " + length + " , "
		             + chunkBuffer.length + " , " + buffer.length + " , " + tempBuffer.length);

		// Keeps the bytes from the given offset onward. With length 100 and offset 40, 60 bytes
		// are copied to index 0 and length becomes 60. The read position ends at 60, just after
		// the moved bytes. tempBuffer grows to fit when needed.
		int n = length - position;
		length = n;
		if (tempBuffer.length < n) tempBuffer = new byte[n];

		System.arraycopy(buffer, position, tempBuffer, 0, n);
		((Buffer) byteBuffer).position(0);
		byteBuffer.put(tempBuffer, 0, n);
		this.position = byteBuffer.position();
	}

	public void setPosition(int n)
	{
		// The limit is the array's capacity, not length. A larger n is ignored and the position is
		// left unchanged.
		if (n <= byteBuffer.limit())
		{
			position = n;
			((Buffer) byteBuffer).position(position);
		}
	}

	public int getPosition()
	{
		return this.position;
	}

	public int getLength()
	{
		return this.length;
	}

	public int readFrom(InputStream s) throws IOException
	{
		// Reads at most chunkSize bytes per call. On end of stream (-1) it only logs, leaves the
		// buffer untouched and returns -1 so the caller can react.
		int n = s.read(chunkBuffer);
		if (n == -1)
		{
			Logger2.error("protocolInfo",
			              "ReadBuffer(readBytes) : " + capacity + " , " + position + " , " + length + " , " + chunkBuffer.length + " , " + buffer.length);

		} else
		{
			// Bytes are appended after length, not at the read position. The array doubles until
			// the new chunk fits.
			while (capacity - length < n)
			{
				expandBuffer();
			}

			System.arraycopy(chunkBuffer, 0, buffer, length, n);

			length += n;
		}

		return n;
	}

	public byte readByte()
	{
		byte b = byteBuffer.get();
		position = byteBuffer.position();
		return b;
	}

	public int readUnsignedByte()
	{
		// The mask gives a value in 0..255, for example byte 0xFF gives 255 instead of -1.
		int n = byteBuffer.get() & 0x00ff;
		position = byteBuffer.position();
		return n;
	}

	public byte[] readBytes(int size)
	{
		byte[] b = new byte[size];
		byteBuffer.get(b, 0, size);
		position = byteBuffer.position();
		return b;
	}

	public int readInt()
	{
		int n = byteBuffer.getInt();
		position = byteBuffer.position();
		return n;
	}

	public int readIntLE()
	{
		byte[] raw = readBytes(4);

		// Little-endian assembly: bytes 01 02 03 04 give 0x04030201.
		int value = 0;
		value += (raw[0] & 0x00FF) << 0;
		value += (raw[1] & 0x00FF) << 8;
		value += (raw[2] & 0x00FF) << 16;
		value += (raw[3] & 0x00FF) << 24;

		return value;
	}

	public int readShort()
	{
		// Java evaluates the operands left to right, so the first byte read is the high byte: 0x01
		// 0x02 gives 258. The result is in 0..65535.
		int n = ((byteBuffer.get() & 0x00ff) << 8) + (byteBuffer.get() & 0x00ff);
		position = byteBuffer.position();
		return n;
	}

	public int readShortLE()
	{
		int n = (byteBuffer.get() & 0x00ff) + ((byteBuffer.get() & 0x00ff) << 8);
		position = byteBuffer.position();
		return n;
	}

	public String readGbkString()
	{
		return readGbkStringWithWidth(true);
	}

	public String readGbkStringWithWidth(boolean isBigEndian)
	{
		// The prefix counts bytes, not characters.
		int len = isBigEndian ? readShort() : readShortLE();
		String result = null;

		if (len == 0)
		{
			result = "";
		} else
		{
			byte[] bb = new byte[len];
			byteBuffer.get(bb, 0, len);
			try
			{
				result = new String(bb, "GBK");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return "string GBK error";
			}
			position = byteBuffer.position();

			// Removes every trailing CRLF pair, for example "a\r\n\r\n" becomes "a".
			while (result.endsWith("\r\n"))
			{
				result = result.substring(0, result.length() - 2);
			}
		}
		return result;
	}

	public String readUtf8String()
	{
		return readUtf8StringWithWidth(true);
	}

	public String readUtf8StringWithWidth(boolean isBigEndian)
	{
		int len = isBigEndian ? readShort() : readShortLE();
		String result = null;

		if (len == 0)
		{
			result = "";
		} else
		{
			byte bb[] = new byte[len];
			byteBuffer.get(bb, 0, len);
			try
			{
				result = new String(bb, "UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return "string UTF8 error";
			}
			position = byteBuffer.position();
			// Also strips trailing NUL characters. For an empty string the loop does nothing.
			while (result.endsWith("\r\n"))
				result = result.substring(0, result.length() - 2);
		}
		while (result.endsWith("\0"))
			result = result.substring(0, result.length() - 1);

		return result;
	}

	public String readUtf8Chars()
	{
		// The prefix counts UTF-16 code units, so twice that many bytes are read: a prefix of 3
		// reads 6 bytes.
		int len = readShortLE();
		String result = null;

		if (len == 0)
		{
			result = "";
		} else
		{
			byte[] bb = new byte[len * 2];
			byteBuffer.get(bb, 0, len * 2);
			try
			{
				result = new String(bb, "UTF-16LE");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return "string utf8 error";
			}
			position = byteBuffer.position();

			// Each CRLF becomes two spaces and each NUL becomes one space, so the string keeps its
			// length.
			result = result.replaceAll("\r\n", "  ");
			result = result.replaceAll("\0", " ");
		}

		return result;
	}

	public String readUtf16LeString()
	{
		int len = readShortLE();
		String result = null;

		if (len == 0)
		{
			result = "";
		} else
		{
			byte[] bb = new byte[len * 2];
			byteBuffer.get(bb, 0, len * 2);
			try
			{
				result = new String(bb, "UTF-16LE");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return "string UTF16LE error";
			}
			position = byteBuffer.position();

			result = result.replaceAll("\r\n", "  ");
			result = result.replaceAll("\0", " ");
		}

		return result;
	}

	/* 解析最近联系人 */
	public HashList<String, PairCode> readRecentContacts(CoService service, boolean isHistoricalContacts)
	{
		// Record layout: a count byte, then for each record a type byte, a big-endian int id, the
		// optional draft fields, and a big-endian int time.
		HashList<String, PairCode> recently = new HashList<String, PairCode>();
		int count = this.readUnsignedByte();

		CCObjectManager objMgr = service.getObjectManager();
		RecentListBgManager recentMgr = objMgr.getAccountBG();
		Logger2.verbose("ReadBuffer, getRecentlyData, analyze recently contacts, count=" + count);

		for (int i = 0; i < count; ++i)
		{
			byte type = this.readByte();
			int id = this.readInt();
			String key = BaseChatObject.makeHashKey(type, id);

			if (isHistoricalContacts == true)
			{
				// 草稿
				String draftStr = this.readUtf8String();
				// The draft string is always read, so the stream stays aligned even when the draft
				// is not applied to an object.
				if (type != 4 && ValueUtil.contains(id, 0, 694038984, 5) == false)
				{
					objMgr.getObjectByType(type, id).setDraftText(draftStr);
				}

				if (type == 0)
				{
					// For type 0 a second string follows, and it is stored through setDraftText on
					// the user.
					String name = this.readUtf8String();
					objMgr.getUser(id).setDraftText(name);
				}
			}
			int time = this.readInt(); // 该记录的时间, 作为索引值
			Logger2.info("  " + i + ": " + key + ", time=" + time + ", timeStr=" + TimeUtil.formatTime(time, "yyyy-MM-dd,HH:mm:ss"));

			PairCode recentlyInfo = recentMgr.getOrCreateItem(key);
			// The record's time becomes the item's index value.
			recentlyInfo.setIndex(time);
			recently.append(key, recentlyInfo);
		}

		return recently;
	}

	public byte[] readBytesWithLength()
	{
		// The prefix is an unsigned big-endian short, so at most 65535 bytes are read.
		int len = readShort();
		return readBytes(len);
	}
}
