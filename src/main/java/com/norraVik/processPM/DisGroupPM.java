/*
 * Messages about discussion groups, built with ID 13 and a sub-command, optionally with a group
 * hashkey. Two static helpers parse a hashkey to a DisGroup id, look that group up in the
 * service's object manager, fill a message with its name or its members' hashkeys, and send the
 * message to the activity process; nothing is sent when the id is unknown. The remaining accessors
 * are plain bundle fields, and the per-member ones are keyed by order.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.DisGroup;

public class DisGroupPM extends BaseSubProcessPM {
    public static final int ID = 13;

    public static final int SUB_NAME = 0;
    public static final int SUB_ALL_MEMBERS = 1;
    public static final int SUB_ADD_MEMBER = 3;
    public static final int SUB_KICKOUT_MEMBER = 4;
    public static final int SUB_EXIT = 5;
    public static final int SUB_GET_ALL = 6;
    public static final int SUB_CREATE = 7;
    public static final int SUB_RENAME = 8;
    public static final int SUB_HAS_LIMIT_TO_CREATE_DISGROUP = 9;
    /**
     * Stores the hashkey under "m_hk" so it travels in the same bundle as the sub-command.
     */
    public static DisGroupPM genProcessMsg(int _subID, String _hashKey){
        DisGroupPM _ret = new DisGroupPM(ID);
        _ret.setSubCMD(_subID);
        _ret.setHashKey(_hashKey);
        return _ret;
    }

    public static DisGroupPM genProcessMsg(int _subID){
        DisGroupPM _ret = new DisGroupPM(ID);
        _ret.setSubCMD(_subID);
        return _ret;
    }

    public static DisGroupPM genProcessMsg(Bundle _bundle){
        return new DisGroupPM(_bundle);
    }

    public static void sendDisGroupName(CoService _service, String _hashKey){
        // Takes the second element of the parsed hashkey as the DisGroup id; the first element is
        // not used here.
        int disId = CCobject.parseHashKey(_hashKey)[1];

        // Containment is checked first, so getDisGroup is only called for a known id; otherwise
        // the method returns without sending anything.
        if(_service.getObjectManager().containDisGroup(disId) == true){
            DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_NAME, _hashKey);
            // The name field is filled from getDraftText(), not from a separate name property.
            _pm.setName(_service.getObjectManager().getDisGroup(disId).getDraftText());
            _service.sendMessageToActivityProcess(_pm);
        }
    }

    /**
     * Sends the member count, then one hashkey per member under "m_member0" up to "m_member" +
     * (count - 1), each built by makeHashKey from 0 and the member id. Three members, for example,
     * fill m_member0 to m_member2 and set m_member_num to 3.
     */
    public static void sendDisGroupAllMemebers(CoService _service, String _hashKey){
        int disId = CCobject.parseHashKey(_hashKey)[1];

        if(_service.getObjectManager().containDisGroup(disId) == true){
            DisGroup disGroup = _service.getObjectManager().getDisGroup(disId);

            DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_ALL_MEMBERS, _hashKey);
            _pm.setMemberNum(disGroup.getMemberSize());
            // The size is read again on each pass, so it matches the count written above only if
            // the group does not change between the calls.
            for(int i=0; i<disGroup.getMemberSize(); ++i){
                _pm.setMember(i, CCobject.makeHashKey(0, disGroup.getMemberByPos(i).getMemberID()));
            }
            _service.sendMessageToActivityProcess(_pm);
        }
    }

    public DisGroupPM(int _id) {
        super(_id);
    }

    public DisGroupPM(Bundle _bundle){
        super(_bundle);
    }

    public void setHashKey(String _hashKey){
        m_bundle.putString("m_hk", _hashKey);
    }

    public String getHashKey(){
        return m_bundle.getString("m_hk");
    }

    public void setName(String _name){
        m_bundle.putString("m_name", _name);
    }

    public String getName(){
        return m_bundle.getString("m_name");
    }

    public void setMemberNum(int num){
        m_bundle.putInt("m_member_num", num);
    }

    public int getMemberNum(){
        return m_bundle.getInt("m_member_num");
    }

    public void setMember(int order, String _hashkey){
        m_bundle.putString("m_member" + order, _hashkey);
    }

    public String getMember(int order){
        return m_bundle.getString("m_member" + order);
    }

    /**
     * A UID per order is kept under its own key next to the member hashkey; neither helper above
     * writes it, so it reads 0 unless set elsewhere.
     */
    public void setMemberUID(int order,int uid){
        m_bundle.putInt("m_memberUID" + order, uid);
    }

    public int getMemberUID(int order){
        return m_bundle.getInt("m_memberUID" + order);
    }

    public void setSingleHashkey(String _hashkey){
        m_bundle.putString("m_singlehashkey", _hashkey);
    }

    public String getSingleHashKey(){
        return m_bundle.getString("m_singlehashkey");
    }

    public void setHasLimitToCreateDisGroup(boolean _hasLimitToCreateDisGroup){
        m_bundle.putBoolean("m_hasLimitToCreateDisGroup", _hasLimitToCreateDisGroup);
    }

    public boolean getHasLimitToCreateDisGroup(){
        return  m_bundle.getBoolean("m_hasLimitToCreateDisGroup");
    }

}
