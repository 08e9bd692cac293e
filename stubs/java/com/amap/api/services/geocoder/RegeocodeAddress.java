// Stand-in for the AMap search SDK (com.amap.api.services). The served SDK (search 7.9.0) runs here
// but sends every search to AMap servers, so a host stand-in is used: each query is recorded in a
// public static field and logged, and the listener is answered from the places the map service knows
// (PoiSearch.knownPlaces, which the host fills).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private String formatAddress = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private StreetNumber streetNumber = new StreetNumber();
    private List<PoiItem> pois = new ArrayList<>();

    /** The address of the query's point: the known places within its radius, nearest first; the nearest names the province, city, district and address. */
    RegeocodeAddress(RegeocodeQuery query) {
        for (PoiItem place : PoiSearch.knownPlaces) {
            if (PoiSearch.metres(query.getPoint(), place.getLatLonPoint()) <= query.getRadius()) {
                pois.add(place);
            }
        }
        pois.sort(java.util.Comparator.comparingDouble(place -> PoiSearch.metres(query.getPoint(), place.getLatLonPoint())));
        if (!pois.isEmpty()) {
            province = pois.get(0).getProvinceName();
            city = pois.get(0).getCityName();
            district = pois.get(0).getAdName();
            formatAddress = pois.get(0).getSnippet();
        }
    }

    public String getFormatAddress() {
        return formatAddress;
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

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
