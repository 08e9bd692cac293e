/*
 * Turns office-assistant JSON into event and button objects. parseEvent picks an event class by
 * the "type" code and lets it parse the same object. parseButtons builds a list of buttons, each
 * of which calls back into parseEvent, and parseIntMap collects the integer entries of an object.
 * All three return null rather than an empty result when nothing is parsed.
 */
package com.norraVik.objects.other.officeAssistantEvent;

import com.norraVik.misc.HashList;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * （移动端）工厂方法
 * 
 * @description create OA event and button
 * @see OfficeAssistantEventBase
 * @see OfficeAssistantDefineButton
 *
 */

public class OfficeAssistantEventFactory {

	public static OfficeAssistantEventBase parseEvent(JSONObject eventData) {
		if(eventData != null) {
			OfficeAssistantEventBase event = null;
			// A missing or unknown type matches no case in the switch, which leaves event null, so
			// the method returns null.
			int type = eventData.optInt("type", OfficeAssistantEventBase.TYPE_NOT_DEF);
			switch(type) {
			case OfficeAssistantEventBase.TYPE_APP:
				event = new OfficeAssistantEventApp();
				break;
			case OfficeAssistantEventBase.TYPE_URL:
				event = new OfficeAssistantEventUrl();
				break;
			case OfficeAssistantEventBase.TYPE_APP_REQUEST:
				event = new OfficeAssistantEventAppRequest();
				break;
			case OfficeAssistantEventBase.TYPE_MORE:
				event = new OfficeAssistantEventMore();
				break;
			}
			
			if(event != null) {
				event.parse(eventData);
				return event;
			}
		}
		
		return null;
	}
	
	public static ArrayList<OfficeAssistantDefineButton> parseButtons(JSONArray btns) {
		ArrayList<OfficeAssistantDefineButton> m_btns = null;
		// A null array and an array with no object elements both give null rather than an empty
		// list, so callers must check before iterating; non-object elements are skipped.
		if(btns != null) {
			JSONObject btn_json = null;
			OfficeAssistantDefineButton btn = null;
			for(int i=0; i<btns.length(); i++) {
				btn_json = btns.optJSONObject(i);
				if(btn_json != null) {
					btn = OfficeAssistantDefineButton.parse(btn_json);
					if(btn != null) {
						if(m_btns == null) {
							m_btns = new ArrayList<OfficeAssistantDefineButton>();
						}
						m_btns.add(btn);
					}
				}
			}
		}
		
		return m_btns;
	}
	
	public static HashList<String, Integer> parseIntMap(JSONObject data) {
		HashList<String, Integer> map = null;
		
		// data must be non-null, since its keys are read without a check.
		Iterator<String> iter = data.keys();
		while(iter.hasNext()){
			String key = iter.next();
			Object value = data.opt(key);
			// Only values stored as Integer are kept. In {"a":1,"b":"2","c":1.5} just "a" is
			// added, because "2" is a String and 1.5 a Double. The map is created on the first
			// match.
			if(value != null && (value instanceof Integer)){
				if(map == null){
					map = new HashList<String, Integer>();
				}
				map.append(key, (Integer)value);
			}
		}
		
		return map;
	}
}
