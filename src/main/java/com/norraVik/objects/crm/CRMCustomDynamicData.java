/*
 * Parses one customer or opportunity activity from JSON in its constructor and builds display text
 * for it. When the author's name is present and the entry allows it, the name is put in front of
 * the content and colored with crm_bar_color.
 */
package com.norraVik.objects.crm;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.span.ColorSpan;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 客户&商机 动态
 */
public class CRMCustomDynamicData implements Serializable {
	private int dynamicId = 0;					// 客户动态id
	private String content;						// 动态内容
	private String extArg;     					// 附加参数
	private int updateTime;						// 动态时间
	private int userId;    						// 动态发起者id
	private String userName;   					// 动态发起者名字
	private int dynamicType;   					// 动态类型
	/**
	 * Read from ext_arg.is_connect; stays true when ext_arg or that key is missing.
	 */
	private boolean isContentWithName = true;

	public CRMCustomDynamicData(JSONObject mJSONObject) {
		dynamicId = mJSONObject.optInt("notice_id");
		userId = mJSONObject.optInt("uid");
		userName = mJSONObject.optString("name");
		dynamicType = mJSONObject.optInt("notice_type");
		content = mJSONObject.optString("content");
		updateTime = mJSONObject.optInt("update_time", 0);

		JSONObject extArgJSONObject = mJSONObject.optJSONObject("ext_arg");
		isContentWithName = true;
		if (extArgJSONObject != null) {
			isContentWithName = extArgJSONObject.optBoolean("is_connect", true);
		}
	}

	public int getDynamicId() {
		return dynamicId;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 获取动态内容，需要时在前面加上着色的发起者名字
	 */
	public SpannableString getShowContent(Context context) {
		// The span covers only characters 0 to the name's length, so the space and the content
		// keep the default color, e.g. name "AB" and content "called" give "AB called" with
		// indices 0 to 2 colored.
		if (isContentWithName && !TextUtils.isEmpty(userName)) {
			SpannableString spannableString = new SpannableString(userName + " " + content);
			spannableString.setSpan(new ColorSpan(ContextCompat.getColor(context, R.color.crm_bar_color)), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableString;
		} else {
			// Used when the flag is false or the name is empty; the content is shown alone.
			return new SpannableString(content);
		}
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getDynamicType() {
		return dynamicType;
	}

	public String getExtArg() {
		return extArg;
	}

}
