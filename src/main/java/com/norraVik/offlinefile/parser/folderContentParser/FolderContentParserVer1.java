/*
 * Parses a binary folder-listing file into a list of FileItemHolder entries using a state machine
 * that can resume where it stopped. parseFile reads the file in chunks of up to 10240 bytes and
 * puts in front of each chunk whatever bytes the previous pass left unconsumed. parseBytes then
 * moves m_curState through the header ints, a first section of per-file records (name, ID, 8-byte
 * size, upload time) and a second section of UTF-8 paths, and stops when a field is not yet
 * complete. m_curState, the counters and m_listData persist between chunks, while m_curPos
 * restarts at 0 for each buffer, so a field split across chunks is reread from its start next
 * time. Success means STATE_END was reached.
 */
package com.norraVik.offlinefile.parser.folderContentParser;

import com.norraVik.misc.CCFileSizeParser;
import com.zallarix.pushservice.sdk.misc.CCLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 
 * 版本1
 *
 */
public class FolderContentParserVer1
{
	/**
	 * Each state names the field just finished, so the current value decides which field
	 * parseBytes reads next.
	 */
	private static final int STATE_START = 0;			//开始
	private static final int STATE_FIN_USELESSINT = 1;	//读完无效Int
	private static final int STATE_FIN_VER = 2;			//读完版本号
	private static final int STATE_FIN_SIZE_1 = 3;		//读完文件数量1
	private static final int STATE_FIN_NAME_1 = 4;		//读完文件名1
	private static final int STATE_FIN_ID = 5;			//读完文件ID
	private static final int STATE_FIN_LENGTH = 6;		//读完文件大小
	private static final int STATE_FIN_TIME = 7;		//读完上传时间
	private static final int STATE_FIN_SIZE_2 = 8;		//文件数量2
	private static final int STATE_FIN_NAME_2 = 9;		//文件名2
	private static final int STATE_END = 10;			//结束
	
	/**
	 * -1 means the value has not been read yet.
	 */
	private int m_uselessInt = -1;
	private int m_version = -1;
	private int m_fileSize1 = -1;						//文件数量1
	private int m_fileSize2 = -1;						//文件数量2
	/**
	 * 1-based index of the first-section record being filled; its entry is m_curFileSize1-1 in
	 * m_listData.
	 */
	private int m_curFileSize1 = -1;					//当前读到第几个文件_1
	/**
	 * 1-based index of the second-section name being read; 0 when that section is empty.
	 */
	private int m_curFileSize2 = -1;
	
	private LinkedList<FileItemHolder> m_listData = null;
	
	private BufferedInputStream m_in = null;	
	/**
	 * Read offset inside the buffer given to parseBytes; because each buffer starts at an unparsed
	 * field, it also equals the number of bytes consumed, which parseBytes returns.
	 */
	private int m_curPos = 0;
	private int m_curState = -1;
	
	public FolderContentParserVer1()
	{
		m_listData = new LinkedList<FileItemHolder>();
		m_curState = STATE_START;
	}
	

	public LinkedList<FileItemHolder> getListData()
	{
		return m_listData;
	}

