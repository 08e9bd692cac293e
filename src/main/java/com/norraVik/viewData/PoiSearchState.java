/*
 * Keeps the state of a paged point-of-interest search: its type, center location, keyword, page
 * and results. New results are gathered in pendingPois through addPendingPois and copied into
 * poiList by commitPendingPois, which replaces what was shown. resetPending empties the buffer and
 * its page counter for a new round. Both lists start null and are created on first need, so the
 * count and lookup methods treat null as empty.
 */
package com.norraVik.viewData;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.LinkedList;
import java.util.List;

public class PoiSearchState {

    /**
     * Fixed at construction; the no-argument constructor uses 1.
     */
    private final int searchType;
    private LatLonPoint location = null;
    private int page = 0;
    private int pageCounter = 0;
    private List<PoiItem> poiList = null;
    private List<PoiItem> pendingPois = null;
    private String keyword = null;

    public PoiSearchState()
    {
            this(1);
    }

    public PoiSearchState(int type)
    {
            this.searchType = type;
    }

    public int getSearchType()
    {
    	return this.searchType;
    }

    public int getPoiCount()
    {
    	return (poiList == null) ? 0 : poiList.size();
    }

    /**
     * Returns null rather than throwing when the list is missing or the index is outside
     * 0..size-1.
     */
    public PoiItem getPoi(int pos)
    {
    	if (poiList == null)
    	{
    		return null;
    	}
    	if ((pos < 0) || (pos >= poiList.size()))
    	{
    		return null;
    	}
    	return poiList.get(pos);
    }

    public void setPoiList(List<PoiItem> poiList)
    {
    	this.poiList = poiList;
    }

    /**
     * Clears the shown results in place, so a list passed to setPoiList is emptied too.
     */
    public void resetToPage(int pageNo)
    {
    	this.page = pageNo;
    	if (this.poiList != null)
    	{
    		this.poiList.clear();
    	}
    }

    public int getPendingCount()
    {
    	return (pendingPois == null) ? 0 : pendingPois.size();
    }

    public PoiItem getPendingPoi(int pos)
    {
    	// Null when the buffer is missing or pos is at or past its size.
    	return ((pendingPois != null) && (pos < pendingPois.size())) ? pendingPois.get(pos) : null;
    }

    public void addPendingPois(List<PoiItem> pois)
    {
    	if (pendingPois == null)
    	{
    		pendingPois = new LinkedList<PoiItem>();
    	}
    	// Pois must not be null, because addAll reads it directly.
    	pendingPois.addAll(pois);
    }

    public void resetPending()
    {
    	pageCounter = 0;
    	if (pendingPois != null)
    	{
    		pendingPois.clear();
    	}
    }

    /**
     * Needs at least one addPendingPois call first, because pendingPois is read without a null
     * check. The pending buffer itself is left unchanged.
     */
    public void commitPendingPois()
    {
    	if (poiList != null)
    	{
    		poiList.clear();
    	}
    	else
    	{
    		poiList = new LinkedList<PoiItem>();
    	}
    	poiList.addAll(pendingPois);
    }

    public LatLonPoint getLocation()
    {
    	return location;
    }

    public void setLocation(LatLonPoint location)
    {
    	this.location = location;
    }

    public int getPage()
    {
    	return this.page;
    }

    public void setPage(int page)
    {
    	this.page = page;
    }

    public String getKeyword()
    {
    	return this.keyword;
    }

    public void setKeyword(String keyword)
    {
    	this.keyword = keyword;
    }

    /**
     * Uses page as the index into poiList; for example, page 2 returns the third result.
     */
    public PoiItem getCurrentPoi()
    {
    	return getPoi(page);
    }

    public int getPageCounter()
    {
    	return this.pageCounter;
    }

    /**
     * Pre-increments, so the first call after resetPending returns 1.
     */
    public int nextPageCounter()
    {
    	return ++(this.pageCounter);
    }

    /**
     * Joins the province, city, AdName and snippet with no separators.
     */
    public static String formatAddress(PoiItem poi)
    {
    	return poi.getProvinceName() + poi.getCityName() + poi.getAdName() + poi.getSnippet();
    }

    /**
     * Types below 101 get 18 per page and all others get 16; for example, 100 gives 18 and 101
     * gives 16.
     */
    public static int pageSizeFor(int t)
    {
            return (t < 101) ? 18 : 16;
    }
}
