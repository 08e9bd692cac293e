/*
 * Maps app state numbers to label styles, from a JSON array config for one app type. parse builds
 * the state-to-Style map once, and setStyle applies the matching style to an OAStateLabel. The two
 * public setStyle overloads wrap different span data types as StateSource. One reads the state and
 * kind from getRightMargin and getBgColor, the other from getPriority and getOffsetY. Lookup tries
 * the app-type special case first, then a plain state match, then the default hook.
 */
package com.norraVik.objects.other;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.norraVik.chatMsg.content.CustomAppSpanData;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.OAStateLabel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OADefineStyle implements Serializable
{
	private int m_appType = -1;
	private String m_configJSON = "";
	/**
	 * Transient, so it stays null until parse runs, including after deserialization.
	 */
	private transient HashList<Integer, Style> m_list = null;

	public OADefineStyle(int type, String json)
	{
		m_appType = type;
		if (json != null) {
			m_configJSON = json;
		}
	}

	@Override
	public String toString()
	{
		return ("OADefineStyle{" + m_appType + ":" + m_configJSON + "}");
	}

	public int getType()
	{
		return m_appType;
	}

	public String getConfigJSON()
	{
		return m_configJSON;
	}

	public void parse()
	{
		// Returns early once built, so parse runs only once. A non-object element makes Style's
		// constructor throw, which stops the loop there and keeps the earlier entries.
		if (m_list != null) {
			return;
		}
		m_list = new HashList<>();

		try {
			JSONArray jsonArr = new JSONArray(m_configJSON);
			for (int i = 0; i < jsonArr.length(); i++) {
				Style style = new Style(jsonArr.optJSONObject(i));
				m_list.append(Integer.valueOf(style.m_state), style);
			}
		} catch (Exception e) {
		}
	}

	public boolean setStyle(Context context, OAStateLabel label
						   ,CustomAppSpanData source, boolean useDefault)
	{
		return setStyle(context, label, new ViewStateSource(source), useDefault);
	}

	public boolean setStyle(Context context, OAStateLabel label
						   ,OfficeAssistantSpanData source, boolean useDefault)
	{
		return setStyle(context, label, new MsgStateSource(source), useDefault);
	}

	private boolean setStyle(Context context, OAStateLabel label
							,StateSource source, boolean useDefault)
	{
		// Order matters: a special-case match wins over the ordinary content, and the default hook
		// runs only when neither matched.
		boolean success = false;

		success = setSpecialStyle(context, label, source);
		if (success) {
			return success;
		}

		int state = source.getState();
		if (m_list != null && m_list.containsKey(Integer.valueOf(state))) {
			success = true;
		}

		if (success) {
			Style style = m_list.get(Integer.valueOf(state));
			Logger2.verbose("debugTest", "OADefineStyle, setStyle, "
					         + state + ", " + style);
			label.setLabel(style.m_color, style.m_content);
		}

		// The default hook is empty, so an unmatched state returns false and leaves the label
		// unchanged.
		if (!success && useDefault) {
			setDefaultStyle(context, source);
		}

		return success;
	}


	private boolean setSpecialStyle(Context context, OAStateLabel label, StateSource source)
	{
		boolean handled = false;

		// Only app type 14 has a special case: state 1 with kind 3 shows content2 instead of
		// content, in the same color.
		switch (m_appType) {
			case 14: {
				if (source.getState() == 1
					   && source.getKind() == 3
					   && m_list.containsKey(Integer.valueOf(source.getState()))) {

					Style style = m_list.get(Integer.valueOf(source.getState()));
					label.setLabel(style.m_color, style.m_content2);
					handled = true;
				}
			}
			break;
		}

		return handled;
	}

	private static void setDefaultStyle(Context context, StateSource source)
	{
	}

	private interface StateSource
	{
		public int getState();
		public int getKind();
	}

	private class ViewStateSource implements StateSource
	{
		private CustomAppSpanData source = null;

		ViewStateSource(CustomAppSpanData data)
		{
			source = data;
		}

		@Override
		public int getState()
		{
			return source.getRightMargin();
		}

		@Override
		public int getKind()
		{
			return source.getBgColor();
		}
	}

	private class MsgStateSource implements StateSource
	{
		private OfficeAssistantSpanData source = null;

		MsgStateSource(OfficeAssistantSpanData data)
		{
			source = data;
		}

		@Override
		public int getState()
		{
			return source.getPriority();
		}

		@Override
		public int getKind()
		{
			return source.getOffsetY();
		}
	}

	private class Style implements Serializable
	{
		private int m_state = -1;
		private String m_content = null;
		private String m_content2 = null;
		/**
		 * Kept when "color" is missing or unparsable.
		 */
		private int m_color = Color.parseColor("#882088f9");

		Style(JSONObject jsonObj)
		{
			m_state = jsonObj.optInt("app_state", -1);
			m_content = jsonObj.optString("content", "");
			m_content2 = jsonObj.optString("content2", "");
			String colorStr = jsonObj.optString("color", "");
			if (!TextUtils.isEmpty(colorStr)) {
				// A six-digit color gets "E6" as its alpha byte, so "2088F9" becomes "#E62088F9".
				// An empty string fails parseColor and keeps the default.
				if (colorStr.length() == 6) {
					colorStr = "E6" + colorStr;
				}
				if (!colorStr.startsWith("#")) {
					colorStr = "#" + colorStr;
				}
			}
			try {
				m_color = Color.parseColor(colorStr);
			} catch (Exception e) {}
		}

		@Override
		public String toString()
		{
			return ("Style{" + m_state + ": " + m_content
					         + ", " + m_color + "}");
		}
	}
}