	public boolean parseFile(String _filePath)
	{
		boolean result = false;
		do
		{
			try
			{
				// 直接从文件中读取字节
				File _file = new File(_filePath);
				CCLog.d("WPDownOpt, filePath=" +_filePath + " size=" +_file.length());
				m_in = new BufferedInputStream(new FileInputStream(_file));
				
				// Starts as an empty tail, so the first read supplies the whole buffer.
				byte[] _bufferData = new byte[0];
				while(true)
				{
					//读够一段数据
					_bufferData = getEnoughByteFromInputStream2(_bufferData);
					// Null comes from end of stream or a read error; any unparsed tail is dropped,
					// and success then depends only on whether STATE_END was already reached.
					if (_bufferData == null)
					{
						break;
					}
					
					int _offset = parseBytes(_bufferData, _bufferData.length);
					
					// Keeps only the incomplete trailing field; e.g. if parsing of a 10240-byte
					// buffer stopped at 10237, a 3-byte tail is placed before the next read.
					byte[] _tmpBytes = Arrays.copyOfRange(_bufferData,_offset, _bufferData.length);
					_bufferData = _tmpBytes;					
				}
				
				if (m_curState == this.STATE_END)
				{
					result = true;
				}
			}
			catch (Exception e)
			{
				// Any exception leaves result false; the finally block still closes the stream.
				CCLog.d("WPDownOpt, parseFile, error = " +e.getMessage());
				e.printStackTrace();
				break;
			}
			finally
			{
				if (m_in != null)
				{
					try
					{
						m_in.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}while(false);
		return result;
	}
	
	
	/*
	 * 读够10K byte才返回，读到结尾则返回已读数据（首次读取即结尾返回null），开头加上尾巴
	 */
	public byte[] getEnoughByteFromInputStream(byte[] _curData)
	{
		byte[] result = null;
		
		// The copied tail counts toward this target; a tail longer than 10240 bytes makes the
		// arraycopy throw, which the catch turns into a null return.
		final int NEED_LENGTH = 10240;
		boolean _firstRead = true;		
		byte[] _bytes = new byte[NEED_LENGTH];
		
		int _offset = 0;
		try
		{		
			//先加尾巴
			System.arraycopy(_curData, 0, _bytes, 0, _curData.length);
			_offset = _curData.length;
			
			//本次可读字节数
			byte[] _rec = new byte[1024]; 
			// Reads up to 1024 bytes at a time until at least NEED_LENGTH bytes are held.
			do
			{
				int _length = m_in.read(_rec);
				if (_length == -1)
				{
					CCLog.d("WPDownOpt, getBytes, read end, offset=" +_offset);
					if (_firstRead)
					{
						result = null;
					}
					else
					{
						result = Arrays.copyOfRange(_bytes, 0, _offset);
					}
					return result;
				}

				CCLog.d("WPDownOpt, getBytes, lineNum=" +_length);
				
				if (_firstRead)
				{
					_firstRead = false;
				}
				
				//空间不够则增加byte[]
				if (_offset + _length > _bytes.length)
				{
					// Grows to exactly the needed size, so after a normal loop exit the returned
					// array is completely filled: either exactly 10240 bytes or a grown length
					// equal to _offset.
					byte[] m_tmp = new byte[_offset + _length];
					System.arraycopy(_bytes, 0, m_tmp, 0, _offset);
					System.gc();
					
					_bytes = m_tmp;
					System.gc();
				}
				System.arraycopy(_rec, 0, _bytes, _offset, _length);
					
				_offset += _length;				
				
			}
			while (_offset < NEED_LENGTH);
			
			result = _bytes;
		}
		catch(Exception e)
		{
			CCLog.e("WPDownOpt, getBytes, error=" +e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	public byte[] getEnoughByteFromInputStream2(byte[] _curData)
	{
		// Does a single read of up to 10240 bytes placed right after a copy of the tail, with no
		// looping, so a short read yields a short buffer; end of stream or any exception returns
		// null even when the tail is not empty.
		byte[] result = null;
		try
		{	
			//尾巴+10K空间，如果本次读取大小不够则截取
			result = new byte[_curData.length + 10240];
			System.arraycopy(_curData, 0, result, 0, _curData.length);

			int _length = m_in.read(result, _curData.length, 10240);
			if (_length == -1)
			{
			
				result = null;
			}
			else
			{
				// Trims to the tail plus the bytes actually read; e.g. a 3-byte tail and a
				// 100-byte read give 103 bytes.
				if (_length != 10240)
				{
					//截取
					result = Arrays.copyOfRange(result, 0 ,_curData.length + _length);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = null;
			CCLog.e("WPDownOpt, getBytes, error = " +e.getMessage());
		}
		return result;
	}
	
	
	public int parseBytes(byte[] _data, int _length)
	{
		// Consumes complete fields from the start of _data. Each reader signals shortage with -100
		// or null and does not advance past the field; the case then ends the loop with the state
		// unchanged, so the same field is retried on the next buffer.
		m_curPos = 0;
		boolean _endLoop = false;
		while (_endLoop == false)
		{
			switch(m_curState)
			{
				case STATE_START:
				{
					// The first int is kept but not otherwise used.
					m_uselessInt = getReverseInt(_data, _length);
					if (m_uselessInt == -100)
					{
						_endLoop = true;
						break;
					}
					
					m_curState = STATE_FIN_USELESSINT;
				}
				break;
				case STATE_FIN_USELESSINT:
				{
					m_version = getReverseInt(_data, _length);
					if (m_version == -100)
					{
						_endLoop = true;
						break;
					}
					
					m_curState = STATE_FIN_VER;
				}
				break;
				case STATE_FIN_VER:
				{
					m_fileSize1 = getReverseInt(_data, _length);
					if (m_fileSize1 == -100)
					{
						_endLoop = true;
						break;
					}
					
					// With no first-section records, parsing goes straight to the second count.
					if (m_fileSize1 == 0)
					{
						m_curFileSize1 = 0;
						m_curState = STATE_FIN_TIME;
					}
					else
					{
						m_curFileSize1 = 1;
						m_curState = STATE_FIN_SIZE_1;
					}
					
				}
				break;	
				case STATE_FIN_SIZE_1:
				{	
					// Adds a placeholder only when this index has no entry yet, so retrying after
					// a split field reuses the entry instead of appending a duplicate.
					if (m_curFileSize1 > m_listData.size())
					{
						m_listData.add(new FileItemHolder("","", "", 0,0));
					}
					
					m_listData.get(m_curFileSize1-1).m_filePathFormat = getStringUnicode(_data, _length);
					if (m_listData.get(m_curFileSize1-1).m_filePathFormat == null)
					{
						_endLoop = true;
						break;
					}

					m_curState = STATE_FIN_NAME_1;
				}
				break;
				case STATE_FIN_NAME_1:
				{
					m_listData.get(m_curFileSize1-1).m_fileID = getStringII (_data, _length);
					if (m_listData.get(m_curFileSize1-1).m_fileID == null)
					{
						_endLoop = true;
						break;
					}
					
					m_curState = STATE_FIN_ID;
				}
				break;
				case STATE_FIN_ID:
				{
					// Eight raw bytes converted by CCFileSizeParser; getBytes consumes nothing
					// when fewer than 8 remain.
					byte[] _arr = getBytes(_data, _length, 8);
					if (_arr == null)
					{
						_endLoop = true;
						break;
					}
					else
					{
						m_listData.get(m_curFileSize1-1).m_fileSize = CCFileSizeParser.parseBytesSizeToLong(_arr);
					}
					
					m_curState = STATE_FIN_LENGTH;
				}
				break;
				case STATE_FIN_LENGTH:
				{
					m_listData.get(m_curFileSize1-1).m_uploadTime = getReverseInt(_data, _length);
					if (m_listData.get(m_curFileSize1-1).m_uploadTime == -100)
					{
						_endLoop = true;
						break;
					}
					
					// With a count of 2, finishing index 2 moves on to the second section;
					// finishing index 1 advances the index and the next record's name is read.
					if (m_curFileSize1 >= m_fileSize1)
					{
						m_curState = STATE_FIN_TIME;
					}
					else
					{
						m_curFileSize1++;
						m_curState = STATE_FIN_SIZE_1;
						break;
					}
				
				}
				break;
				case STATE_FIN_TIME:
				{	
					m_fileSize2 = getReverseInt(_data, _length);
					if (m_fileSize2 == -100)
					{
						_endLoop = true;
						break;
					}
					
					// A zero second count goes directly to the final state.
					if (m_fileSize2 == 0)
					{
						m_curFileSize2 = 0;						
						m_curState = this.STATE_FIN_NAME_2;
					}
					else
					{
						m_curFileSize2 = 1;
						m_curState = STATE_FIN_SIZE_2;
					}
					
				}
				break;				
				case STATE_FIN_SIZE_2:
				{
					String _name = getStringIIUTF8(_data, _length);
					if (_name == null)
					{
						_endLoop = true;
						break;
					}
					else
					{
						// The name at index k fills entry k-1; names beyond the number of
						// first-section entries are read and discarded.
						if (m_curFileSize2 <= m_listData.size())
						{
							m_listData.get(m_curFileSize2-1).m_filePath = _name;					
						}
						if (m_curFileSize2 >= m_fileSize2)
						{
							m_curState = this.STATE_FIN_NAME_2;
						}
						else
						{
							m_curFileSize2++;
							// The state stays STATE_FIN_SIZE_2, so the next iteration reads the
							// next name.
							break;
						}
					}
				}
				break;
				case STATE_FIN_NAME_2:
				{
					m_curState = STATE_END;
					
				}
				break;				
				case STATE_END: //结束状态
				{
					_endLoop = true;
				}
				break;
			}
		}
		
		return m_curPos;
	}
	
	//是否足够读
	private boolean isEnoughBytes(int _length, int _neededNum)
	{
		// True when _neededNum bytes remain from m_curPos within the first _length bytes.
		return m_curPos + _neededNum <= _length;
	}

	//读个反向Int
	private int getReverseInt(byte[] _data, int _length)
	{
		int result = 0;
		do
		{
			//数量不够则返回结果
			if (isEnoughBytes(_length, 4) == false)
			{
				result = -100;
				break;
			}
			
			byte[] _tmp = Arrays.copyOfRange(_data, m_curPos, m_curPos+4);
			
			// Assembles the low byte first; e.g. bytes 0x10 0x27 0x00 0x00 give 10000. On shortage
			// it returns -100 without moving m_curPos.
			int _value = _tmp[0]&0xFF;
		    _value |= ((_tmp[1] << 8) & 0xFF00);
		    _value |= ((_tmp[2] << 16) & 0xFF0000);
		    _value |= ((_tmp[3] << 24) & 0xFF000000);

		    result = _value;
		    
		    m_curPos = m_curPos +4;
		}
		while(false);

		return result;
	}

	//读个Short
	private int getLowhalfIntII(byte[] _data, int _length)
	{
		// Unsigned little-endian 16-bit value in the range 0..65535; e.g. 0x05 0x00 gives 5.
		int result = 0;
		do
		{
			//数量不够则返回结果
			if (isEnoughBytes(_length, 2) == false)
			{
				result = -100;
				break;
			}
			
			int _num = 0;
			_num = _num | (_data[m_curPos] & 0xff);
       	    _num = _num | ((_data[m_curPos + 1] & 0xff)<<8);
 
       	    result = _num;
       	    m_curPos += 2;
			
		}
		while(false);

		return result;
	}
	
	//读取长度，然后跳过	
	private boolean jumpStringUnicode(byte[] _data, int _length)
	{
		// Skips a length-prefixed field of 16-bit units without decoding it, and moves back over
		// the 2-byte prefix when the body is incomplete.
		boolean result = false;
		do
		{
			//读长度		
			int _num = getLowhalfIntII(_data, _length);
			if (_num == -100)
			{
				break;
			}
			
			// The prefix counts 16-bit units; e.g. 3 means 6 bytes.
			_num *= 2; //UNICODE编码两个字节
			
			//数量不够则退回读取，等待后面在读
			if (isEnoughBytes(_length, _num) == false)
			{
				m_curPos -= 2;
				break;
			}
			
			m_curPos += _num;
			
			result = true;
		}
		while(false);

		return result;
	}
	
	
	//读UNICODE字符串
	private String getStringUnicode(byte[] _data, int _length)
	{
		String result = null;
		do
		{
			//读长度
			
			int _num = getLowhalfIntII(_data, _length);
			if (_num == -100)
			{
				break;
			}
			
			_num *= 2; //UNICODE编码两个字节
			
			// An empty string consumes only the 2-byte prefix.
			if (_num == 0)
			{
				result = "";
				break;
			}
			
			//数量不够则退回读取，等待后面在读
			if (isEnoughBytes(_length, _num) == false)
			{
				// Moves back over the prefix so the whole field, prefix included, is reread once
				// more data arrives.
				m_curPos -= 2;
				break;
			}
			
			byte[] _tmp = Arrays.copyOfRange(_data, m_curPos, m_curPos+_num);
			m_curPos = m_curPos + _num;
			
			try
			{			
				// Swaps each byte pair, which reverses the byte order of every 16-bit unit before
				// decoding with the charset name "unicode".
				for (int _i=0; _i<_tmp.length; _i+=2)
				{					
					byte _b = _tmp[_i];
					_tmp[_i] = _tmp[_i+1];
					_tmp[_i+1] = _b;
				}
				
				result = new String(_tmp, "unicode");
				
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				result = "";
				break;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				result = "";
				break;
			}
			// CRLF becomes two spaces and NUL characters become single spaces.
			result = result.replaceAll("\r\n", "  ");
			result = result.replaceAll("\0", " ");
		}
		while(false);

		return result;
	}
	
	
	//读个长度，然后读字符串 GBK
	private String getStringII(byte[] _data, int _length)
	{
		// Here the prefix counts bytes, not characters, and the body is decoded as GBK.
		String result = null;
		do
		{
			//读长度		
			int _num = getLowhalfIntII(_data, _length);
			if (_num == -100)
			{
				break;
			}
			
			if (_num == 0)
			{
				result = "";
				break;
			}
			
			//数量不够则退回读取，等待后面在读
			if (isEnoughBytes(_length, _num) == false)
			{
				m_curPos -= 2;
				break;
			}
			
			byte[] _tmp = Arrays.copyOfRange(_data, m_curPos, m_curPos+_num);
			m_curPos = m_curPos + _num;
			
			try
			{
				result = new String(_tmp, "GBK");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				result = "";
				break;
			}
			
			// Strips trailing CRLF pairs repeatedly; unlike the other two string readers, line
			// breaks inside the text are kept.
			while(result.endsWith("\r\n"))
			{
				result = result.substring(0, result.length()-2);
			}
		}
		while(false);

		return result;
	}
	
	
	private byte[] getBytes(byte[] _data, int _length, int _numBytes)
	{
		// There is no prefix here, so a shortage needs no rewinding.
		byte[] result = null;
		do
		{
			//数量不够则退回读取，等待后面在读
			if (isEnoughBytes(_length, _numBytes) == false)
			{				
				break;
			}
			
			result = Arrays.copyOfRange(_data, m_curPos, m_curPos+_numBytes);
			m_curPos = m_curPos + _numBytes;
		}
		while(false);
		return result;
	}
	
	private String getStringIIUTF8(byte[] _data, int _length)
	{
		// Uses the same byte-count framing as getStringII, decodes as UTF-8 and replaces CRLF and
		// NUL as getStringUnicode does.
		String result = null;
		do
		{
			//读长度		
			int _num = getLowhalfIntII(_data, _length);
			if (_num == -100)
			{
				break;
			}
			
			if (_num == 0)
			{
				result = "";
				break;
			}
			
			//数量不够则退回读取，等待后面在读
			if (isEnoughBytes(_length, _num) == false)
			{
				m_curPos -= 2;
				break;
			}
			
			byte[] _tmp = Arrays.copyOfRange(_data, m_curPos, m_curPos+_num);
			m_curPos = m_curPos + _num;
			
			try
			{
				result = new String(_tmp, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				result = "";
				break;
			}
			result = result.replaceAll("\r\n", "  ");
			result = result.replaceAll("\0", " ");
		}
		while(false);
		return result;
	}
	
}
