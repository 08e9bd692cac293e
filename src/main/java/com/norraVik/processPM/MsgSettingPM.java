/*
 * Builds sub-command messages with id 18 for message notification settings. Each factory creates a
 * fresh message through genProcessMsg(int), so the sub-command is stamped before the fields are
 * filled. The sub-command tells the receiver which fields matter: voice and shake for 2, detail
 * for 3, hint for 4, push card colour for 5, and none for the refresh request 0. Settings are
 * stored as booleans or ints under keys equal to their constants' names, and a message rebuilt
 * from a Bundle reads them back.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;

public class MsgSettingPM extends BaseSubProcessPM {
	public static final int ID = 18;

	public static final int SUB_REPUEST_REFRESH = 0;
	public static final int SUB_UPDATE_MSG_SETTING = 1;
	public static final int SUB_UPDATE_MSG_SETTING_VOICE_SHAKE = 2;
	public static final int SUB_UPDATE_MSG_SETTING_SHOWDETAIL = 3;
	public static final int SUB_UPDATE_MSG_SETTING_SHOW_HINT = 4;
	public static final int SUB_UPDATE_MSG_SETTING_PUSH_CARD_COLOR = 5;

	public static MsgSettingPM genProcessMsg(int _subID) {
		MsgSettingPM _ret = new MsgSettingPM(ID);
		_ret.setSubCMD(_subID);
		return _ret;
	}

	public static MsgSettingPM genProcessMsg(Bundle _bundle) {
		return new MsgSettingPM(_bundle);
	}

	// genUpdateMsgSetting(CoService, ...) read family/card-colour fields of the legacy User model
	// and had no caller; it is dropped.

	public static MsgSettingPM genUpdateMsgSettingVoiceShake(boolean _voice, boolean _shake) {
		MsgSettingPM _ret = genProcessMsg(SUB_UPDATE_MSG_SETTING_VOICE_SHAKE);

		// Both flags travel in one message, so the receiver gets voice and shake together under
		// sub-command 2.
		_ret.setNormalVoice(_voice);
		_ret.setNormalShake(_shake);
		return _ret;
	}

	public static MsgSettingPM genUpdateMsgSettingShowDetail(boolean _showDetail) {
		MsgSettingPM _ret = genProcessMsg(SUB_UPDATE_MSG_SETTING_SHOWDETAIL);

		_ret.setShowMsgDetail(_showDetail);
		return _ret;
	}

	public static MsgSettingPM genUpdateMsgSettingShowHint(boolean _isShowHint) {
		MsgSettingPM _ret = genProcessMsg(SUB_UPDATE_MSG_SETTING_SHOW_HINT);

		_ret.setShowHint(_isShowHint);
		return _ret;
	}

	/**
	 * The push colour is the message's only field.
	 */
	public static MsgSettingPM genUpdateMsgSettingPushMsgCardColor(int _pushMsgCardColor) {
		MsgSettingPM _ret = genProcessMsg(SUB_UPDATE_MSG_SETTING_PUSH_CARD_COLOR);

		_ret.setPushMsgCardColor(_pushMsgCardColor);
		return _ret;
	}

	/**
	 * Carries no fields; sub-command 0 alone asks the receiver to refresh.
	 */
	public static MsgSettingPM genRefreshMsgSetting() {
		return genProcessMsg(SUB_REPUEST_REFRESH);
	}

	/**
	 * The value goes to the base as the message id; genProcessMsg passes ID here and sets the
	 * sub-command separately.
	 */
	public MsgSettingPM(int _subID) {
		super(_subID);
	}

	public MsgSettingPM(Bundle _bundle) {
		super(_bundle);
	}

	private final static String m_normalVoice = "m_normalVoice";

	public void setNormalVoice(boolean _signal) {
		m_bundle.putBoolean(m_normalVoice, _signal);
	}

	public boolean getNormalVoice() {
		return m_bundle.getBoolean(m_normalVoice);
	}

	private final static String m_normalShake = "m_normalShake";

	public void setNormalShake(boolean _signal) {
		m_bundle.putBoolean(m_normalShake, _signal);
	}

	public boolean getNormalShake() {
		return m_bundle.getBoolean(m_normalShake);
	}

	private final static String m_showMsgDetail = "m_showMsgDetail";

	public void setShowMsgDetail(boolean _signal) {
		m_bundle.putBoolean(m_showMsgDetail, _signal);
	}

	public boolean getShowMsgDetail() {
		return m_bundle.getBoolean(m_showMsgDetail);
	}

	private final static String m_showHint = "m_showHint";

	public void setShowHint(boolean _signal) {
		m_bundle.putBoolean(m_showHint, _signal);
	}

	public boolean getShowHint() {
		return m_bundle.getBoolean(m_showHint);
	}

	/**
	 * Set only by callers directly; if unset, getIsNormal reads false and getUserCardColor reads
	 * 0.
	 */
	private final static String m_isnormal = "m_isnormal";

	public void setIsNormal(boolean _isNormal) {
		m_bundle.putBoolean(m_isnormal, _isNormal);
	}

	public boolean getIsNormal() {
		return m_bundle.getBoolean(m_isnormal);
	}

	private final static String m_userCardColor = "m_userCardColor";

	public void setUserCardColor(int _cardColor) {
		m_bundle.putInt(m_userCardColor, _cardColor);
	}

	public int getUserCardColor() {
		return m_bundle.getInt(m_userCardColor);
	}

	private final static String m_pushMsgCardColor = "m_pushMsgCardColor";

	public void setPushMsgCardColor(int _pushMsgCardColor) {
		m_bundle.putInt(m_pushMsgCardColor, _pushMsgCardColor);
	}

	/**
	 * Returns 0 when the message was built for another sub-command, since the key is then absent.
	 */
	public int getPushMsgCardColor() {
		return m_bundle.getInt(m_pushMsgCardColor);
	}

}
