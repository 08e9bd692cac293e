package com.norraVik.objects;

import android.text.TextUtils;

import com.norraVik.misc.ConcurrentObjectList;

/**
 * One sign-in record: where it was made, its remark and the addresses of the pictures taken with
 * it. Keyed by the sign id.
 */
public class AddressInfo {
	private int keyId = -1;
	private int sortIndex = 0;
	private String label = "";
	private String countryName = "";
	private String stateName = "";
	private String cityName = "";
	private String ruralArea = "";
	private String districtName = "";
	private String streetName = "";
	private String houseNumber = "";
	private String provinceName = "";
	private ConcurrentObjectList<String> codeList = null;

	public AddressInfo(int keyId) {
		this.keyId = keyId;
	}

	/**
	 * The sign id the record is kept under.
	 */
	public int getAddressType() {
		return keyId;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setRuralArea(String ruralArea) {
		this.ruralArea = ruralArea;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	/**
	 * The address parts from the largest to the place itself, joined without separators. Empty
	 * parts are left out.
	 */
	public String getFullAddress() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[]{cityName, ruralArea, districtName, streetName, houseNumber, provinceName}) {
			if (!TextUtils.isEmpty(part)) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public ConcurrentObjectList<String> getCodeList() {
		return codeList;
	}

	public void setCodeList(ConcurrentObjectList<String> codeList) {
		this.codeList = codeList;
	}
}
