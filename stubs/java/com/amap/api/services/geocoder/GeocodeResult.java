// Stand-in for the AMap search SDK (com.amap.api.services). The served SDK (search 7.9.0) runs here
// but sends every search to AMap servers, so a host stand-in is used: each query is recorded in a
// public static field and logged, and the listener is answered from the places the map service knows
// (PoiSearch.knownPlaces, which the host fills).
package com.amap.api.services.geocoder;

/** Result of an address-to-point search; the app starts none, so it carries nothing. */
public class GeocodeResult {
}
