// Stand-in for the AMap search SDK (com.amap.api.services). The served SDK (search 7.9.0) runs here
// but sends every search to AMap servers, so a host stand-in is used: each query is recorded in a
// public static field and logged. A search around a point (a bound) is answered with code 1000: with
// no keyword, first the place at that point, named by its coordinates; then the known places within
// the bound's radius whose name or address holds the keyword, nearest first. A keyword search is answered from the places
// the map service knows (knownPlaces, which the host fills; empty: none): those whose name or address
// holds the keyword (and, when the query names a city, lie in it), one page of the query's size, code
// 1000. With no places known at all, a keyword search gets code 1804 (AMap server not reachable).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    /** The last query sent, with its bound, for a test to read. */
    public static volatile String lastRequest = null;

    /** The places the map service knows, for keyword searches. */
    public static final java.util.List<PoiItem> knownPlaces = new java.util.concurrent.CopyOnWriteArrayList<>();

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageNum;
        private int pageSize = 20;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        @Override
        public String toString() {
            return "Query{" + queryString + ", " + category + ", " + city + ", page " + pageNum + "/" + pageSize + "}";
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = distanceSort;
        }

        @Override
        public String toString() {
            return "SearchBound{" + center + ", " + radiusInMeters + "m, sorted " + distanceSort + "}";
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        lastRequest = query + " " + bound;
        Log.i("PoiSearch", "searchPOIAsyn " + lastRequest);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (bound == null) {
                    if (knownPlaces.isEmpty()) {
                        listener.onPoiSearched(null, 1804);
                        return;
                    }
                    ArrayList<PoiItem> found = new ArrayList<>();
                    for (PoiItem place : knownPlaces) {
                        boolean named = place.getTitle().contains(query.getQueryString()) || place.getSnippet().contains(query.getQueryString());
                        boolean inCity = query.getCity() == null || query.getCity().isEmpty() || query.getCity().equals(place.getCityName());
                        if (named && inCity) {
                            found.add(place);
                        }
                    }
                    int from = Math.min(found.size(), query.getPageNum() * query.getPageSize());
                    int pages = (found.size() + query.getPageSize() - 1) / query.getPageSize();
                    listener.onPoiSearched(new PoiResult(query, new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.getPageSize()))), pages), 1000);
                    return;
                }
                LatLonPoint at = bound.center;
                ArrayList<PoiItem> pois = new ArrayList<>();
                if (query.getQueryString().isEmpty()) {
                    pois.add(new PoiItem("", at, String.format(java.util.Locale.US, "%.4f, %.4f", at.getLatitude(), at.getLongitude()), ""));
                }
                ArrayList<PoiItem> near = new ArrayList<>();
                for (PoiItem place : knownPlaces) {
                    boolean named = place.getTitle().contains(query.getQueryString()) || place.getSnippet().contains(query.getQueryString());
                    if (named && metres(at, place.getLatLonPoint()) <= bound.radiusInMeters) {
                        near.add(place);
                    }
                }
                near.sort(java.util.Comparator.comparingDouble(place -> metres(at, place.getLatLonPoint())));
                pois.addAll(near);
                listener.onPoiSearched(new PoiResult(query, pois, 1), 1000);
            }
        });
    }

    /** Metres between two points on the earth. */
    public static double metres(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude()), dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
