/*
 * Carries a map location: coordinates, a name and address parts, serialized through
 * SimpleByteBuffer with the coordinates written as text. applySpan only runs the inherited pass,
 * with a BaseClickSpan from createSpan. getFullAddress joins the address parts into one string.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;

import com.norraVik.chatMsg.span.BaseClickSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class LocationSpanData extends MessageContent{

	//---------------------------- 成员变量 -------------------------------------
	private double longitude;
	private double latitude;
	private String name;
	private String address;
	private String city;
	private String district;
	private String street;
	private String poi;

	//---------------------------- 初始化代码 -----------------------------------
	public LocationSpanData(){
		super(15);
		// A float literal widened to double; either way the value is 0.0.
		this.longitude = 0.0f;
		this.latitude = 0.0f;
		this.name = "";
		this.address = "";
		this.city = "";
		this.district = "";
		this.street = "";
		this.poi = "";
	}

	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		// Coordinates are written as decimal strings, for example 116.25 becomes "116.25", and
		// readFrom parses them back with Double.valueOf. Double's string form is exact enough to
		// restore the same double.
		buffer.writeString(String.valueOf(longitude));
		buffer.writeString(String.valueOf(latitude));
		buffer.writeString(this.name);
		buffer.writeString(this.address);
		buffer.writeString(this.city);
		buffer.writeString(this.district);
		buffer.writeString(this.street);
		buffer.writeString(this.poi);
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		// A stored string that is not a number makes Double.valueOf throw NumberFormatException,
		// which propagates out of readFrom before any later field is read.
		this.longitude = Double.valueOf(buffer.readString());
		this.latitude = Double.valueOf(buffer.readString());
		this.name = buffer.readString();
		this.address = buffer.readString();
		this.city = buffer.readString();
		this.district = buffer.readString();
		this.street = buffer.readString();
		this.poi = buffer.readString();
	}

	@Override
	protected Object createSpan(MainApp mainApp) {
		return new BaseClickSpan(mainApp);
	}

	@Override
	public void applySpan(MainApp mainApp, SpannableString spannableString) {
		super.applySpan(mainApp, spannableString);
	}
	
	//----------------------- get/set -------------------------
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	public String getFullAddress(){
		// Concatenates address, city, district and street in that order with no separator,
		// treating null as empty; name and poi are left out. For example, with city "X", street
		// "Y" and the rest empty, the result is "XY".
		StringBuilder sb = new StringBuilder();
		sb.append((address != null) ? address : "");
		sb.append((city != null) ? city : "");
		sb.append((district != null) ? district : "");
		sb.append((street != null) ? street : "");
		return sb.toString();
	}

}
