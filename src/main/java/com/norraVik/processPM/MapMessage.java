/*
 * Carries a serialized Hashtable, two single strings and a string array in the inherited bundle,
 * under the short keys "0/" to "3/". The map is stored only through createWithMap, which also sets
 * subCmd 2; the other factories set subCmd 1 or 3. Every message passes the fixed value 28 to the
 * superclass.
 */
package com.norraVik.processPM;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MapMessage extends TypedPM {
	private MapMessage(int subCmd) {
		super(subCmd);
	}

	private MapMessage(Bundle bundle) {
		super(bundle);
	}

	public static MapMessage createWithMap(@NonNull Hashtable<String, Object> map) {
		MapMessage obj = MapMessage.createWithSubCmd(2);
		obj.setMap(map);
		return obj;
	}

	public static MapMessage createWithSubCmd(int subCmd) {
		MapMessage obj = new MapMessage(28);
		obj.setSubCMD(subCmd);
		return obj;
	}

	public static MapMessage createSubCmd1() {
		return MapMessage.createWithSubCmd(1);
	}

	public static MapMessage createSubCmd3() {
		return MapMessage.createWithSubCmd(3);
	}

	public static MapMessage fromBundle(Bundle bundle) {
		return new MapMessage(bundle);
	}

	private void setMap(Hashtable<String, Object> map) {
		this.m_bundle.putSerializable("0/", map);
	}

	/**
	 * Casts only to Map and copies into a new Hashtable, so callers get a Hashtable whatever Map
	 * type the bundle returns. It needs a map stored by createWithMap, because copying an absent
	 * (null) map throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable<String, Object> getMap() {
		Map<String, Object> map = (Map<String, Object>)this.m_bundle.getSerializable("0/");
		return new Hashtable<>(map);
	}

	public void setFirstText(String firstText) {
		this.m_bundle.putString("1/", firstText);
	}

	public String getFirstText() {
		return this.m_bundle.getString("1/");
	}

	public void setThirdText(String thirdText) {
		this.m_bundle.putString("3/", thirdText);
	}

	public String getThirdText() {
		return this.m_bundle.getString("3/");
	}

	public void setTextArray(String[] result) {
		this.m_bundle.putStringArray("2/", result);
	}

	public String[] getTextArray() {
		return this.m_bundle.getStringArray("2/");
	}
}
