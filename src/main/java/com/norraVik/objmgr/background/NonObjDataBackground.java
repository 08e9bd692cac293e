/*
 * Owns the settings object, the video state and a per-account cache of offline data managers, and
 * handles login-settings requests sent under message code 25. The constructor creates SettingData
 * and VideoState up front, while the offline map is created on first use. Sub-command 0 walks the
 * listed setting IDs and compares each incoming value with the current SettingData field. It
 * applies local-only changes at once and notes which server-bound groups changed, then saves once
 * and sends each changed group in a single protocol call. The other sub-commands either forward a
 * request to a protocol class or post a reply message back to the front end.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Department;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objects.ProfileData;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.SettingData;
import com.norraVik.objmgr.VideoState;
import com.norraVik.offline.OfflineDataMgr;
import com.norraVik.prefs.OffLineDataPrefs;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.protocol.AppPayServiceProtocol;
import com.norraVik.protocol.FriendVerifyModeProtocol2;
import com.norraVik.protocol.GlobalSettingsProtocol2;
import com.norraVik.protocol.LoginOptionProtocol;
import com.norraVik.protocol.NotifySettingsProtocol;
import com.norraVik.protocol.ReportStateCheckProtocol;
import com.norraVik.protocol.ReportViolationProtocol;
import com.norraVik.serialization.ReportViolationData;

/**
 * CoService的组成部分，保存软件设置(SettingData)、视频状态(VideoState)以及按账号缓存的离线数据管理对象，
 * 并处理前端发来的登录设置相关消息
 */

public class NonObjDataBackground extends BaseBackground
{
	private SettingData dataMgr = null; // 软件设置相关类
	private VideoState cacheMgr = null; // 视频相关类
	// key保存的是account,value为OfflineDataMgr
	private HashList<String, OfflineDataMgr> offlineDataMgrs = null; // 离线数据相关类
	/**
	 * Set to true by loadMiscData before the settings load, whether or not the load succeeds.
	 */
	private boolean miscLoaded = false;

	public NonObjDataBackground(CoService service)
	{
		super(service);
		this.dataMgr = new SettingData(this.m_service);
		this.cacheMgr = new VideoState();
	}

