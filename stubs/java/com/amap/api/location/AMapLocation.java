// Stand-in for the AMap location SDK (com.amap.api.location). The served SDK (location 5.3.1) runs
// here but asks AMap servers for every fix, so a host stand-in is used: fixes come from Android's
// LocationManager (last known location), and each request is logged.
package com.amap.api.location;

import android.location.Location;

/** A fix with AMap's error code and address fields; error code 0 means the fix is valid. */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "";
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String adCode = "";
    String poiName = "";
    String address = "";
    String description = "";
    String locationDetail = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationDetail() {
        return locationDetail;
    }
}
