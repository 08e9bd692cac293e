package com.norraVik.objects.crm;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 客户标签: one entry of the label list, sent as [id, name, color], the color as "#rrggbb".
 */
public class CRMLabelData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int mId;// 标签ID
	private String mName;// 标签名
	private String mColor;// 标签颜色

	public CRMLabelData(JSONArray info) {
		this.mId = info.optInt(0);
		this.mName = info.optString(1);
		this.mColor = info.optString(2);
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getColor() {
		return mColor;
	}
}
