/*
 * Extends the opportunity search request with scope, state, switch and reverse values, written
 * after the parent's search text and paging keys. Both reset methods clear the shared search and
 * paging state, but each keeps a different part: resetReverse leaves scope, state and switch,
 * while resetFilter leaves reverse.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListFilter extends BusinessSearchListFilter {

	private int mScope = 0; // business scope
	private int mState = 0; // business state
	private int mSwitch = 0; // default 0
	private int mReverse = 0; // is or not reverse

	public void setScope(int scope) {
		mScope = scope;
	}

	public void setState(int state) {
		mState = state;
	}

	public void setSwitch(int sw) {
		mSwitch = sw;
	}

	public int getScope() {
		return mScope;
	}

	public int getState() {
		return mState;
	}

	public int getSwitch() {
		return mSwitch;
	}

	public int getReverse() {
		return mReverse;
	}

	public void setReverse(int reverse) {
		mReverse = reverse;
	}

	public void resetReverse() {
		// super.reset also sets the page size back to 20.
		super.reset();
		mReverse = 0;
	}

	public void resetFilter() {
		super.reset();

		mScope = 0;
		mState = 0;
		mSwitch = 0;
	}

	@Override
	protected void setJsonData(JSONObject jsonObject, BASE64Encoder encoder) throws JSONException {
		super.setJsonData(jsonObject,encoder);

		jsonObject.put("oppo_scope", mScope);
		jsonObject.put("oppo_state", mState);
		jsonObject.put("oppo_switch", mSwitch);
		jsonObject.put("reverse", mReverse);
	}
}
