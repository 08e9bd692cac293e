/*
 * Describes a contact or chat search as a Serializable set of flags built by static factories. The
 * factories set two families of flags, mIsSearch and mIsAccept, plus two lists of chat keys,
 * mTopList and mForceSearchList. Each factory starts from a fresh instance where every boolean is
 * false except mIsSearchByString, then switches on what it needs.
 */
package com.norraVik.misc;

import com.norraVik.objects.BaseChatObject;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchFilter implements Serializable {
    private static final long serialVersionUID = 1;
    ArrayList<String> mForceSearchList;
    int mId;
    public boolean mIsAcceptCoGroup;
    public boolean mIsAcceptDisGroup;
    public boolean mIsAcceptFriend;
    public boolean mIsAcceptMyDevice;
    public boolean mIsAcceptNorGroup;
    public boolean mIsAcceptOfficeAssistant;
    public boolean mIsAcceptServiceAccount;
    public boolean mIsAcceptUser;
    public boolean mIsAcceptWebApp;
    public boolean mIsSearchCoGroup;
    public boolean mIsSearchCompanyContact;
    public boolean mIsSearchDisGroup;
    /**
     * The only flag that starts true, and no factory here turns it off.
     */
    public boolean mIsSearchByString = true;
    /**
     * Both enterprise ids start at -1; only the two web select factories set
     * mEnterpriseIdForSearch, and nothing here sets mEnterpriseIdForName.
     */
    int mEnterpriseIdForName = -1;
    public int mEnterpriseIdForSearch = -1;
    public boolean mIsSearchNormalGroup;

    public boolean mIsSearchInCoGroup;

    public boolean mIsSearchInDisGroup;

    public boolean mIsSearchInNormalGroup;

    public boolean mIsSearchFriendHash;
    public boolean mIsSearchFriendSp;
    public boolean mIsSearchFullCoGroup;

    public boolean mIsSearchRecent;
    public boolean mIsSearchWebApp;
    public boolean mIsSearchWebVisitor;
    ArrayList<String> mTopList;

    /**
     * Switches on recent, friend and company contact searching and friend acceptance; the argument
     * alone decides mIsAcceptMyDevice.
     */
    public static SearchFilter getSearchFilterFriend( boolean isAcceptMyDevice) {
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsSearchRecent = true;
        mSearchFilter.mIsSearchFriendSp = true;
        mSearchFilter.mIsSearchCompanyContact = true;
        mSearchFilter.mIsAcceptFriend = true;
        mSearchFilter.mIsAcceptMyDevice = isAcceptMyDevice;
        return mSearchFilter;
    }

    /**
     * Same as the one-argument form with mIsAcceptMyDevice false.
     */
    public static SearchFilter getSearchFilterFriend() {
        return getSearchFilterFriend(false);
    }

    /**
     * Only when the argument is true does it set mIsAcceptMyDevice and put the makeHashKey(0, 5)
     * key into mTopList; otherwise mTopList stays empty.
     */
    public static SearchFilter getFilterGetRecentFriend( boolean isAcceptMyDevice) {
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsAcceptFriend = true;
        mSearchFilter.mIsSearchRecent = true;
        if (isAcceptMyDevice) {
            mSearchFilter.mIsAcceptMyDevice = true;
            mSearchFilter.mTopList.add(BaseChatObject.makeHashKey(0, 5));
        }
        return mSearchFilter;
    }

    public static SearchFilter getFilterGetRecentFriend() {
        return getFilterGetRecentFriend(false);
    }

    /**
     * Searches recent items, friends, company contacts and all three group kinds, and accepts
     * friends, all group kinds and mIsAcceptMyDevice, but adds no keys to mTopList.
     */
    public static SearchFilter getSearchFilterTransponder() {
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsAcceptFriend = true;
        mSearchFilter.mIsAcceptNorGroup = true;
        mSearchFilter.mIsAcceptCoGroup = true;
        mSearchFilter.mIsAcceptDisGroup = true;
        mSearchFilter.mIsAcceptMyDevice = true;
        mSearchFilter.mIsSearchRecent = true;
        mSearchFilter.mIsSearchFriendSp = true;
        mSearchFilter.mIsSearchNormalGroup = true;
        mSearchFilter.mIsSearchDisGroup = true;
        mSearchFilter.mIsSearchCoGroup = true;
        mSearchFilter.mIsSearchCompanyContact = true;
        return mSearchFilter;
    }

    /**
     * Matches the transponder search filter except that both DisGroup flags and mIsAcceptMyDevice
     * stay false.
     */
    public static SearchFilter getSearchFilterRemind() {
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsAcceptFriend = true;
        mSearchFilter.mIsAcceptNorGroup = true;
        mSearchFilter.mIsAcceptCoGroup = true;
        mSearchFilter.mIsSearchRecent = true;
        mSearchFilter.mIsSearchFriendSp = true;
        mSearchFilter.mIsSearchNormalGroup = true;
        mSearchFilter.mIsSearchCompanyContact = true;
        mSearchFilter.mIsSearchCoGroup = true;
        return mSearchFilter;
    }

    public static SearchFilter getFilterGetAllDisGroup() {
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsAcceptDisGroup = true;
        mSearchFilter.mIsSearchDisGroup = true;
        return mSearchFilter;
    }

    /**
     * Searches recent items only, accepting friends, all group kinds and mIsAcceptMyDevice, with
     * the makeHashKey(0, 5) key put in mTopList.
     */
    public static SearchFilter getFilterGetAllRecent() {
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsAcceptFriend = true;
        mSearchFilter.mIsAcceptNorGroup = true;
        mSearchFilter.mIsAcceptCoGroup = true;
        mSearchFilter.mIsAcceptDisGroup = true;
        mSearchFilter.mIsSearchRecent = true;
        mSearchFilter.mIsAcceptMyDevice = true;
        mSearchFilter.mTopList.add(BaseChatObject.makeHashKey(0, 5));
        return mSearchFilter;
    }

    /**
     * Same flags as getFilterGetAllRecent, but the makeHashKey(0, 5) key also goes into
     * mForceSearchList, and both lists hold the same string object.
     */
    public static SearchFilter getFilterRecentForTransponder() {
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsAcceptFriend = true;
        mSearchFilter.mIsAcceptNorGroup = true;
        mSearchFilter.mIsAcceptCoGroup = true;
        mSearchFilter.mIsAcceptDisGroup = true;
        mSearchFilter.mIsSearchRecent = true;
        mSearchFilter.mIsAcceptMyDevice = true;
        String myDeviceKey = BaseChatObject.makeHashKey(0, 5);
        mSearchFilter.mTopList.add(myDeviceKey);
        mSearchFilter.mForceSearchList.add(myDeviceKey);
        return mSearchFilter;
    }

    /**
     * Each accept flag comes straight from its argument; only recent searching is switched on, and
     * enterpriseIdForSearch is stored as given.
     */
    public static SearchFilter getFilterGetWebSelectRecent(boolean isAcceptFriend, boolean isAcceptNormalGroup, boolean isAcceptDisGroup, boolean isAcceptCoGroup, int enterpriseIdForSearch) {
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsSearchRecent = true;
        mSearchFilter.mIsAcceptFriend = isAcceptFriend;
        mSearchFilter.mIsAcceptNorGroup = isAcceptNormalGroup;
        mSearchFilter.mIsAcceptDisGroup = isAcceptDisGroup;
        mSearchFilter.mIsAcceptCoGroup = isAcceptCoGroup;
        mSearchFilter.mEnterpriseIdForSearch = enterpriseIdForSearch;
        return mSearchFilter;
    }

    /**
     * Derives the accept flags from the search choices instead of taking them as arguments.
     */
    public static SearchFilter getSearchFilterWebSelect( boolean isSearchFriend, boolean isSearchContact,  boolean isSearchNormalGroup,  boolean isSearchDisGroup,  boolean isSearchCoGroup,  boolean isFullCoGroup, int enterpriseIdForSearch) {
        boolean acceptFriend;
        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.mIsSearchRecent = true;
        mSearchFilter.mIsSearchFriendSp = isSearchFriend;
        mSearchFilter.mIsSearchCompanyContact = isSearchContact;
        mSearchFilter.mIsSearchNormalGroup = isSearchNormalGroup;
        mSearchFilter.mIsSearchDisGroup = isSearchDisGroup;
        mSearchFilter.mEnterpriseIdForSearch = enterpriseIdForSearch;
        // isFullCoGroup matters only when isSearchCoGroup is true and picks one of the two CoGroup
        // search flags: true, true sets mIsSearchFullCoGroup, true, false sets mIsSearchCoGroup,
        // and false leaves both off.
        if (isSearchCoGroup) {
            if (isFullCoGroup) {
                mSearchFilter.mIsSearchFullCoGroup = true;
            } else {
                mSearchFilter.mIsSearchCoGroup = true;
            }
        }
        // Friends are accepted when either friend or contact searching is on, so isSearchFriend
        // false with isSearchContact true still gives mIsAcceptFriend true.
        if (isSearchFriend || isSearchContact) {
            acceptFriend = true;
        } else {
            acceptFriend = false;
        }
        mSearchFilter.mIsAcceptFriend = acceptFriend;
        mSearchFilter.mIsAcceptNorGroup = isSearchNormalGroup;
        mSearchFilter.mIsAcceptDisGroup = isSearchDisGroup;
        // Follows isSearchCoGroup even when the full CoGroup flag was set instead of
        // mIsSearchCoGroup.
        mSearchFilter.mIsAcceptCoGroup = isSearchCoGroup;
        return mSearchFilter;
    }

    /**
     * Both lists are created here so the factories can add keys without null checks; mId starts at
     * -1.
     */
    public SearchFilter() {
        this.mTopList = null;
        this.mForceSearchList = null;
        this.mId = -1;
        this.mTopList = new ArrayList();
        this.mForceSearchList = new ArrayList();
    }
}
