/*
 * Posts a JSON object with the given cookies on a task-loop thread. Afterwards, onTaskFinishNotify
 * hands the response and the resulting cookies to the listener.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.net.CCHttpJson;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

public class CCRegisterHttpJsonTask extends CCTask

{
	private String m_visitUrl = null;
	private JSONObject m_jsonObj = null;
	private CookieStore m_cookies = null;
	private OnJsonTaskRun m_lser = null;

	private JSONObject m_resultJsonObj = null;
	private CookieStore m_resultCookies = null;

	public CCRegisterHttpJsonTask(String _key, String _url, JSONObject _jsonObj, CookieStore _cookies,
			OnJsonTaskRun _lser)
	{
		super(_key);

		m_visitUrl = _url;
		m_jsonObj = _jsonObj;
		m_cookies = _cookies;

		m_lser = _lser;

	}

	@Override
	public void onHandle()
	{
		// When the request object is null or the post fails, the listener receives null JSON and
		// null cookies.
		if (m_jsonObj != null) {
			m_resultJsonObj = CCHttpJson.getResponseByJsonPost(m_visitUrl, m_jsonObj, m_cookies);
			if (m_resultJsonObj == null) {
				return; // 访问失败
			}

			// The cookies come from CCHttpJson's static store after the post, not from m_cookies.
			m_resultCookies = CCHttpJson.m_cookieStore;

		}
	}

	@Override
	public void onTaskFinishNotify(Context _context)
	{

		if (m_lser != null) {
			m_lser.onRunningFinish(m_resultJsonObj, m_resultCookies);
		}

	}

	public interface OnJsonTaskRun
	{
		public void onRunningFinish(JSONObject _json, CookieStore _cookies);
	}

}
