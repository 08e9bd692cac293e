/*
 * Runs one HTTP exchange per instance over a single static, lazily built HttpClient with a
 * thread-safe connection manager. The constructor sets the URL, the read buffer and the shared
 * timeouts. AndroidHttpOpenGet or AndroidHttpPost then opens the response stream into m_reader and
 * records its length. retuenResponse reads that stream as text, or returnFile writes it to a file,
 * and AndroidHttpClose closes it. The read methods need a prior successful open; otherwise they
 * return null or false.
 */
package com.norraVik.net;

import android.annotation.SuppressLint;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.MapFile;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

class CCHttpOperate
{
	/**
	 * Registered for http on port 80 and https on port 443, then reused by every instance.
	 */
	private  static HttpClient s_httpClient = null;
	
	private String m_URL = "";
	private int m_timeout = 0;
	/**
	 * -1 stands for a closed or unknown length; getContentLength also reports -1 when the server
	 * gives no length.
	 */
	private int m_contentLen = -1;
	/**
	 * Its size, set by the constructor, bounds how many bytes each read in retuenResponse and
	 * returnFile takes.
	 */
	private byte[] m_rec = null;
	private BufferedInputStream m_reader = null;
	
	public CCHttpOperate(String _URL,int _bufferszie,int _timeout, boolean _isSpecial)
	{
		m_URL = _URL;
		
		if(_isSpecial)
		{
			m_URL = m_URL + "?uid=&sKey=";
		}
		
		m_timeout = _timeout;
		m_rec = new byte[_bufferszie];
		
		// Only the first instance builds the client; later instances reuse it.
		if(s_httpClient == null) {
			BasicHttpParams params = new BasicHttpParams();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(
					new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params,schemeRegistry);
			// 初始化HttpClient对象
			s_httpClient = new DefaultHttpClient(cm, params);
		}
		
		// The timeouts go on the shared client's parameters, so the most recently built instance
		// sets them for all requests.
		Integer _timeOut = new Integer(m_timeout);
		s_httpClient.getParams().setParameter("http.connection.timeout", _timeOut);
		s_httpClient.getParams().setParameter("http.socket.timeout", _timeOut);
	}
	
	@SuppressLint("UseValueOf") 
	public boolean AndroidHttpOpenGet(int _offset)
	{
		boolean result = false;
		if(m_URL.length() != 0)
		{
			CCLog.d("http get url "+m_URL);
			try
			{
				HttpGet _httpGet = new HttpGet(m_URL);
				// An open-ended range asks the server to resume, e.g. offset 1000 sends
				// "bytes=1000-"; offset 0 fetches the whole body.
				if(_offset != 0)
				{
					_httpGet.setHeader("Range", "bytes="+_offset+"-");
				}
				
				HttpResponse _response = s_httpClient.execute(_httpGet);
				HttpEntity _httpEntity = _response.getEntity();
				if(_httpEntity != null)
				{
					// For a ranged reply this is the remaining byte count, which returnFile adds
					// to the offset.
					m_contentLen= (int) _httpEntity.getContentLength();
					m_reader = new BufferedInputStream(_httpEntity.getContent());
				}
				
				
				int _status = _response.getStatusLine().getStatusCode();
				// Any 2xx counts, including 206 for a ranged reply; any other status closes the
				// stream and returns false.
				if(_status >= 200 && _status < 300)
				{
					result = true;
				}else
				{
					AndroidHttpClose();
				}
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				CCLog.e("IllegalArgumentException in AndroidHttpOpenGet");
			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
				CCLog.e("ClientProtocolException in AndroidHttpOpenGet");
			} catch (IOException e)
			{
				e.printStackTrace();
				CCLog.e("IOException in AndroidHttpOpenGet");
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
				CCLog.e("IllegalStateException in AndroidHttpOpenGet");
			}
		}
		
		return result;
	}
	
