// Stand-in for the AMap search SDK (com.amap.api.services). The served SDK (search 7.9.0) runs here
// but sends every search to AMap servers, so a host stand-in is used: each query is recorded in a
// public static field and logged, and the listener is answered from the places the map service knows
// (PoiSearch.knownPlaces, which the host fills).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;
    private final int pageCount;

    public PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
        this.query = query;
        this.pois = pois;
        this.pageCount = pageCount;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    public int getPageCount() {
        return pageCount;
    }
}
