/*
 * Holds one place as a latitude/longitude pair plus country, province, city, district, street and
 * place-name text, and moves it to and from a flat JSONObject under fixed keys. getLocationJson
 * writes every field, and setLocationByJsonStr reads them back while keeping current values for
 * absent keys. getAddress and getDetailAddress join the text fields for display and for
 * isSameAddressData. Instances are mutable and Serializable, and the copy constructor and
 * setLocationData replace all fields at once.
 */
package com.norraVik.objects;

import com.amap.api.maps2d.model.LatLng;
import com.norraVik.misc.Logger2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressData implements Serializable{

	// 经纬度
	private double mLatitude;
	/**
	 * Both coordinates stay 0.0 until set, so an unfilled object yields the point (0, 0) from
	 * getLatLng.
	 */
	private double mLongitude;

	// 国家
	private String mCountry = "";
	// 省份
	private String mProvince = "";
	// 城市
	private String mCity = "";
	// 区/县
	private String mDistrict = "";
	// 街道
	private String mStreet = "";
	// 具体地址名称
	private String mPlaceName = "";
	
	/**
	 * Key names are shared by getLocationJson and setLocationByJsonStr, so renaming one changes
	 * the JSON format in both directions.
	 */
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_PROVINCE = "province";
	private static final String KEY_CITY = "city";
	private static final String KEY_DISTRICT = "district";
	private static final String KEY_STREET = "street";
	private static final String KEY_PLACE_NAME = "placeName";

    public AddressData() {

    }

	/**
	 * A null source leaves the defaults of 0.0 coordinates and empty strings instead of throwing.
	 */
	public AddressData(AddressData data) {
        if (data != null) {
            mLatitude = data.mLatitude;
            mLongitude = data.mLongitude;
            mCountry = data.mCountry;
            mProvince = data.mProvince;
            mCity = data.mCity;
            mDistrict = data.mDistrict;
            mStreet = data.mStreet;
            mPlaceName = data.mPlaceName;
        }
    }

    public void setLocationData(double latitude, double longitude, String country, String province, String city,
                                String district, String street, String placeName){
        mLatitude = latitude;
        mLongitude = longitude;
        mCountry = country;
        mProvince = province;
        mCity = city;
        mDistrict = district;
        mStreet = street;
        mPlaceName = placeName;
    }

    public JSONObject getLocationJson() {
        JSONObject locationJSON = new JSONObject();
        // JSONObject.put rejects a NaN or infinite double, so only the coordinate puts can fail.
        // The catch logs the error and returns whatever keys were already written; for example, a
        // NaN longitude gives an empty object.
        try {
            locationJSON.put(KEY_LONGITUDE, mLongitude);
            locationJSON.put(KEY_LATITUDE, mLatitude);
            locationJSON.put(KEY_COUNTRY, mCountry);
            locationJSON.put(KEY_PROVINCE, mProvince);
            locationJSON.put(KEY_CITY, mCity);
            locationJSON.put(KEY_DISTRICT, mDistrict);
            locationJSON.put(KEY_STREET, mStreet);
            locationJSON.put(KEY_PLACE_NAME, mPlaceName);
        } catch (JSONException e) {
            Logger2.error("attendance~", e);
        }
        return locationJSON;
    }

    public String getLocationJsonStr(){
        return getLocationJson().toString();
    }

    /**
     * Each optDouble/optString call falls back to the current field, so a partial object such as
     * {"city":"X"} changes only the city and keeps everything else.
     */
    public void setLocationByJsonStr(JSONObject jsonObject) {
        mLongitude = jsonObject.optDouble(KEY_LONGITUDE, mLongitude);
        mLatitude = jsonObject.optDouble(KEY_LATITUDE, mLatitude);
        mCountry = jsonObject.optString(KEY_COUNTRY, mCountry);
        mProvince = jsonObject.optString(KEY_PROVINCE, mProvince);
        mCity = jsonObject.optString(KEY_CITY, mCity);
        mDistrict = jsonObject.optString(KEY_DISTRICT, mDistrict);
        mStreet = jsonObject.optString(KEY_STREET, mStreet);
        mPlaceName = jsonObject.optString(KEY_PLACE_NAME, mPlaceName);
    }

	public void setLongitude(double longitude){
		mLongitude = longitude;
	}
	public void setLatitude(double latitude){
		mLatitude = latitude;
	}
	public double getLongitude(){
		return mLongitude;
	}
	public double getLatitude(){
		return mLatitude;
	}
	public LatLng getLatLng(){
		return new LatLng(mLatitude, mLongitude);
	}
	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;

	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		this.mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}
	
	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String district) {
		this.mDistrict = district;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		this.mStreet = street;
	}

	public String getPlaceName() {
		return mPlaceName;
	}

	public void setPlaceName(String placeName) {
		this.mPlaceName = placeName;
	}

	public String getAddress(){
		return mProvince + mCity + mDistrict + mStreet ;
	}
	/**
	 * Differs from getAddress only by the appended place name.
	 */
	public String getDetailAddress(){
		return mProvince + mCity + mDistrict + mStreet + mPlaceName;
	}

	/**
	 * Compares only the joined text, never the coordinates or the country, so two points with
	 * equal text count as the same. The detail check adds the place name once the address text
	 * matches.
	 */
	public boolean isSameAddressData(AddressData addressData) {
		if (addressData == null)
			return false;
		if (!getAddress().equals(addressData.getAddress()))
			return false;
		if (!getDetailAddress().equals(addressData.getDetailAddress()))
			return false;
		return true;
	}

}
