/*
 * Builds one custom button for an office-assistant message from a JSON object, then renders it and
 * handles its clicks. The static parse reads the title, id and show flag, then passes the same
 * object to the event factory, and the factory's result decides what a click does. A button whose
 * "type" is missing or unknown gets no event, so it reports type -1 and ignores clicks.
 */
package com.norraVik.objects.other.officeAssistantEvent;

import android.widget.TextView;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * （移动端）模板方法 - 自定义按钮
 * @description OA的自定义按钮
 * @see OfficeAssistantDefineButton
 *
 */

public class OfficeAssistantDefineButton implements Serializable {

	/**
	 * Action run on click. It is null when the factory recognised no type, and both getType and
	 * performClick check for that.
	 */
	private OfficeAssistantEventBase m_base = null;

	private String m_title = "";
	private String m_id = "";
	private boolean m_enable = true;
	private boolean m_isAnShow = true;

	public static OfficeAssistantDefineButton parse(JSONObject data) {
		OfficeAssistantDefineButton b = new OfficeAssistantDefineButton();
		b.parseData(data);
		return b;
	}

	@Override
	public String toString() {
		return "btn{" + (m_base == null ? "null" : m_base.getType()) + ": " + m_title + "}";
	}

	/**
	 *
	 * @return event type
	 * @see OfficeAssistantEventBase
	 */
	public int getType() {
		return m_base == null ? -1 : m_base.getType();
	}

	public String getID() {
		return m_id;
	}

	public boolean isAnShow() {
		return m_isAnShow;
	}

	/**
	 *
	 * @param enable : 设置该按钮是否可用
	 */
	public void setEnabled(boolean enable) {
		m_enable = enable;
	}

	/**
	 * 应用到View上
	 * @param view
	 */
	public void applyToView(TextView view) {
		view.setText(m_title);
		view.setEnabled(m_enable);
	}

	private void parseData(JSONObject data) {
		m_title = data.optString("title", "");
		m_id = data.optString("id", "");
		int flag = data.optInt("show", 1);
		// Only bit 0 of "show" decides visibility, and the default of 1 shows the button when the
		// key is absent. For example, show=2 gives 2&1=0 and the button is hidden, while show=3
		// gives 1 and it is shown.
		m_isAnShow = (flag & 1) != 0;

		// The event is read from this same button object, so its "type" and "data" keys sit beside
		// "title" and "id".
		m_base = OfficeAssistantEventFactory.parseEvent(data);
	}

	public void performClick(BaseActivity act, OfficeAssistantSpanData span, String requestFp) {
		if(m_base != null) {
			m_base.triggerEvent(act, span, requestFp);
		}
	}
}
