/*
 * Sends a JSON object as a URL-encoded form POST and parses the reply body as a JSON object.
 * getResponseByJsonPost flattens the object's top-level keys into name/value pairs through
 * fromJsonDataToFormData and posts them with a Referer header from RegisterManager and 5-second
 * timeouts. It then copies the client's cookies into the shared static m_cookieStore, so a later
 * call can pass them back. Encoding, protocol, I/O and JSON failures yield null.
 */
package com.norraVik.net;

import android.util.Log;

import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.RegisterManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CCHttpJson
{
	/**
	 * Rebuilt by every post that gets a response, before the body is parsed.
	 */
	public static CookieStore m_cookieStore = null;
	
	/**
	 * Builds a fresh BasicCookieStore and copies each cookie of _netData into it; a null _netData
	 * leaves it empty.
	 */
	private static void initLocalCookieStore(CookieStore _netData)
	{
		m_cookieStore = null;
		if(m_cookieStore == null)
		{
			m_cookieStore = new BasicCookieStore();
		}
		
		m_cookieStore.clear();
		
		if(_netData  != null)
		{
			List<Cookie> _cookies = _netData.getCookies();
			for(Cookie  _co : _cookies)
			{
				m_cookieStore.addCookie(_co);
			}
		}
	}
	public static JSONObject getResponseByJsonPost(String _url,JSONObject _obj, CookieStore _cookies)
	{
		HttpPost req = new HttpPost(_url);
		DefaultHttpClient _client = null;
		try
		{
			List<NameValuePair> _pairList = fromJsonDataToFormData(_obj);
			HttpEntity _requestHttpEntity = new UrlEncodedFormEntity(_pairList, "utf-8");
			
			req.setEntity(_requestHttpEntity);
			req.setHeader("Referer", RegisterManager.getLinkedURL());
			
			_client = new DefaultHttpClient();
			
			_client.getParams().setParameter("http.connection.timeout", 5000);
			_client.getParams().setParameter("http.socket.timeout", 5000);
			
			
			if(_cookies != null)
			{
				// The caller's store becomes the client's store, so cookies set by this response
				// are added to it as well as to the copy made below.
				_client.setCookieStore(_cookies);
				for(Cookie _co : _cookies.getCookies())
				{
					// 只记录Cookie名，不记录其值
					Log.d("hmh", "CCHttpJson, "+"Cookie="+_co.getName());
				}
			}
			
			HttpResponse response = _client.execute(req);
			
			String retSrc =EntityUtils.toString(response.getEntity());
			
			CCLog.i("CCHttpJson, getResponseByJsonPost, response = " + retSrc);
			
			// This runs before JSON parsing, so cookies are kept even when the body is not valid
			// JSON and null is returned.
			initLocalCookieStore(_client.getCookieStore());
			
			return new JSONObject(retSrc);
			
			
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		} finally
		{
			if(_client != null)
			{
				// Each call creates its own client, so shutting it down here releases its
				// connections on success and failure alike.
				_client.getConnectionManager().shutdown();
			}
		}
		
		return null;
	}
	
	
	/**
	 * Values are turned into their toString text, so {"a":1,"b":{"c":2}} gives a=1 and b={"c":2}.
	 * An exception stops the loop and returns the pairs gathered so far, and a null _obj gives an
	 * empty list.
	 */
	private static List<NameValuePair> fromJsonDataToFormData(JSONObject _obj)
	{
		List<NameValuePair> _data = new ArrayList<NameValuePair>();
		
		 try
		{
			Iterator<String> _itr = _obj.keys();
			while (_itr.hasNext())
			{
				String _key = _itr.next();
				String _name = _obj.get(_key).toString();
			
				_data.add(new BasicNameValuePair(_key,_name));
			}
		} catch (Exception e)
		{
		}
		return _data;
	}
	
}
