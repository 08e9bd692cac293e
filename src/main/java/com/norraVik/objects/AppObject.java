package com.norraVik.objects;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.SearchFilter;
import com.norraVik.processPM.ItemListMessage;

/**
 * A web application one can chat with (object type 4). Its icon is fetched from iconPath and
 * stored locally under the name getIconKey gives.
 */
public class AppObject extends ChatObject {
	private String iconPath = "";
	private int appFlag = 0;
	private int appStatus = 0;
	/**
	 * Position in the office assistant, -1 when the app is not shown there.
	 */
	private int rank = -1;
	private int officeAssistantIndex = 0;
	private int updateTime = 0;

	public AppObject(CoService service, int id) {
		super(service, 4, id);
	}

	/**
	 * Address of the app's icon.
	 */
	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = (iconPath == null ? "" : iconPath);
	}

	/**
	 * Local file name of the icon: "h_" plus the last part of the address. For
	 * "http://host/an/app@6_96.png" it gives "h_app@6_96.png"; with no address it is "".
	 */
	public String getIconKey() {
		if (TextUtils.isEmpty(iconPath)) {
			return "";
		}
		return "h_" + iconPath.substring(iconPath.lastIndexOf('/') + 1);
	}

	public int getAppFlag() {
		return appFlag;
	}

	public void setAppFlag(int appFlag) {
		this.appFlag = appFlag;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getOfficeAssistantIndex() {
		return officeAssistantIndex;
	}

	public void setOfficeAssistantIndex(int officeAssistantIndex) {
		this.officeAssistantIndex = officeAssistantIndex;
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public boolean isAccepted(SearchFilter filter) {
		return filter.mIsAcceptWebApp;
	}

	@Override
	protected void writeFieldsToPacket(ItemListMessage packet, int index, boolean withDetail) {
		super.writeFieldsToPacket(packet, index, withDetail);

		packet.setAuthor(index, getIconKey());
		packet.setDescription(index, this.iconPath);
		packet.setMode(index, this.appFlag);
		packet.setLevel(index, this.appStatus);
		packet.setRank(index, this.rank);
		packet.setSortKey(index, this.officeAssistantIndex);
	}
}
