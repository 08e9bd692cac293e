/*
 * Sends an application request message through the activity when an office-assistant event of the
 * app-request type fires. The JSON object under "data" is kept as text at parse time. That text
 * becomes the message payload, together with the span subtype and the requestFp value passed to
 * triggerEvent.
 */
package com.norraVik.objects.other.officeAssistantEvent;

import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;
import com.norraVik.processPM.AppListMessage;

import org.json.JSONObject;

/**
 * （移动端）模板方法 - 应用消息<br>
 * 应用主动拉取数据
 * @description OA的应用消息
 * @see OfficeAssistantEventBase
 *
 */

public class OfficeAssistantEventAppRequest extends OfficeAssistantEventBase {
	
	private String m_url = null;
	private String m_jsonData = null;
	
	public OfficeAssistantEventAppRequest() {
		super(TYPE_APP_REQUEST);
	}
	
	@Override
	protected void parseData(JSONObject data) {
		JSONObject app_data = data.optJSONObject("data");
		if(app_data != null ) {
			// Only an object under "data" is stored. A missing or non-object value leaves the text
			// null, and triggerEvent then sends nothing.
			m_jsonData = app_data.toString();
		}
	}
	
	@Override
	public void triggerEvent(BaseActivity act, OfficeAssistantSpanData spanData, String requestFp) {
		if(!TextUtils.isEmpty(m_jsonData)){
			AppListMessage msg = AppListMessage.createWithSubCmd(8);
			
			int subtype = spanData.getSubtype();
			msg.setAppTypeCode(subtype);
			
			msg.setOptData(m_jsonData);
			msg.setRequestFp(requestFp);
			act.sendMessage(msg);

			// In a chat screen the chat view's adapter is disabled once the request has been sent.
			if(act instanceof ChatActivity) {
				((ChatActivity)act).getChatView().setAdapterEnabled(false);
			}
		}
	}
}
