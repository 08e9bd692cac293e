/*
 * Holds a list of recent chat objects in the inherited Bundle. The object count sits under
 * "m_size", and each object index has a hash key, last time, topping index, draft texts, draft
 * edit time and a flag stored under "1/" plus the index. Besides the generic sub-command factory
 * and fromBundle, two factories build ready-made messages: one carries an apply flag and the other
 * asks to refresh a single object.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.Logger2;

/**
 * 最近聊天对象列表
 * */
public class RecentlyPM extends TypedPM {
	
	private RecentlyPM(Bundle b) {
		super(b);
	}

	private RecentlyPM(int global_CMD) {
		super(global_CMD);
	}

	public static RecentlyPM createForSubCmd(int subCMD) {
		RecentlyPM recentlyPM = new RecentlyPM(1);
		recentlyPM.setSubCMD(subCMD);

		return recentlyPM;
	}

	public static RecentlyPM fromBundle(Bundle bundle) {
		return new RecentlyPM(bundle);
	}

	public static RecentlyPM createWithApplyFlag(int applyFlag) {
		RecentlyPM recentlyPM = createForSubCmd(12);
		recentlyPM.setApplyFlag(applyFlag);

		return recentlyPM;
	}

	/**
	 * Builds a one-object list with size 1 and slot 0 holding the hash key and lmid. A reader
	 * looping from 0 to getSize() therefore sees exactly this entry. lmid is stored through the
	 * private flag setter under "1/0".
	 */
	public static RecentlyPM createRefreshAtMsg(String hashKey, int lmid) {
		Logger2.wtf("atMsg", "YGD RecentlyPM(genRefreshAtMsg) : hashKey=" + hashKey);
		RecentlyPM recentlyPM = createForSubCmd(13);
		recentlyPM.setSize(1);
		recentlyPM.setFlagIndex(0, lmid);
		recentlyPM.setHashKey(0, hashKey);

		return recentlyPM;
	}

	public void setSize(int objCount) {
		m_bundle.putInt("m_size", objCount);
	}

	public int getSize() {
		return m_bundle.getInt("m_size");
	}

	public void setHashKey(int objIndex, String hashKey) {
		m_bundle.putString("m_objhk" + objIndex, hashKey);
	}

	public String getHashKey(int objIndex) {
		return m_bundle.getString("m_objhk" + objIndex);
	}

	public void setLastTime(int objIndex, int lastTime) {
		m_bundle.putInt("m_ltime" + objIndex, lastTime);
	}

	public int getLastTime(int objIndex) {
		return m_bundle.getInt("m_ltime" + objIndex);
	}

	public void setToppingIndex(int index, int toppingIndex) {
		m_bundle.putInt("topping_index" + index, toppingIndex);
	}

	/**
	 * Readers get 0 for any index whose topping value was never written.
	 */
	public int getToppingIndex(int index) {
		return m_bundle.getInt("topping_index" + index, 0);
	}

	public void setNeedLoadMore(boolean b) {
		m_bundle.putBoolean("m_isNeedFGLoadMore", b);
	}

	public boolean isNeedLoadMore() {
		return m_bundle.getBoolean("m_isNeedFGLoadMore");
	}

	public void setPureText(int objIdx, String strText) {
		m_bundle.putString("draft_pure_text" + objIdx, strText);
	}

	public String getPureText(int objIdx) {
		return m_bundle.getString("draft_pure_text" + objIdx);
	}

	public void setOriginalText(int objIdx, String strText) {
		m_bundle.putString("draft_original_text" + objIdx, strText);
	}

	public void setEditTime(int objIdx, int editTime) {
		m_bundle.putInt("draft_edit_time" + objIdx, editTime);
	}

	public int getEditTime(int objIdx) {
		return m_bundle.getInt("draft_edit_time" + objIdx);
	}
	
	/**
	 * Private, so only createWithApplyFlag sets this value.
	 */
	private void setApplyFlag(int applyFlag) {
		m_bundle.putInt("apply_flag", applyFlag);
	}

	public int getApplyFlag() {
		return m_bundle.getInt("apply_flag");
	}

	public int getFlagIndex(int index) {
		return m_bundle.getInt("1/" + index);
	}

	private void setFlagIndex(int index, int value) {
		m_bundle.putInt("1/" + index, value);
	}
}
