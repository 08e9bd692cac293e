/*
 * Holds one user's app settings in memory and moves them to and from CcSettingPrefs, keyed by the
 * mail passed to load. load resets to defaults before reading, so a missing preference object
 * leaves the defaults and a null userMail. save writes back under the mail from the last
 * successful load. Each default passed to a getter in load equals the value reset assigns, so a
 * key that was never stored reads as its default. Fields change through public access or the
 * setters between load and save.
 */
package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.prefs.CcSettingPrefs;

/**
 *
 * key是每个用户的邮箱
 *
 */

public class SettingData {

	public boolean imageBackUp, videoBackUp;
	public boolean voiceFeedback, videoFeedback, earphoneMode;
	public int recordMsgSetting;

	public int fontSize;
    /**
     * Carried by load and save through the both-online preference.
     */
    private boolean isBothOnline;
	public boolean displayMsgDetail;
	public boolean msgVibrate;
	public boolean msgVoice;
	public boolean rememberPsd;
	public boolean autoLogin;
	public boolean netdiskFileTransfer;
	public int friendVerifyMode;
	private boolean securityFunctionOpen;
	private boolean securityCodeOpen;
	private int securityCodeDeadline;
    /**
     * Stored under CcSettingPrefs' security code entry rather than an entry of its own.
     */
    private String extraData;
	private boolean fingerprintVerifyOpen;
	/**
	 * sdmsgPeriod and locked change only through their setters, and neither load nor save carries
	 * them.
	 */
	private int sdmsgPeriod;
	private boolean locked;

    private CoService coService;

	/**
	 * Null until load succeeds and again after reset. save passes it as the preference key.
	 */
	private String userMail;
	
	public SettingData(CoService coService) {
		this.coService = coService;

		imageBackUp = false;
		videoBackUp = true;

		voiceFeedback = true;
		videoFeedback = true;
		earphoneMode = false;
		recordMsgSetting = 0;

		fontSize = -1;
		isBothOnline = true;
		displayMsgDetail = true;
		msgVibrate = true;
		msgVoice = true;
		rememberPsd = true;
		autoLogin = true;
		netdiskFileTransfer = true;
		friendVerifyMode = 0x1;
		securityFunctionOpen = false;
		securityCodeOpen = false;
        securityCodeDeadline = -1;
		extraData = "";
		fingerprintVerifyOpen = true;

	}
	
	public void reset() {
		// Unlike the constructor, reset also forgets userMail. sdmsgPeriod and locked keep their
		// values.
		this.userMail = null;

		imageBackUp = false;
		videoBackUp = true;
		earphoneMode = false;
		voiceFeedback = true;
		videoFeedback = true;
		fontSize = -1;
		isBothOnline = true;
		displayMsgDetail = true;
		msgVibrate = true;
		msgVoice = true;
		rememberPsd = true;
		autoLogin = true;
		netdiskFileTransfer  = true;
		friendVerifyMode = 0x1;
		recordMsgSetting = 0;
		securityFunctionOpen = false;
		securityCodeOpen = false;
		securityCodeDeadline = -1;
		extraData = "";
		fingerprintVerifyOpen = true;

	}
	
	public boolean load(String mail) {
		boolean result = false;
		
		// Resetting first keeps a failed load from leaving a previous user's values in place.
		reset();

		CcSettingPrefs pref = CcSettingPrefs.getInstance(this.coService, mail, true);
		// A null preference object makes load return false with the defaults in place.
		if (pref != null) {
			this.userMail = mail;
			
			this.imageBackUp = pref.getImageBackup(false);
			this.videoBackUp = pref.getVideoBackup(true);
			this.voiceFeedback = pref.getVoiceFeedback(true);
			this.videoFeedback = pref.getVideoFeedback(true);
			this.earphoneMode = pref.getEarphoneMode(false);
			this.fontSize = pref.getMsgFontSize(-1);
			this.isBothOnline = pref.getBothOnline(true);
			this.displayMsgDetail = pref.getDisplayMsgDetail(true);
			this.msgVibrate = pref.getMsgVibrate(true);
			this.msgVoice = pref.getMsgVoice(true);
			this.rememberPsd = pref.getRememberPassword(true);
			this.autoLogin = pref.getAutoLogin(true);
			this.netdiskFileTransfer  = pref.getNetdiskFileTransfer(true);
			this.friendVerifyMode = pref.getFriendVerifyMode(0x1);
			this.recordMsgSetting = pref.getRecordMsgSetting(0);
			this.securityFunctionOpen = pref.isSecurityFunctionOpen(false);
			this.securityCodeOpen = pref.isSecurityCodeOpen(false);
			this.securityCodeDeadline = pref.getSecurityFunctionDeadLine(-1);
            this.extraData = pref.getSecurityCode("");
			this.fingerprintVerifyOpen = pref.getSecurityFingerCode(true);
			logState("read");

			result = true;
		}
		
		return result;
	}
	
