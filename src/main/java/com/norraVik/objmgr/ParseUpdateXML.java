/*
 * Fetches an update XML document over HTTP from the first reachable base URL and pulls out the
 * version, APK path, description, MD5, server address and three server lists.
 * getParseUpdateXML(String[]) builds an instance and runs init, which does all the network and
 * parsing work at once; the getters then only read the stored fields. If no URL answers, the
 * fields stay null and the getters return zero, null or an empty array as each one defines. The
 * base URL that answered is kept so the APK path can be joined onto it.
 */
package com.norraVik.objmgr;

import android.util.Xml;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCConfig;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.CCHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于解析UpdateXML文件
 */
public class ParseUpdateXML
{
    /**
     * Base URL whose update document was fetched, or null when none answered; used as the prefix
     * in getFullUrlWithApk.
     */
    private String m_requestUrl = null; 
    private String m_version = null; 
    private String m_urlWithApk = null;
    private String m_description = null;
    private String m_apkMd5 = null;
    private String m_address = null;
    /**
     * Created only after a document is fetched, so they remain null when init finds no document or
     * the input array is null.
     */
    private ArrayList<String> m_serverList = null;
    private ArrayList<String> m_nsServerList = null;
    private ArrayList<String> m_webDisServerList = null;
    
    public static ParseUpdateXML getParseUpdateXML(CoService _service)
    {
    	ParseUpdateXML _ret = new ParseUpdateXML();
    	_ret.init(_service);
    	
    	return _ret;
    }
    
    public static ParseUpdateXML getParseUpdateXML(String[] _urls)
    {
    	ParseUpdateXML _ret = new ParseUpdateXML();
    	_ret.init(_urls);
    	
    	return _ret;
    }
    
    public void init(CoService _service)
    {
    	
    }

    public void init(String[] _update)
    {
    	if (_update != null)
    	{
    		String _xml = null;
    		m_requestUrl = null;
    	    // URLs are tried in array order, each with CCConfig.UPATE_XML_URL_INC appended, and
    	    // the loop stops at the first non-null response; with an empty array _xml stays null.
    	    for (int _i=0; _i<_update.length; _i++)
    	    {
    	    	_xml = CCHttp.getUrl(_update[_i] + CCConfig.UPATE_XML_URL_INC);
    	    	if (_xml != null)
    	    	{
    	    		m_requestUrl = _update[_i];
    	    		break;
    	    	}
    	    }

    	    if (_xml == null)
    	    {
    	    	CCLog.e("无法初始化UpdateXML");
    	    	return;
    	    }
    	    
    		m_serverList = new ArrayList<String>();
    		m_nsServerList = new ArrayList<String>();
    		m_webDisServerList = new ArrayList<String>();
    	    XmlPullParser parser = Xml.newPullParser();

    		try 
    		{
    			//解析Xml
    			ByteArrayInputStream _in = new ByteArrayInputStream(_xml.getBytes("UTF-8"));
    			parser.setInput(_in, "UTF-8");  
    			// Only START_TAG events are handled; nextText reads the element's text and
    			// advances the parser, and the loop ends at END_DOCUMENT. A parse error stops
    			// reading, but fields set before it keep their values.
    			int parserEventType = parser.getEventType();  

    			while (parserEventType != XmlPullParser.END_DOCUMENT) {  
    				switch (parserEventType) 
    				{  
    		        	case XmlPullParser.START_TAG:
    		        		if ("version".equals(parser.getName()))
    		        		{
    		        			m_version = parser.nextText();
    		        		} else if ("apk".equals(parser.getName()))
    		        		{
    		        			m_urlWithApk = parser.nextText();
    		        		} else if ("description".equals(parser.getName()))
    		        		{
    		        			m_description = parser.nextText();
    		        		} else if ("serverAddress".equals(parser.getName()))
    		        		{
    		        			m_address = parser.nextText();
    		        		} else if ("serverList".equals(parser.getName()))
    		        		{
    		        			// Lines are split on newline; lines under 8 characters are
    		        			// skipped, and any text up to and including "TCP:" is removed, so
    		        			// "TCP:host:5000" becomes "host:5000", while a line without "TCP:"
    		        			// is kept whole.
    		        			String[] _serverList = parser.nextText().split("\n");
    		        			// Clearing means a repeated serverList element replaces, not
    		        			// extends, the earlier entries.
    		        			m_serverList.clear();
    		        			for (int i=0; i<_serverList.length; i++)
    		        			{		
    		        				if (_serverList[i].length() < 8)
    		        				{
    		        					continue;
    		        				}
    		        				int _index = _serverList[i].indexOf("TCP:");
    		        				m_serverList.add(_serverList[i].substring(_index < 0 ? 0 : _index + 4));
    		        			}
    		        		} else if ("nsServerList".equals(parser.getName()))
    		        		{
    		        			// Same 8-character filter as serverList, but lines are kept
    		        			// unchanged.
    		        			String[] _serverList = parser.nextText().split("\n");
    		        			m_nsServerList.clear();
    		        			for (int i=0; i<_serverList.length; i++)
    		        			{
    		        				if (_serverList[i].length() < 8)
    		        				{
    		        					continue;
    		        				}
    		        				m_nsServerList.add(_serverList[i]);
    		        			}
    		        		} else if ("webdiskServerList".equals(parser.getName()))
    		        		{
    		        			String[] _serverList = parser.nextText().split("\n");
    		        			m_webDisServerList.clear();
    		        			for (int i=0; i<_serverList.length; i++)
    		        			{
    		        				if (_serverList[i].length() < 8)
    		        				{
    		        					continue;
    		        				}
    		        				m_webDisServerList.add(_serverList[i]);
    		        			}		        			
    		        		} else if ("md5".equals(parser.getName()))
    		        		{
    		        			m_apkMd5 = parser.nextText();
    		        		}
    		        		break;   
    				}  
    				parserEventType = parser.next();  
    			}
    		} catch (UnsupportedEncodingException e) 
    		{
    			e.printStackTrace();
    		} catch (XmlPullParserException e) 
    		{
    			e.printStackTrace();
    		} catch (IOException e) 
    		{
    			e.printStackTrace();
    		}
    	} else
    	{
    		CCLog.e("无法初始化UpdateXML");
    	}
    }

