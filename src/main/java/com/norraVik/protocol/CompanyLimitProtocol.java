package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.ChatSettings;
import com.norraVik.objects.CompanyContactData;
import com.norraVik.objmgr.background.ObjectCacheManager;
import com.norraVik.objmgr.background.SettingBG;
import com.norraVik.widget.ccenum.BooleanExtended;

public class CompanyLimitProtocol extends ProtocolBase {

	private int limitType = -1;

	public CompanyLimitProtocol(CoService service) {
		super(530, service);
	}

	public static void sendLimitType(int deviceType) {
		CompanyLimitProtocol protocol = (CompanyLimitProtocol) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(530);
		protocol.limitType = deviceType;
		protocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		out.writeInt(this.limitType);
		return true;
	}

	@Override
	public boolean onRespond(int sub_cmd, ReadBuffer buff) {
		// Counts are signed bytes. Values above 127 read as negative, and the loop then runs zero
		// times.
		byte nEnterprise = buff.readByte();
		for (int i = 0; i < nEnterprise; i++) {
			int enterpriseId = buff.readInt();
			byte nOperateSetting = buff.readByte();
			for (int j = 0; j < nOperateSetting; j++) {
				byte type = buff.readByte();
				byte value = buff.readByte();
				// Each (type, value) pair is applied immediately. Settings are saved once, after
				// all enterprises.
				applyLimit(super.m_service, enterpriseId, type, value);
			}
		}

		// Saved and notified even when the reply was empty or no enterprise matched.
		SettingBG bgData = super.m_service.getObjectManager().getBgU();
		super.m_service.getDatabaseManager().getSessionTable().saveUser(
				super.m_service.getObjectManager(), super.m_service.getMsgKeyHolder().userId);
		bgData.notifyHeadInfos();
		bgData.notifyCreateLimits();
		return true;
	}

	private static void applyLimit(CoService service, int enterpriseId, byte type, byte value) {
		ChatSettings ce = service.getVideoFloatManager().getItem(enterpriseId);
		ObjectCacheManager objTm = service.getObjectManager().getBgW();
		// For an unknown enterprise, each pair is logged and dropped.
		if (ce == null) {
			Logger2.info("multipleEnterprise", "NsCompanyLimit(setCompanyLimit) : enterprise is null: " + enterpriseId);
		} else {
			Logger2.info("multipleEnterprise", "0x212 : " + enterpriseId + " , " + type + " , " + value);
			switch (type) {

				case 1: {
					ce.setDisplayOrder(value);
					break;

				}

				case 2: {
					ce.setMaxCount(value);
					// A max-count value of 2 also resets the cached contact state, if an entry
					// exists.
					if (value == 2) {
						CompanyContactData contactData = service.getObjectManager().getBgW().find(enterpriseId);
						if (contactData != null) {
							contactData.resetState();
						}
					}
					break;
				}

				case 3: {

					if (value == 1) {
						// Value 1 creates the cache entry if it is missing and advances phase 0 to
						// 1. Other phases are kept.
						CompanyContactData contactData = objTm.getOrCreate(enterpriseId);
						if (contactData.getPhase() == 0) {
							contactData.setPhase(1);
						}
					}
					break;
				}

				case 4: {
					// This is inverted: value 0 means enabled, and any nonzero value means
					// disabled.
					ce.setNotifyMode(BooleanExtended.getBooleanExtended(value != 0 ? false : true));
					break;
				}

				case 5: {
					ce.setSoundMode(BooleanExtended.getBooleanExtended(value != 0 ? false : true));
					break;
				}
			}
		}
	}
}
