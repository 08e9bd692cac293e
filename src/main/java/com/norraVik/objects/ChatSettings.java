package com.norraVik.objects;

import com.norraVik.widget.ccenum.BooleanExtended;

/**
 * What the login user may do inside one enterprise: the back-stage manage rights, the create and
 * modify limits, and the company's own limits. Values the server has not sent yet stay UNDEFINE.
 */
public class ChatSettings {
	private int typeId = -1;

	// 后台管理权限
	private boolean vibrate = false;     // 通讯录管理
	private boolean showPreview = false; // 群组管理
	private boolean pinned = false;      // 应用管理
	private boolean muted = false;       // 权限管理
	private boolean hidden = false;      // 隐私安全

	// 个人在企业内的限制
	private BooleanExtended autoDownload = BooleanExtended.UNDEFINE;  // 修改昵称
	private BooleanExtended albumMode = BooleanExtended.UNDEFINE;     // 创建群
	private BooleanExtended backupMode = BooleanExtended.UNDEFINE;    // 签到设置
	private BooleanExtended syncMode = BooleanExtended.UNDEFINE;      // 上传个人网盘
	private BooleanExtended encryptMode = BooleanExtended.UNDEFINE;   // 阅后即焚
	private byte quotaLevel = 0;                                      // CRM 权限

	// 企业的限制
	private byte displayOrder = 0;
	private byte maxCount = 0;
	private BooleanExtended notifyMode = BooleanExtended.UNDEFINE;
	private BooleanExtended soundMode = BooleanExtended.UNDEFINE;

	public ChatSettings(int typeId) {
		this.typeId = typeId;
	}

	/**
	 * The enterprise id.
	 */
	public int getTypeId() {
		return typeId;
	}

	/**
	 * Clears the five manage rights before a new list of them is applied.
	 */
	public void resetFlags() {
		vibrate = false;
		showPreview = false;
		pinned = false;
		muted = false;
		hidden = false;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isShowPreview() {
		return showPreview;
	}

	public void setShowPreview(boolean showPreview) {
		this.showPreview = showPreview;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setAutoDownload(BooleanExtended autoDownload) {
		this.autoDownload = autoDownload;
	}

	public BooleanExtended getAutoDownload() {
		return autoDownload;
	}

	public BooleanExtended getAlbumMode() {
		return albumMode;
	}

	public void setAlbumMode(BooleanExtended albumMode) {
		this.albumMode = albumMode;
	}

	public BooleanExtended getBackupMode() {
		return backupMode;
	}

	public void setBackupMode(BooleanExtended backupMode) {
		this.backupMode = backupMode;
	}

	public BooleanExtended getSyncMode() {
		return syncMode;
	}

	public void setSyncMode(BooleanExtended syncMode) {
		this.syncMode = syncMode;
	}

	public BooleanExtended getEncryptMode() {
		return encryptMode;
	}

	public void setEncryptMode(BooleanExtended encryptMode) {
		this.encryptMode = encryptMode;
	}

	public int getQuotaLevel() {
		return quotaLevel;
	}

	public void setQuotaLevel(byte quotaLevel) {
		this.quotaLevel = quotaLevel;
	}

	public byte getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(byte displayOrder) {
		this.displayOrder = displayOrder;
	}

	public byte getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(byte maxCount) {
		this.maxCount = maxCount;
	}

	public BooleanExtended getNotifyMode() {
		return notifyMode;
	}

	public void setNotifyMode(BooleanExtended notifyMode) {
		this.notifyMode = notifyMode;
	}

	public BooleanExtended getSoundMode() {
		return soundMode;
	}

	public void setSoundMode(BooleanExtended soundMode) {
		this.soundMode = soundMode;
	}
}