	/**
	 * No status check is made here, so true means a response arrived, whatever its status code.
	 */
	boolean AndroidHttpPost(byte[] _postBuffer, String _contentType)
	{
		boolean result = false;
		if(m_URL != null && m_URL.length() != 0)
		{
			CCLog.d("http get post "+m_URL);
			try
			{
				HttpPost _httpPost = new HttpPost(m_URL); 	
				ByteArrayEntity _entity = new ByteArrayEntity(_postBuffer);
				_httpPost.addHeader("Connection", "Keep-Alive");
				_httpPost.addHeader("Content-Type", _contentType);
				_httpPost.setEntity(_entity);
				
				HttpResponse _response = s_httpClient.execute(_httpPost);
				HttpEntity _httpEntity = _response.getEntity();
				if(_httpEntity != null)
				{
					m_contentLen = (int) _httpEntity.getContentLength();
					m_reader  = new BufferedInputStream(_httpEntity.getContent());
				}
				
				result = true;
			} catch (UnknownHostException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Resets the length to unknown and closes the stream; m_reader still refers to the closed
	 * stream afterwards.
	 */
	public void AndroidHttpClose()
	{
		m_contentLen = -1;
		try
		{
			if(m_reader !=null)
			{
				m_reader.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			CCLog.d("close http link error");
		}
	}
	
	
	/**
	 * Chunks are decoded with the platform default charset and joined. Reading stops at end of
	 * stream or at the terminator below. The result is null with no stream, on an I/O error, or
	 * when the first read already hits end of stream.
	 */
	public String retuenResponse()
	{
		String _response = null;
		if(m_reader == null)
		{
			CCLog.e("CCHttp, returnResponse, reader=null");
			return null;
		}
		
		int _retnum = 0;
		while (true)
		{
			int _ret;
			try
			{
				_ret = m_reader.read(m_rec);
				if(_ret == -1)
				{
					break;
				}
				
				_retnum += _ret;
				String _str = new String(m_rec,0,_ret);
				if(_response == null)
				{
					_response = _str;
				}else
				{
					_response += _str;
				}
				
				// 读到以\r\n\r\n结尾的数据时结束
				if(_ret >= 4 && m_rec[_ret - 1] == '\n' &&  m_rec[_ret - 2] == '\r'  &&  m_rec[_ret - 3] == '\n'  && m_rec[_ret - 4] == '\r')
				{
					// Only the latest chunk is checked, so a terminator split across two reads is
					// missed and reading goes on to end of stream.
					break;
				}
				
			} catch (IOException e)
			{
				e.printStackTrace();
				CCLog.d("RetuenResponse\u5931\u8d25");
				return null;
			}
		}
		
		CCLog.i("CCHttp, return response = "+_response);
		return _response;
	}
	
	
	/**
	 * Bytes are written at absolute file positions from _offset, so a ranged GET resumes into the
	 * existing partial file.
	 */
	public boolean returnFile(final String _pathAndFileName, int _offset, MapFile _tmpFile, OnHttpProcess _onProcess)
	{
		boolean result = false;
		if(m_reader != null)
		{
			boolean _iscancel = false;
			
			RandomAccessFile _file = null;
			try
			{
				_file = new RandomAccessFile(_pathAndFileName, "rw");
			} catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
				return result;
			}
			try
			{
				// E.g. offset 1000 and length 4000 give 5000. With an unknown length of -1, the
				// total is offset-1, the loop never runs, and the result is false.
				int _total = _offset + m_contentLen;
				while(_offset < _total)
				{
					int ret =  m_reader.read(m_rec);
					if(ret == -1)
					{
						break;
					}
					
					_file.seek(_offset);
					_file.write(m_rec, 0, ret);
					
					_offset += ret;
					if(_tmpFile!= null)
					{
						// Saving the offset after each chunk lets an interrupted download restart
						// from the last written byte.
						_tmpFile.insertValueAndSave("offset", String.valueOf(_offset));
					}
					
					// A false return from onProcess cancels; bytes already written stay in the
					// file.
					if(_onProcess!=null && !_onProcess.onProcess(_offset, _total))
					{
						_iscancel = true;
						CCLog.d("\u53d6\u6d88Http\u4e0b\u8f7d");
						break;
					}
				}

				_file.close();
				// An early end of stream leaves _offset short of _total, so this also returns
				// false.
				if(_offset == _total && !_iscancel)
				{
					result = true;
				}else
				{
					CCLog.d("\u4e0b\u8f7dHttp\u5931\u8d25");
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				CCLog.d("\u4e0b\u8f7dHttp\u5931\u8d25");
				try
				{
					_file.close();
				} catch (IOException e2)
				{
					e2.printStackTrace();
				}
			}
		}
		
		return result;
	}
	

}