	public boolean save() {
		boolean result = true;

		// Uses the mail from the last successful load, or null if there was none. Only a null
		// preference object makes save return false.
		CcSettingPrefs pref = CcSettingPrefs.getInstance(this.coService, this.userMail, true);
		if (pref == null) {
			result = false;
		} else {
			pref.setImageBackup(this.imageBackUp);
			pref.setVideoBackup(this.videoBackUp);
			pref.setVoiceFeedback(this.voiceFeedback);
			pref.setVideoFeedback(this.videoFeedback);
			pref.setEarphoneMode(this.earphoneMode);
			pref.setMsgFontSize(this.fontSize);
			pref.setBothOnline(this.isBothOnline);
			pref.setDisplayMsgDetail(this.displayMsgDetail);
			pref.setMsgVibrate(this.msgVibrate);
			pref.setMsgVoice(this.msgVoice);
			pref.setRememberPassword(this.rememberPsd);
			pref.setAutoLogin(this.autoLogin);
			pref.setNetdiskFileTransfer(this.netdiskFileTransfer);
			pref.setFriendVerifyMode(this.friendVerifyMode);
			pref.setRecordMsgSetting(this.recordMsgSetting);
			pref.setSecurityFunctionOpen(this.securityFunctionOpen);
			pref.setSecurityCodeOpen(securityCodeOpen);
			pref.setSecurityFunctionDeadLine(securityCodeDeadline);
			pref.setSecurityFingerCode(fingerprintVerifyOpen);
            pref.setSecurityCode(this.extraData);
			
			logState("save");
		}
		
		return result;
	}
	
	/**
	 * Logs the operation name, userMail and every persisted field except extraData.
	 */
	private void logState(String operation) {
		Logger2.info("CCSettingData, " + operation + ", userMail=" + this.userMail
				+ ", imageBackUp=" + imageBackUp
				+ ", videoBackUp=" + videoBackUp
				+ ", voiceFeedback=" + voiceFeedback
				+ ", videoFeedback=" + videoFeedback
				+ ", earphoneMode=" + earphoneMode
				+ ", fontSize=" + fontSize
				+ ", isBothOnline=" + isBothOnline
				+ ", displayMsgDetail=" + displayMsgDetail
				+ ", msgVibrate=" + msgVibrate
				+ ", msgVoice=" + msgVoice
				+ ", rememberPsd=" + rememberPsd
				+ ", m_netdiskFiletTransfer=" + netdiskFileTransfer
				+ ", mFriendVerifyMode=" + friendVerifyMode
				+ ", mIsOpenSecurityFunction=" + securityFunctionOpen
				+ ", mIsOpenSecurityCode=" + securityCodeOpen
				+ ", mSecurityCodeDeadline=" + securityCodeDeadline
				+ ", mIsOpenFingerprintVerify=" + fingerprintVerifyOpen
				+ ", mRecordMsgSetting=" + recordMsgSetting
				+ ", autoLogin=" + autoLogin
				);
	}

	public void setImageBackUp(boolean imageBackUp) {
		this.imageBackUp = imageBackUp;
	}

	public void setVoiceFeedback(boolean voiceFeedback) {
		this.voiceFeedback = voiceFeedback;
	}

	public void setVideoFeedback(boolean videoFeedback) {
		this.videoFeedback = videoFeedback;
	}

	public void setRecordMsgSetting(int recordMsgSetting) {
		this.recordMsgSetting = recordMsgSetting;
	}

	public void setEarphoneMode(boolean earphoneMode) {
		this.earphoneMode = earphoneMode;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setDisplayMsgDetail(boolean displayMsgDetail) {
		this.displayMsgDetail = displayMsgDetail;
	}

	public void setMsgVibrate(boolean msgVibrate) {
		this.msgVibrate = msgVibrate;
	}

	public void setMsgVoice(boolean msgVoice) {
		this.msgVoice = msgVoice;
	}

	public void setFriendVerifyMode(int mode) {
		this.friendVerifyMode = mode;
	}

    public boolean isSecurityFunctionOpen() {
        return this.securityFunctionOpen;
    }

    public void setSecurityFunctionOpen(boolean isOpen) {
        this.securityFunctionOpen = isOpen;
    }

	public void setSecurityCodeOpen(boolean isOpen) {
		this.securityCodeOpen = isOpen;
	}

	public void setFingerprintVerifyOpen(boolean isOpen) {
		this.fingerprintVerifyOpen = isOpen;
	}

	public void setSecurityCodeDeadline(int deadline) {
		this.securityCodeDeadline = deadline;
	}

    public void setExtraData(String data) {
        this.extraData = data;
    }

	public void setSdmsgPeriod(int period) {
		this.sdmsgPeriod = period;
	}

	public void setLocked(boolean isLocked) {
		this.locked = isLocked;
	}
}
