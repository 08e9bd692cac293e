/*
 * Sends HTTP commands to a server entry URL and reads their bodies as JSON, as a raw byte buffer,
 * or into a temp file. A command fixes its page with setPage, then packs a query with
 * startPackParam, setParam calls and endPackParam. baseSendCmd (GET) or baseUpload (POST) runs the
 * request on one static HttpClient shared by all instances and leaves the body stream in m_reader.
 * One of the three baseResponse methods then drains that stream. NETWORK_ENTRY is also static, so
 * every instance builds its URL from the same base.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.norraVik.jni.CCJNI;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;
import com.norraVik.offlinefile.entity.FileUploadData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.json.JSONException;
import org.json.JSONObject;

public class WPBaseCMD2
{
	private static final int SLEEP = 500;
	/**
	 * Created on first use and shared by every command instance and thread; the
	 * ThreadSafeClientConnManager set up in initHttpClient lets concurrent requests use it.
	 */
	private static HttpClient httpClient = null;
	
	// 注意不要有空格
	protected static String NETWORK_ENTRY = "";
	/**
	 *  协助service进行业务处理。
	 */
	protected CoService m_service = null;
	/**
	 *  输入流，用于读取发送http命令是返回的结果。
	 */
	protected BufferedInputStream m_reader = null;
	/**
	 *  要访问的url
	 */
	protected String m_urlstr = null;
	/**
	 * 要访问的url入口
	 */
	protected String m_urlentry = "";
	/**
	 * 要访问的url的资源
	 */
	private String m_page = null;
	/**
	 * 设置的超时时间
	 */
	private int m_timeOut = 0;
	/**
	 * 命令返回的原始結果
	 */
	private byte[] m_rec = null;
	/**
	 * Holds the body read by baseResponse and baseResponse2. It is kept and reused between calls,
	 * and replaced with a larger array when a read would overflow it.
	 */
	public byte[] m_response = null;
	/**
	 * Current capacity of m_response; starts at 1024, only ever doubles, and is not reset between
	 * responses. m_rec keeps the 1024 length it got in the constructor.
	 */
	private int m_buffersize = 1024;
	
	protected boolean m_isJsonStream = false; //命令返回JSON格式的文本。
	
	// 命令返回的文本结果
	private String m_responsestr = null;
	
	public WPBaseCMD2(CoService service)
	{
		m_service = service;
		m_rec = new byte[m_buffersize];
		m_response = new byte[m_buffersize];
	}

	/**
	 * Registers plain http on port 80 and https on port 443 the first time only. Later calls just
	 * overwrite the connection and socket timeouts (milliseconds) on the shared client's params,
	 * so the last value set applies to every request made after it.
	 */
	private void initHttpClient(int _timeOut)
	{
		if (httpClient == null)
		{
			BasicHttpParams params = new BasicHttpParams();          
			SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));        
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();          
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));      
			
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);      
			
			httpClient = new DefaultHttpClient(cm, params); 
		}
		
		Integer timeOut = _timeOut;
		httpClient.getParams().setParameter("http.connection.timeout", timeOut);
		httpClient.getParams().setParameter("http.socket.timeout", timeOut);
	}

	/**
	 * Example: with NETWORK_ENTRY "E" and page "function.aspx", m_urlentry becomes
	 * "E/function.aspx?", to which startPackParam and setParam add the query.
	 */
	protected void setPage(String _page)
	{
		m_page = _page;
		m_urlentry = NETWORK_ENTRY + "/" + m_page + "?";
	}
	/**
	 * Null is stored unchanged rather than trimmed. Only this instance's m_urlentry is rebuilt;
	 * other instances keep the base they built in their own setPage.
	 */
	public void setNetworkEntry(String _url)
	{
		if (null != _url) {
			NETWORK_ENTRY = _url.trim();
		}
		else {
			NETWORK_ENTRY = _url;
		}
		
		setPage(m_page);
	}
	
	protected void startPackParam()
	{
		// Discards any earlier query so a new command is packed from the entry alone.
		m_urlstr = m_urlentry;
	}
	protected void setParam(String _key, String _value)
	{
		// Each value is URL-encoded with the platform default charset and followed by "&"; after
		// ("o","a b") the URL ends "?o=a+b&".
		m_urlstr += _key + "=" + URLEncoder.encode(_value) + "&";
	}
	protected void endPackParam()
	{
		// Removes only the single trailing "&" left by the last setParam; with no params the URL
		// keeps its "?".
		if (m_urlstr.endsWith("&"))
		{
			m_urlstr = m_urlstr.substring(0, m_urlstr.length() - 1);
		}
		
	}
	
	protected boolean baseSendCmd(int _timeout)
	{
		boolean bRet = false;
		// A null or empty URL sends nothing and returns false.
		if (m_urlstr != null && !m_urlstr.equals("")) {
			// 只记录入口地址，参数中含有用户key和密码
			CCLog.i("WPBaseCMD2, baseSendCmd, timeout="+_timeout+", url="+m_urlentry);
            
			initHttpClient(_timeout);
			m_timeOut = _timeout;
			
			try{
				HttpGet _httpGet = new HttpGet(m_urlstr);
				HttpResponse _response = httpClient.execute(_httpGet);
				// 判断http返回 code
				int _code = _response.getStatusLine().getStatusCode();
				
				// Only a 200 status counts as success. Other codes return false after the body is
				// consumed, which releases the pooled connection.
				if (_code != 200)
				{
					CCLog.d("WPBaseCMD2, baseSendCmd, code="+_code);
					if (_response.getEntity() != null)
					{
						_response.getEntity().consumeContent();
					}
				}
				else
				{
					HttpEntity _httpEntity = _response.getEntity();
					if (_httpEntity != null)
					{
						// The body is left open here for one of the baseResponse methods to drain.
						m_reader = new BufferedInputStream(_httpEntity.getContent());
						
						String _contentType = "";
						_contentType += String.valueOf(_httpEntity.getContentType() != null ? _httpEntity.getContentType().getValue() : "");
						// The JSON flag is keyed on a text/html content type. It keeps the value
						// set by the last 200 response with a body, since the other paths do not
						// reset it.
						m_isJsonStream = (_contentType!=null && _contentType.startsWith("text/html"));
						
						Header[] _headerArr = _response.getAllHeaders(); 
						if (_headerArr!=null && _headerArr.length!=0)
						{
							for (int i = 0; i < _headerArr.length; i++)
							{
								CCLog.d("WPBaseCMD2, baseSendCmd, header_"+i+": "+_headerArr[i].getName());
							}
						}
						else
						{
							CCLog.d("WPBaseCMD2, baseSendCmd, response, header size = 0");
						}
					}
					else
					{
						// A 200 with no body still returns true, and the response methods then
						// return null because m_reader is null.
						m_reader = null;
					}
					bRet = true;
				}
			}
			catch (Exception e)  
	        {  
	            e.printStackTrace();
	            CCLog.e("WPBaseCMD2, baseSendCmd, exception="+e.getMessage());
	        }
			
			return bRet;
		}
		return bRet;
	}
	
	public boolean isJsonTextResponse() {
		return m_isJsonStream;
	}

	// 将结果以jsonObject的方式返回
	protected JSONObject baseResponse()
	{
		JSONObject result = null;
		
		// Without a body stream there is nothing to parse, so null is returned without touching
		// m_response.
		if (m_reader == null)
		{
			result = null;
			return result;
		}
		int recpos = 0;
		Arrays.fill(m_response, (byte)0);
		while (true)
		{
			try
			{
				int ret = m_reader.read(m_rec);
				if (-1 == ret)
				{
					break;					
				}

				// One doubling always suffices: recpos never exceeds m_buffersize, and a read
				// returns at most 1024 bytes, which is no more than m_buffersize. E.g. at 1024
				// with recpos 1000 and ret 100, the buffer grows to 2048 and the old bytes are
				// copied over.
				if (m_buffersize < (ret + recpos))
				{
					m_buffersize <<= 1;
					if (m_buffersize >= 512*1024){
						System.gc();
					}
					
					byte[] m_tmp = new byte[m_buffersize];
					System.arraycopy(m_response, 0, m_tmp, 0, m_response.length);
					m_response = null;
					System.gc();
	    			m_response = m_tmp;
	    			System.gc();
				}
				
				System.arraycopy(m_rec, 0, m_response, recpos, ret);
				recpos += ret;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				close();
				result = null;
				return result;
			}
		}
		
		try{
			// Decoded with the platform default charset over only the recpos bytes received, so
			// the zero fill past them is left out.
			m_responsestr = new String(m_response, 0, recpos);
		}catch (Exception e) {
			e.printStackTrace();
			System.gc();
			m_responsestr = new String(m_response, 0, recpos);
		}
		
		CCLog.i("WPBaseCMD2, onResponse, length="+recpos);
		
		result = null;
		// A body that is not a JSON object yields null, the same value a read error gives.
		try{
			result = new JSONObject(m_responsestr);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		
		m_responsestr = null;
		System.gc();
		
		return result;
	}
	
	// 创建一个二进制流，由外部使用者解析。
	protected ReadBuffer baseResponse2()
	{
		ReadBuffer Rec = null;
		if (m_reader == null)
		{
			return Rec;
		}
		int recpos = 0;
		Arrays.fill(m_response, (byte)0);
		while (true)
		{
			try
			{
				int ret = m_reader.read(m_rec);

				if (-1 == ret)
				{
					break;
				}

				if (m_buffersize < (ret + recpos))
				{
					m_buffersize <<= 1;
					if (m_buffersize >= 512*1024){
						System.gc();
					}
					byte[] m_tmp = new byte[m_buffersize];
					System.arraycopy(m_response, 0, m_tmp, 0, m_response.length);
					m_response = null;
					System.gc();
	    			m_response = m_tmp;
	    			System.gc();
				}
				
				System.arraycopy(m_rec, 0, m_response, recpos, ret);
				recpos += ret;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				close();
				Rec = null;
				return Rec;
			}
		}

		// ReadBuffer receives the whole m_response array, so bytes past recpos are the zeros from
		// the fill above.
		Rec = new ReadBuffer(new CCJNI());
		Rec.setData(m_response);
		return Rec;
	}

	// 将结果写入文件
	protected String baseResponse3()
	{
		String _tmpFilePath = null;
		if (m_reader == null)
		{
			_tmpFilePath = null;
			return _tmpFilePath;
		}
		
		BufferedOutputStream _out = null;
		try
		{
			// The temp file goes in the U_DATA directory and is named after the current time plus
			// "_tmpFile.txt".
			_tmpFilePath = m_service.getFileManager().getPath("U_DATA") + CCClock.getCurrentTime() + "_" + "tmpFile.txt";
			_out = new BufferedOutputStream(new FileOutputStream(new File(_tmpFilePath)));
			
			while (true)
			{
				int _ret = -1;
				_ret = m_reader.read(m_rec);
				if (_ret == -1)
				{
					break;
				}
				_out.write(m_rec, 0, _ret);
				// Each chunk is flushed as it is written, so the file holds everything read so far
				// even when a later read fails.
				_out.flush();
			}
			_out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			if (_out != null)
			{
				try
				{
					_out.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			close();
			_tmpFilePath = null;
			return _tmpFilePath;
		}
		
		return _tmpFilePath;
	}

	/**
	 * Also clears m_reader, so a later response call sees no stream and returns null.
	 */
	private void close()
	{
		try
		{
			if (m_reader != null)
			{
				m_reader.close();
				m_reader = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			CCLog.e("WPBaseCMD2, close, error="+e.getMessage());
		}
	}
	
	// upload conn start
	protected boolean baseUpload(int _timeOut, FileUploadData _fd)
	{
		boolean bRet = false;
		if (m_urlstr != null && !m_urlstr.equals(""))
		{
			// 只记录入口地址，参数中含有用户key
			CCLog.d("WPBaseCMD2, baseUpload, url="+m_urlentry);
			initHttpClient(_timeOut);
			m_timeOut = _timeOut;
			
			try
			{
				// Unlike baseSendCmd, any response that arrives counts as success whatever its
				// status, and its body is left in m_reader.
				HttpPost _httpPost = new HttpPost(m_urlstr);
				
				_httpPost.addHeader("Content-Type", "multipart/form-data");
				_httpPost.addHeader("Accept-Encoding", "indentity");
				_httpPost.addHeader("Accept", "*/*");
				
				// Only the first getM_sendsize() bytes of the write buffer are sent, so the buffer
				// may be larger than the payload.
				ByteArrayEntity _entity = new ByteArrayEntity(Arrays.copyOfRange(_fd.getM_writebuf(), 0, _fd.getM_sendsize()));
				_httpPost.setEntity(_entity);
				
				HttpResponse _response = httpClient.execute(_httpPost);
				
				HttpEntity _httpEntity = _response.getEntity();
				if (_httpEntity != null)
				{
					m_reader = new BufferedInputStream(_httpEntity.getContent());
				}
				else
				{
					m_reader = null;
				}
				
				bRet = true;
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				CCLog.e("WPBaseCMD2, baseUpload, error="+e.getMessage());
			}
			return bRet;
		}
		return bRet;
	}

}
