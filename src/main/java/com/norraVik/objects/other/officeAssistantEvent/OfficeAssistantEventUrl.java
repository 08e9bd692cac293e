/*
 * Opens a web page when an office-assistant event of the URL type fires, using the string read
 * from the "data" key.
 */
package com.norraVik.objects.other.officeAssistantEvent;

import android.text.TextUtils;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;

import org.json.JSONObject;

/**
 * （移动端）模板方法 - URL
 * @description OA的URL
 * @see OfficeAssistantEventBase
 *
 */

public class OfficeAssistantEventUrl extends OfficeAssistantEventBase {
	
	private String m_url = null;
	
	public OfficeAssistantEventUrl() {
		super(TYPE_URL);
	}
	
	@Override
	protected void parseData(JSONObject data) {
		// m_url is its own fallback, so a missing key keeps it null and triggerEvent opens
		// nothing; an empty string is skipped the same way.
		m_url = data.optString("data", m_url);
	}
	
	@Override
	public void triggerEvent(BaseActivity act, OfficeAssistantSpanData span, String requestFp) {
		if(!TextUtils.isEmpty(m_url)){
			ActivitySwitcher.openWebBrowser(act, m_url, "", 0, true, true);
		}
	}

}
