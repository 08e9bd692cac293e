/*
 * Carries add-friend and friend-search data between the service and the activity process, and
 * stores every field as a key in the inherited bundle. Sub-commands separate searching, direct
 * requests, requests made through the service platform, and platform failures. sendSearchResult
 * fills and sends a message in one step by flattening a list of Human results into indexed member
 * keys. Getters on keys that were never set return the Android bundle defaults: null for strings,
 * 0 for ints and false for booleans.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Human;

import java.util.ArrayList;

public class AddFriendPM extends BaseSubProcessPM
{
    public static final int ID = PM_ADD_FRIEND;

    public static final int SUB_SEARCH_STRING = 0;				//搜索字符串
    public static final int SUB_ADD_FRIEND_REQUEST = 1;			//单加好友
    public static final int SUB_ADD_FRIEND_REQUEST_SP = 2;		//通过服务平台加好友.
    public static final int SUB_ADD_FRIEND_FAILED = 3;			//服务平台加好友返回失败.
    /**
     * Sets the command id to PM_ADD_FRIEND, then the sub-command and the target hash key; the
     * one-argument overload leaves the hash key unset.
     */
    public static AddFriendPM genProcessMsg(int _subID , String _hashKey)
    {
        AddFriendPM _ret = new AddFriendPM(ID);
        _ret.setSubCMD(_subID);
        _ret.setHashKey(_hashKey);
        return _ret;
    }
    public static AddFriendPM genProcessMsg(int _subID)
    {
        AddFriendPM _ret = new AddFriendPM(ID);
        _ret.setSubCMD(_subID);
        return _ret;
    }
    /**
     * Wraps a received bundle as it is, so the command, sub-command and fields are whatever the
     * sender wrote.
     */
    public static AddFriendPM genProcessMsg(Bundle _bundle)
    {
        return new AddFriendPM(_bundle);
    }

    public static void sendSearchResult(CoService service, ArrayList<Human> resultList)
    {
        AddFriendPM pm = AddFriendPM.genProcessMsg(SUB_SEARCH_STRING);
        // The count is written first, then one hash key and one name per index. Two results give
        // m_member_num=2 plus m_member0/m_member_name0 and m_member1/m_member_name1, while an
        // empty list sends a count of 0 and no member keys.
        pm.setMemeberNum(resultList.size());
        for(int i = 0; i < resultList.size(); i++)
        {
            pm.setMember(i, CCobject.makeHashKey(resultList.get(i).getType(), resultList.get(i).getID()));
            pm.setMemberName(i, resultList.get(i).getName());
        }
        service.sendMessageToActivityProcess(pm);
    }

    public AddFriendPM(int _id) {
        super(_id);
    }

    public AddFriendPM(Bundle _bundle)
    {
        super(_bundle);
    }

    /**************
     * 搜索id/邮箱
     *************/
    public void setSearchString(String _searchString)
    {
        m_bundle.putString("m_search_string",_searchString);
    }

    public String getSearchString()
    {
        return m_bundle.getString("m_search_string");
    }

    public void setHashKey(String _hashKey)
    {
        m_bundle.putString("m_hk",_hashKey);
    }

    public String getHashKey()
    {
        return m_bundle.getString("m_hk");
    }

    public void setName(String _name)
    {
        m_bundle.putString("m_name",_name);
    }

    public String getName()
    {
        return m_bundle.getString("m_name");
    }

    public void setMemeberNum(int num)
    {
        m_bundle.putInt("m_member_num",num);
    }

    /**
     * Reads 0 when no count was written, for example on messages other than a search result.
     */
    public int getMemberNum()
    {
        return m_bundle.getInt("m_member_num");
    }


    public void setMember(int order, String _hashkey)
    {
        // The key is "m_member" plus the index, so readers loop from 0 to getMemberNum()-1; an
        // index that was never written reads null.
        m_bundle.putString("m_member" + order, _hashkey);
    }

    public String getMember(int order)
    {
        return m_bundle.getString("m_member" + order);
    }

    public void setMemberName(int order, String _name)
    {
        m_bundle.putString("m_member_name" + order, _name);
    }

    public String getMemberName(int order)
    {
        return m_bundle.getString("m_member_name" + order);
    }

    public void setSingleHashkey(String _hashkey)
    {
        m_bundle.putString("m_singlehashkey",_hashkey);
    }

    public String getSingleHashKey()
    {
        return m_bundle.getString("m_singlehashkey");
    }

    /***************
     * 本地加好友用
     ***************/
    public void setVmod(int _vmod)
    {
        m_bundle.putInt("m_vmod",_vmod);
    }

    public int getVmod()
    {
        return m_bundle.getInt("m_vmod");
    }

    public void setQuestion(String _question)
    {
        m_bundle.putString("m_question",_question);
    }

    public String getQuestion()
    {
        return m_bundle.getString("m_question");
    }

    public void setAnswer(String _answer)
    {
        m_bundle.putString("m_answer",_answer);
    }

    public String getAnswer()
    {
        return m_bundle.getString("m_answer");
    }

    public void setIsNeedInputAnswer(boolean _flag)
    {
        // Stored under the key "m_is_need_check_out" and reads false if never set.
        m_bundle.putBoolean("m_is_need_check_out",_flag);
    }

    public boolean isNeedInputAnswer()
    {
        return m_bundle.getBoolean("m_is_need_check_out");
    }
    /**************************
     * 本地hashkey, 方便失败提示用
     **************************/
    public void setAddSpHashkey(String _sphashkey)
    {
        m_bundle.putString("m_add_sp_hashkey", _sphashkey);
    }

    public String getAddSpHashkey()
    {
        return m_bundle.getString("m_add_sp_hashkey");
    }
}
