/*
 * Represents an office-assistant event that carries its own list of buttons instead of an action.
 * The buttons are built from the "buttons" array at parse time and exposed through getBtns, and
 * triggering the event does nothing.
 */
package com.norraVik.objects.other.officeAssistantEvent;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * （移动端）模板方法 - 更多消息<br>
 * 可以定义自己的按钮消息列表
 * @description OA的更多
 * @see OfficeAssistantEventBase
 * @see OfficeAssistantDefineButton 
 *
 */

public class OfficeAssistantEventMore extends OfficeAssistantEventBase {
	
	/**
	 * Null when "buttons" is absent or yields no button; it is never an empty list.
	 */
	private List<OfficeAssistantDefineButton> m_btns = null;
	
	public OfficeAssistantEventMore() {
		super(TYPE_MORE);
	}
	
	public List<OfficeAssistantDefineButton> getBtns() {
		return m_btns;
	}
	
	@Override
	protected void parseData(JSONObject data) {
		final JSONArray btns = data.optJSONArray("buttons");
		
		m_btns = OfficeAssistantEventFactory.parseButtons(btns);
	}
	
	@Override
	public void triggerEvent(BaseActivity act, OfficeAssistantSpanData span, String requestFp) {
		// nothing to trigger for this event type
	}
}
