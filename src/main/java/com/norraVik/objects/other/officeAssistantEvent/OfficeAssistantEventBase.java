/*
 * Defines the common shape of office-assistant events: a fixed type code chosen by each subclass
 * constructor, a parse step that fills subclass fields from JSON, and a trigger that acts on an
 * activity. The factory creates the subclass for a type code and calls parse right after
 * construction, before any trigger.
 */
package com.norraVik.objects.other.officeAssistantEvent;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * （移动端）模板方法
 * @description 对于OA而言，能够定义的事件
 * @see OfficeAssistantEventBase
 *
 */

public abstract class OfficeAssistantEventBase implements Serializable {
	
	/**
	 * These type codes match the JSON "type" values the factory switches on; -1 means no event.
	 */
	public static final int TYPE_NOT_DEF = -1;
	public static final int TYPE_APP = 0;
	public static final int TYPE_URL = 1;
	public static final int TYPE_APP_REQUEST = 2;
	public static final int TYPE_MORE = 3;
	
	private int m_type = TYPE_NOT_DEF;
	
	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	OfficeAssistantEventBase(int type) {
		m_type = type;
	}
	
	public int getType() {
		return m_type;
	}
	
	/**
	 * Public entry point that delegates to the subclass's parseData.
	 */
	public void parse(JSONObject data) {
		parseData(data);
	}
	
	protected abstract void parseData(JSONObject data);
	
	/**
	 * trigger OA event
	 * @param act
	 * @param span span info
	 * @param requestFp
	 */
	public abstract void triggerEvent(BaseActivity act, OfficeAssistantSpanData span, String requestFp);
}