    public Long getVersion()
    {
        Long _ret;
        // Dots are removed and the rest is read as a number, so "2.3.1" gives 231; a missing
        // version gives 0.
        if (m_version == null)
        {
        	_ret = (long) 0;
        } else
        {
        	String _tmp = m_version.replace(".", "");
        	_ret = Long.valueOf(_tmp);
        }

        return _ret;
    }

    public String getFullUrlWithApk()
    {
    	// Joins the answering base URL with the apk element text; null when no base URL answered.
    	return m_requestUrl == null ? null : m_requestUrl+m_urlWithApk;
    }
    
    public String getDescription()
    {
    	return m_description;
    }
    
    public String getAddress()
    {
    	return m_address;
    }
    
    public String[] getServerList()
    {
  	  // Returns an empty array, not null, when init never built the list.
  	  if (m_serverList == null)
  	  {
  		  return new String[0];
  	  }
  	  String[] _ret = new String[m_serverList.size()];
  	  for (int i=0; i<m_serverList.size(); i++)
  	  {
  		  _ret[i] = m_serverList.get(i);
  	  }
  	  return _ret;
    }
    
    public String[] getNsServerList()
    {
    	String[] _ret = null;
    	// Unlike getServerList, returns null both when the list was never built and when it is
    	// empty.
    	if (m_nsServerList != null && m_nsServerList.size() != 0)
    	{
    		_ret = new String[m_nsServerList.size()];
    		for (int _i=0; _i<m_nsServerList.size(); _i++)
    		{
    			_ret[_i] = m_nsServerList.get(_i);
    		}
    	}

    	return _ret;	  
    }
    
    public String[] getWebDiskServerList()
    {
    	String[] _ret = null;
    	if (m_webDisServerList != null && m_webDisServerList.size() != 0)
    	{
    		_ret = new String[m_webDisServerList.size()];
    		for (int i=0; i<m_webDisServerList.size(); i++)
    		{
    			_ret[i] = m_webDisServerList.get(i);
    		}
    	}
    	
    	return _ret;
    }
    
    public String getApkMD5()
    {
    	return m_apkMd5;
    }
}