	@Override
	public void registerActivityMsgHandlers()
	{
		// Unknown sub-commands reach default and are ignored.
		this.m_service.registerMsgHandler(25, new NotifyDispatcher.NotifyCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				LoginSettingsMessage dataMessage = LoginSettingsMessage.fromBundle(msg.getData());
				switch (dataMessage.getSubCMD())
				{
				case 0:
					// paraIDArray lists which settings this message carries; only those IDs are
					// compared, so values for unlisted settings are ignored.
					int[] paraIDArray = dataMessage.getIntArray2();

					// Server-bound values start from the current settings so that a pair sent
					// together keeps its unchanged partner: if only autoLogin flips to true while
					// rememberPsd is already true, prepareRememberAndAutoLogin receives true,
					// true. The flags that mark a pending save or send start false.
					boolean isCareAboutImageAndAudio = false;
					boolean isCareAboutImageBackUp = dataMgr.imageBackUp;
					boolean isCareAboutEarPhone = dataMgr.earphoneMode;
					boolean isCareAboutLoginSettings = false;
					boolean isCareAboutRememberPassword = dataMgr.rememberPsd;
					boolean isCareAboutAutoLogin = dataMgr.autoLogin;
					boolean isSaveData = false;
					boolean isCareAboutNotifyFlag = false;
					boolean isCareAboutMsgVoice = dataMgr.msgVoice;
					boolean isCareAboutMsgViberate = dataMgr.msgVibrate;
					boolean isFriendModifyPermission = false;
					int permission = dataMgr.friendVerifyMode;
					for (int i = 0; i < paraIDArray.length; i++)
					{
						switch (paraIDArray[i])
						{
						// For IDs 0, 1, 3 and 4 the new value is not written to dataMgr here; it
						// only reaches the server call after the loop.
						case 0:
							boolean imageBackFlag = dataMessage.isImageBackUp();
							if (dataMgr.imageBackUp != imageBackFlag)
							{
								isCareAboutImageAndAudio = true;
								isCareAboutImageBackUp = imageBackFlag;
							}
							break;

						case 1:
							boolean earphoneFlag = dataMessage.isEarphoneMode();
							if (dataMgr.earphoneMode != earphoneFlag)
							{
								isCareAboutImageAndAudio = true;
								isCareAboutEarPhone = earphoneFlag;
							}
							break;

						case 2:
							int fontSize = dataMessage.getFontSize();
							if (dataMgr.fontSize != fontSize)
							{
								// Local settings such as font size are applied at once and only
								// mark the data for the single save after the loop.
								dataMgr.setFontSize(fontSize);
								isSaveData = true;
							}
							break;

						case 3:
							boolean rememberPassword = dataMessage.isRememberPass();
							if (dataMgr.rememberPsd != rememberPassword)
							{
								isCareAboutLoginSettings = true;
								isCareAboutRememberPassword = rememberPassword;
							}
							break;

						case 4:
							boolean autoLogin = dataMessage.isAutoLogin();
							if (dataMgr.autoLogin != autoLogin)
							{
								isCareAboutLoginSettings = true;
								isCareAboutAutoLogin = autoLogin;
							}
							break;

						case 5:
							boolean displayMsgDetail = dataMessage.isDisplayMsgDetail();
							if (dataMgr.displayMsgDetail != displayMsgDetail)
							{
								dataMgr.setDisplayMsgDetail(displayMsgDetail);

								// The chat message manager also receives the new value.
								m_service.getChatMsgManager().setDisplayMsgDetail(displayMsgDetail);
								isSaveData = true;
							}
							break;

						case 6:
							boolean msgViberate = dataMessage.isMsgVibrate();
							if (dataMgr.msgVibrate != msgViberate)
							{
								// Vibrate and voice change both the stored setting and the notify
								// flags, which are sent together after the loop.
								dataMgr.setMsgVibrate(msgViberate);
								isCareAboutNotifyFlag = true;
								isCareAboutMsgViberate = msgViberate;
								isSaveData = true;
							}
							break;

						case 7:
							boolean msgVoice = dataMessage.isMsgVoice();
							if (dataMgr.msgVoice != msgVoice)
							{
								dataMgr.setMsgVoice(msgVoice);
								isCareAboutNotifyFlag = true;
								isCareAboutMsgVoice = msgVoice;
								isSaveData = true;
							}
							break;

						case 9:
							boolean voiceFeedback = dataMessage.isVoiceFeedback();
							if (dataMgr.voiceFeedback != voiceFeedback)
							{
								dataMgr.setVoiceFeedback(voiceFeedback);
								isSaveData = true;
							}
							break;

						case 10:
							boolean videoFeedback = dataMessage.isVideoFeedback();
							if (dataMgr.videoFeedback != videoFeedback)
							{
								dataMgr.setVideoFeedback(videoFeedback);
								isSaveData = true;
							}
							break;

						case 14:
							boolean videoBackUp = dataMessage.isVideoBackUp();
							if (dataMgr.videoBackUp != videoBackUp)
							{
								// videoBackUp is assigned directly without a setter, then saved
								// with the rest.
								dataMgr.videoBackUp = videoBackUp;
								isSaveData = true;
							}
							break;

						case 16:
							int friendPermission = dataMessage.getFriendVerifyMode();
							if (dataMgr.friendVerifyMode != friendPermission)
							{
								// A new friend verify mode is stored locally and also sent to the
								// server as JSON after the loop.
								dataMgr.setFriendVerifyMode(friendPermission);
								isSaveData = true;
								isFriendModifyPermission = true;
								permission = friendPermission;
							}
							break;

						case 17:
							int newRecordMsgValue = dataMessage.getRecordMsgSetting();
							if (dataMgr.recordMsgSetting != newRecordMsgValue)
							{
								dataMgr.setRecordMsgSetting(newRecordMsgValue);
								isSaveData = true;
							}
							break;
							// 未知类型
						default:
							break;
						}
					}

					// One save covers any number of local changes, and it runs before the server
					// calls below.
					if (isSaveData)
					{
						dataMgr.save();
					}

					if (isCareAboutLoginSettings)
					{
						LoginOptionProtocol.prepareRememberAndAutoLogin(m_service, isCareAboutRememberPassword, isCareAboutAutoLogin);
					}
					if (isFriendModifyPermission)
					{
						Logger2.trace("debugTest", "CCNonObjDataBG:onActivityMsg " + permission);
						// The constant 3 is passed in its string form into the JSON together with
						// the new mode.
						String json = FriendVerifyModeProtocol2.buildJsonString("" + 3, permission);
						FriendVerifyModeProtocol2.sendPayload(json);
					}
					if (isCareAboutImageAndAudio)
					{
						LoginOptionProtocol.sendImageAndEarphone(m_service, isCareAboutImageBackUp, isCareAboutEarPhone);
					}
					if (isCareAboutNotifyFlag)
					{
						NotifySettingsProtocol.sendFlags(m_service, isCareAboutMsgVoice, isCareAboutMsgViberate, true);
					}
					break;

					case 8:		// 获取 pay 信息
						AppPayServiceProtocol.requestPayInfo();
						break;

					case 6:
						boolean desItem = dataMessage.isFlag14();
						String descript = dataMessage.getText15();
						AppPayServiceProtocol.sendSetting(m_service, desItem, descript);
						break;

					case 7:
						boolean zallarixTrue = dataMessage.isFingerprintVerifyOpen();
						// The fingerprint setting is reached through the service's background data
						// manager, null-checked, and saved immediately instead of through the loop
						// above.
						SettingData data = m_service.getBackgroundDataMgr().getDataMgr();
						if (data != null) {
							data.setFingerprintVerifyOpen(zallarixTrue);
							data.save();
						}
						break;

					case 9:
						String profileHash = dataMessage.getText19();
						String profileInfo = "";
						// Only hash types 1 and 3 build a label; any other type still gets a reply
						// with profileInfo as initialised.
						switch (BaseChatObject.parseHashType(profileHash)) {
							case 1: {
								GroupInfo3 group = m_service.getObjectManager().getNorGroup(BaseChatObject.parseHashId(profileHash));
								profileInfo = group.composeLabel(group.getGroupId(), group.getSelfNickname());
								break;
							}
							case 3: {
								Department department = m_service.getObjectManager().getCoGroup(BaseChatObject.parseHashId(profileHash));
								// The value returned by resetUnreadCount serves as the enterprise
								// ID for the profile lookup and the mirror department. The label
								// index is that profile's index when it is locked, and -1
								// otherwise.
								int unreadId = department.resetUnreadCount();
								ProfileData profileData = m_service.getObjectManager().getEnterpriseInfo(unreadId);
								int index = -1;
								if (profileData.isLocked()) {
									index = profileData.getIndex();
								}
								Logger2.trace("mirror_zh", "CCNonObjDataBG:onActivityMsg:281:isOpen=" + profileData.isLocked() + ",waterFlag=" + index);
								profileInfo = department.composeLabel(index, CoService.getInstance().getCurrentUser().getMirrorDept(unreadId));
								break;
							}
						}

						// The reply under sub-command 9 echoes the hash in text19 beside the label
						// in text18.
						LoginSettingsMessage loginSettingsMessage = LoginSettingsMessage.create(9);
						loginSettingsMessage.setText19(profileHash);
						loginSettingsMessage.setText18(profileInfo);
						m_service.postProcessMessage(loginSettingsMessage);
						break;

					case 10:
						LoginSettingsMessage recordMsg = LoginSettingsMessage.create(10);
						// Answers with the current stored record message setting without changing
						// it.
						recordMsg.setRecordMsgSetting(dataMgr.recordMsgSetting);
						m_service.postProcessMessage(recordMsg);
						break;

					case 11:
						// The report payload is stored in the message under the simple class name
						// of ReportViolationData and cast back here.
						ReportViolationData reportViolationData = (ReportViolationData) dataMessage.getSerializable(ReportViolationData.class.getSimpleName());
						ReportViolationProtocol.sendReportViolation(reportViolationData);
						break;

					case 12:
						String hash = dataMessage.getText19();
						ReportStateCheckProtocol.sendReportStateCheck(hash);
						break;

					case 3:
						int period = dataMessage.getSdmsgPeriod();
						GlobalSettingsProtocol2.setSdmsgPeriod(period);
						break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void clean()
	{
		// Resets settings and video state in place while keeping the objects, clears the offline
		// cache if it was ever created, and drops the OffLineDataPrefs instance.
		this.dataMgr.reset();
		this.cacheMgr.reset();
		if (this.offlineDataMgrs != null)
		{
			this.offlineDataMgrs.clear();
		}
		OffLineDataPrefs.clearInstance();
	}

	public SettingData getDataMgr()
	{
		return dataMgr;
	}

	public VideoState getCacheMgr()
	{
		return cacheMgr;
	}

	public boolean loadMiscData(String account)
	{
		// A null or empty account falls back to the digit ID of the user saved under the MISC
		// path; if no such user loads, account stays as given and is still passed to load.
		if (account == null || account.length() == 0)
		{
			HistoryLoginUser user = HistoryLoginUser.load(this.m_service.getFileManager().getPath("MISC"));
			if (user != null)
			{
				account = user.getDigitId();
			}
		}
		// miscLoaded is set before the load, so it is true even when load returns false.
		this.miscLoaded = true;
		return this.dataMgr.load(account);
	}

	public OfflineDataMgr getOfflineDataMgr(String account)
	{
		// The map is created lazily on the first request.
		if (this.offlineDataMgrs == null)
		{
			this.offlineDataMgrs = new HashList<String, OfflineDataMgr>();
		}
		OfflineDataMgr mgr = this.offlineDataMgrs.get(account);
		if (mgr == null)
		{
			// A manager is cached only when create succeeds; on null the call logs, caches nothing
			// and returns null, so a later call tries create again.
			mgr = OfflineDataMgr.create(this.m_service, account);
			if (mgr != null)
			{
				this.offlineDataMgrs.put(account, mgr);
			}
			else
			{
				Logger2.wtf("debugTest",
						"CCNonObjDataBG(getOfflineDataMgr)key is error: " + account);
			}
		}
		return mgr;
	}
}
