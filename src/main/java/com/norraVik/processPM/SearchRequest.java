/*
 * Carries search requests and their results as typed fields over the bundle inherited from SpIdPM.
 * create sets command 9. createSearch and createFilterSearch both use sub-command 16 with search
 * type 6 and attach a SearchFilter: the first adds a search string and filter type 0, the second a
 * caller-chosen filter type and no string. Result rows are stored under per-index keys made by
 * appending the index to a name, such as "m_objname" + index, next to scalar counts such as
 * m_size, search_total_size and search_send_size.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.SearchFilter;

public class SearchRequest extends SpIdPM {

    /**
     * Command 9 is set here; both named factories pass sub-command 16.
     */
    public static SearchRequest create(int subCMD) {
        SearchRequest pm = new SearchRequest(9);
        pm.setSubCMD(subCMD);
        return pm;
    }

    public static SearchRequest fromBundle(Bundle bundle) {
		return new SearchRequest(bundle);
	}

    private SearchRequest(int CMD) {
        super(CMD);
    }

    private SearchRequest(Bundle bundle) {
		super(bundle);
	}

    /**
     * Filter type is set to 0 explicitly, the same value getFilterType returns when the key is
     * unset.
     */
    public static SearchRequest createSearch(SearchFilter searchFilter, String searchStr) {
        SearchRequest pm = create(16);
        pm.setSearchString(searchStr);
        pm.setSearchFilter(searchFilter);
        pm.setSearchType(6);
        pm.setFilterType(0);
        return pm;
    }

    /**
     * No search string is set, so getSearchString returns null for requests built here.
     */
    public static SearchRequest createFilterSearch(int filterType, SearchFilter searchFilter) {
        SearchRequest pm = create(16);
        pm.setFilterType(filterType);
        pm.setSearchFilter(searchFilter);
        pm.setSearchType(6);

        return pm;
    }

    public void setSearchString(String value){m_bundle.putString("search_string", value);}
	public String getSearchString(){return m_bundle.getString("search_string");}

	public void setObjectType(int value){m_bundle.putInt("object_type", value);}
	public int getObjectType(){return m_bundle.getInt("object_type");}

	public void setObjHashKey(String value){m_bundle.putString("m_objhashkey", value);}
	public String getObjHashKey(){return m_bundle.getString("m_objhashkey");}

	public void setSearchByPersonalName(boolean value){m_bundle.putBoolean("search_by_personal_name", value);}
	/**
	 * Reads true unless a sender explicitly stored false.
	 */
	public boolean isSearchByPersonalName(){return m_bundle.getBoolean("search_by_personal_name", true);}

	public void setResultCount(int value){m_bundle.putInt("m_size", value);}
	public int getResultCount(){return m_bundle.getInt("m_size");}

	/**
	 * Index keys have no separator, so index 1 gives "m_objhk1" and index 12 gives "m_objhk12".
	 * Because digits follow "m_objhk", no row key can equal the single "m_objhashkey" key.
	 */
	public void setObjHashKeyAt(int index, String value){m_bundle.putString("m_objhk" + index, value);}
	public String getObjHashKeyAt(int index){return m_bundle.getString("m_objhk" + index);}

	public void setObjNameAt(int index, String value){m_bundle.putString("m_objname" + index, value);}
	public String getObjNameAt(int index){return m_bundle.getString("m_objname" + index);}

	public void setObjChatAt(int index, String value){m_bundle.putString("m_ojbChat" + index, value);}
	public String getObjChatAt(int index){return m_bundle.getString("m_ojbChat" + index);}

    public void setMsgFingerAt(int index, String value){m_bundle.putString("m_msgFinger" + index, value);}
    public String getMsgFingerAt(int index){return m_bundle.getString("m_msgFinger" + index);}

    /**
     * Defaults to false, whereas isMyDeviceNeed defaults to true.
     */
    public boolean isAllCoGroupIfNeed(){return m_bundle.getBoolean("is_all_cogroup_if_need", false);}

    public void setMyDeviceNeed(boolean value){m_bundle.putBoolean("is_my_device_need", value);}
    public boolean isMyDeviceNeed(){return m_bundle.getBoolean("is_my_device_need", true);}

	public void setGroupIdAt(int index, int value){m_bundle.putInt("groupID" + index, value);}
	public int getGroupIdAt(int index){return m_bundle.getInt("groupID" + index);}

	public void setGroupUserRankAt(int index, int value){m_bundle.putInt("groupUserRank" + index, value);}
	public int getGroupUserRankAt(int index){return m_bundle.getInt("groupUserRank" + index);}

	public int getEnterpriseIdAt(int index){return m_bundle.getInt("enterpriseId" + index);}
	public void setEnterpriseIdAt(int index, int value){m_bundle.putInt("enterpriseId" + index, value);}

	public void setSearchType(int value){m_bundle.putInt("searchType", value);}
	public int getSearchType(){return m_bundle.getInt("searchType");}

	public void setMemberIdentifyAt(int index, int value){m_bundle.putInt("memberIdentify" + index, value);}

	public void setCoGroupHostId(int value){m_bundle.putInt("coGroupHostID", value);}

	public void setSearchTotalSize(int value){m_bundle.putInt("search_total_size", value);}
	public int getSearchTotalSize(){return m_bundle.getInt("search_total_size");}

	public void setSearchSendSize(int value){m_bundle.putInt("search_send_size", value);}
	public int getSearchSendSize(){return m_bundle.getInt("search_send_size");}

	public void setSearchSpeakerIdAt(int index, int value){m_bundle.putInt("search_speaker_id" + index, value);}
	public int getSearchSpeakerIdAt(int index){return m_bundle.getInt("search_speaker_id" + index);}

	public void setSearchReceiverIdAt(int index, int value){m_bundle.putInt("search_receiver_id" + index, value);}

	public void setSearchClientTimeAt(int index, int value){m_bundle.putInt("search_client_time" + index, value);}

	public void setSearchServerTimeAt(int index, int value){m_bundle.putInt("search_server_time" + index, value);}
	public int getSearchServerTimeAt(int index){return m_bundle.getInt("search_server_time" + index);}

	public void setSearchChatSeqAt(int index, int value){m_bundle.putInt("search_chat_seq" + index, value);}
	public int getSearchChatSeqAt(int index){return m_bundle.getInt("search_chat_seq" + index);}

	public void setOriginalStrAt(int index, String value){m_bundle.putString("m_originalStr" + index, value);}
	public String getOriginalStrAt(int index){return m_bundle.getString("m_originalStr" + index);}

	/**
	 * Stores one byte array per index; getSpansAt returns null for an index that was never set.
	 */
	public void setSpansAt(int index, byte[] value){m_bundle.putByteArray("m_spans" + index, value);}
	public byte[] getSpansAt(int index){return m_bundle.getByteArray("m_spans" + index);}

	public void setServerId(int value){m_bundle.putInt("m_serverId", value);}
	/**
	 * A value of -1 marks an unset server id, keeping it apart from a stored 0.
	 */
	public int getServerId(){return m_bundle.getInt("m_serverId", -1);}

	public void setStartSeq(int value){m_bundle.putInt("mStartSeq", value);}
	public int getStartSeq(){return m_bundle.getInt("mStartSeq");}

	public void setTimeType(int value){m_bundle.putInt("mTimeType", value);}
	public int getTimeType(){return m_bundle.getInt("mTimeType");}

	public void setTargetType(int value){m_bundle.putInt("mTargetType", value);}
	public int getTargetType(){return m_bundle.getInt("mTargetType");}

	public void setTargetId(int value){m_bundle.putInt("targetID", value);}
	public int getTargetId(){return m_bundle.getInt("targetID");}

	public void setClearSearchResult(boolean value){m_bundle.putBoolean("clearSearchResult", value);}
	public boolean isClearSearchResult(){return m_bundle.getBoolean("clearSearchResult");}

	//搜索过滤器
	private void setSearchFilter(SearchFilter value){m_bundle.putSerializable("search_filter",value);}
	/**
	 * Casts the stored Serializable back to SearchFilter; returns null when the key is absent.
	 */
	public SearchFilter getSearchFilter(){return(SearchFilter)m_bundle.getSerializable("search_filter");}

    //过滤后搜索返回的数据类型
    public void setFilterType(int value){m_bundle.putInt("filter_type",value); }
    /**
     * The explicit 0 default matches the value createSearch stores.
     */
    public int getFilterType(){return m_bundle.getInt("filter_type",0);}

}
