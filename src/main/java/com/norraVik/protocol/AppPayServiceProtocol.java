/*
 * Handles command 2193: it fetches per-enterprise settings and sets a security code.
 * requestPayInfo sends sub-command 1 with no body. sendSetting stores enabled and passwd on the
 * shared instance and sends sub-command 2, which packBody writes out. A sub-command 1 reply parses
 * a GBK JSON document into per-enterprise ProfileData flags, a safe-code record and a file
 * address, then updates the message-key holder, may queue a key fetch and saves SettingData. A
 * sub-command 2 reply stores the new code state and posts a LoginSettingsMessage.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.objmgr.SettingData;
import com.norraVik.objects.ProfileData;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.task.GetMsgKeyTask;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPayServiceProtocol extends MultiSubProtocol {
	private boolean enabled = false;
	private String passwd = null;

	public AppPayServiceProtocol(CoService service) {
		super(2193, service);
	}

	/**
	 * 发送请求服务状态列表的协议命令
	 */
	public static void requestPayInfo() {
		AppPayServiceProtocol p = (AppPayServiceProtocol) CoService
				.getInstance().getProtocolHandler()
				.getCCProtocol(2193);
		p.sendWithSub(1);
	}

	/**
	 * 发送安全码的设置
	 *
	 * @param service
	 * @param enabled
	 * @param passwd
	 */
	public static void sendSetting(CoService service, boolean enabled,
			String passwd) {
		AppPayServiceProtocol p = (AppPayServiceProtocol) service
				.getProtocolHandler().getCCProtocol(2193);
		p.enabled = enabled;
		p.passwd = passwd;
		p.sendWithSub(2);
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer buffer) {
		// Only sub-command 2 has a body; sub-command 1 is sent without one.
		switch (subCmd) {
		case 2:
			buffer.writeByte((byte) 1);
			// On the wire, 0 means enabled and 1 disabled, which matches the replies, where a
			// switch value of 0 means on.
			buffer.writeByte((byte) (this.enabled ? 0 : 1));
			buffer.writeGbkString(this.passwd);
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		int subCmd = buffer.readByte();
		switch (subCmd) {
		case 1: {
			final byte ret = buffer.readByte();
			// 解析
			Logger2.info("mirror_zh", "NsAppPayService:onRespond:78:res="
					+ ret);

			// These defaults are what get stored when the result is not 0. If JSON parsing stops
			// part way, values assigned before the exception keep their parsed values.
			boolean thirdEncryptSwitch = false;
			boolean safePwdSwitch = false;
			boolean safePwdSetSwitch = false;
			String safePwd = "";
			int safePwdDeadline = 0;
			String encryptAddr = null;
			if (ret == 0) {
				// 分析取得的信息
				m_service.getObjectManager().clearProfiles();
				JSONObject json;
				String bytesStr = buffer.readGbkString();
				try {
					json = new JSONObject(bytesStr);
					// 1、取得权限信息
					JSONObject classesInfo = json.getJSONObject("company_info");
					Iterator<String> keys = classesInfo.keys();
					while (keys.hasNext()) {
						final String key = keys.next();
						// Keys of company_info are parsed as integer enterprise ids.
						// safePwdDeadline is overwritten on each pass, so the last key iterated
						// supplies the stored deadline.
						final int id = Integer.parseInt(key);
						JSONObject infoPerClass = classesInfo
								.getJSONObject(key);
						// 过期时间
						safePwdDeadline = infoPerClass.getInt("deadline");
						// 开关指纹
						boolean fingetPrintEnabled = (0 == infoPerClass
								.getJSONObject("finger_unlock").getInt(
										"switch"));
						// 查看水印
						JSONObject p = infoPerClass.getJSONObject("watermark");
						final int showField = p.getInt("field");
						final boolean isShowWatermark = (p.getInt("switch") == 0);
						// 开关第三方加密
						final boolean thirdEncrypt = (0 == infoPerClass
								.getJSONObject("third_encrypt_switch")
								.getInt("switch"));

						// Each enterprise's flags are written onto its ProfileData, where a switch
						// value of 0 means on. For example, finger_unlock switch 0 gives
						// setSelected(true).
						final ProfileData cp = CoService.getInstance()
								.getObjectManager().getEnterpriseInfo(id);
						cp.setSelected(fingetPrintEnabled);
						cp.setLocked(isShowWatermark);
						cp.setIndex(showField);
						cp.setPinned(thirdEncrypt);

						// thirdEncryptSwitch becomes true if any enterprise has the switch on, and
						// the loop never sets it back to false.
						if (thirdEncrypt) {
							thirdEncryptSwitch = true;
						}
					}
					// 2、安全码
					JSONObject extendInfo = json.getJSONObject("extend_info");
					JSONObject p = extendInfo.getJSONObject("safe_passwd");
					// 安全码
					safePwd = p.getString("safe_passwd");
					// 加密文件拉取地址
					encryptAddr = extendInfo.optString("encrypt_addr");
					// 安全码开关
					safePwdSwitch = (0 == p.getInt("safe_passwd_switch"));
					// This value comes from the enterprises' settings just parsed, not from the
					// response's safe_passwd part.
					safePwdSetSwitch = CoService.getInstance().getObjectManager()
							.hasEnterpriseUnread();

					// Posted only when the whole JSON parses; a JSONException skips it.
					LoginCmd login = LoginCmd.create(37);
					login.setFlagFour(thirdEncryptSwitch);
					m_service.postProcessMessage(login);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (ret == 1) {
				m_service.getObjectManager().clearProfiles();
			}

			// Runs for every sub-command 1 reply, so a failed result switches the key holder off,
			// because thirdEncryptSwitch is still false.
			MsgKeyHolder mkh = m_service.getMsgKeyHolder();
			mkh.setUsingMsgKey(thirdEncryptSwitch);
			Logger2.info("debugTest", "NsAppPayService,onRespond, " + thirdEncryptSwitch + " , " + TextUtils.isEmpty(encryptAddr) + " , " + TextUtils.isEmpty(mkh.getMsgKey()));
			// A key fetch is queued only when encryption is on, an address was supplied and no key
			// is held yet, so later replies do not fetch again once a key is present.
			if (thirdEncryptSwitch && !TextUtils.isEmpty(encryptAddr) && TextUtils.isEmpty(mkh.getMsgKey())) {
				GetMsgKeyTask msgKeyTask = new GetMsgKeyTask(mkh.userId, encryptAddr);
				m_service.getHttpUploadTaskMgr().addTask(msgKeyTask);
			}
			// 存储安全码
			SettingData sd = m_service.getBackgroundDataMgr()
					.getDataMgr();
			// Without setting data, nothing is stored.
			if (sd != null) {
				// All four values are written and then saved together in one save call.
				sd.setSecurityFunctionOpen(safePwdSetSwitch);
				sd.setSecurityCodeOpen(safePwdSwitch);
				sd.setSecurityCodeDeadline(safePwdDeadline);
				sd.setExtraData(safePwd);

				sd.save();
			}
			break;
		}

		case 2: {
			// The byte after the sub-command is read and ignored.
			buffer.readByte();
			final byte ret = buffer.readByte();
			final boolean isSuccess = (0 == ret);
			boolean isOpen = (0 == buffer.readByte());
			String safePwd = buffer.readGbkString();
			// 存储数据，设置数据缺失时不通知
			if (isSuccess) {
				SettingData sd = m_service.getBackgroundDataMgr()
						.getDataMgr();
				// This break leaves the switch, so with no setting data a successful reply posts
				// no LoginSettingsMessage, while a failed one still does.
				if (sd == null) {
					break;
				}
				sd.setSecurityCodeOpen(isOpen);
				// Opening the code also turns fingerprint verification on; closing it leaves that
				// setting as it was.
				if (isOpen) {
					sd.setFingerprintVerifyOpen(true);
				}
				sd.setExtraData(safePwd);
				sd.save();
			}

			LoginSettingsMessage ls = LoginSettingsMessage
					.create(6);
			ls.setFlag16(isSuccess);
			ls.setFlag14(isOpen);
			m_service.postProcessMessage(ls);
			break;
		}
		}
	}
}
