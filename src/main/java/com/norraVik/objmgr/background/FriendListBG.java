/*
 * Maintains the background-side ordered list of friend groups (FriendSp objects keyed by group ID)
 * and keeps it in step with the object manager, its database calls and the activity process.
 * Mutators such as putFriendSp, deleteFriend, removeFriendSp, changeFriendSp and addFriend update
 * group membership and Friend fields, persist through m_objMgr, then send FriendSpPM messages
 * describing each step. Activity requests arrive through the handler registered under ID 3.
 * Refresh requests are answered from m_friendArr. Insert, delete, change-group and push requests
 * are forwarded as network requests through NsManagerFriend or NsCoGroupPush.
 */
package com.norraVik.objmgr.background;

import android.os.Message;
import android.util.Log;

import com.norraVik.core.CCServiceControllerMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByObject;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.Friend;
import com.norraVik.objects.FriendSp;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.AddFriendPM;
import com.norraVik.processPM.FriendSpPM;
import com.norraVik.protocol.NsCoGroupPush;
import com.norraVik.protocol.NsManagerFriend;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Uses the inherited m_service to reach the object manager, the protocol handler and the channel
 * that sends messages to the activity process.
 */
public class FriendListBG extends BaseBG
{
    /**
     * Source of every Friend and FriendSp looked up here by ID, and target of all persistence
     * calls (replaceFriend, deleteFriendDB, deleteFriendSpDB and so on).
     */
    private CCObjectManager m_objMgr = null;
    /**
     * Ordered group list whose position order is the display order. getAt, indexOfValue and the
     * refresh messages all read it by position, so reordering it changes what the activity shows.
     */
    private HashList<Integer, FriendSp> m_friendArr = null;

    public FriendListBG(CoService _service, CCObjectManager _mgr)
    {
        super(_service);
        m_objMgr = _mgr;

        // Starts empty, so queries, refreshes and clean work before initList is called.
        m_friendArr = new HashList<Integer, FriendSp>();
    }

    /**
     * Replaces the group list, sorts it by group type and marks every member of special group 3 as
     * family. The family step looks each member up through the object manager, so those friends
     * must already be loaded there.
     */
    public void initList(HashList<Integer, FriendSp> _arr)
    {
        m_friendArr = _arr.copy();
        sortSpList();
        initFamilyMemberState();
    }

    /**
     * Sorts by getFriendSpType ascending, with type 1 remapped to -1 so type-1 groups come first.
     * Example: types [0, 1, 4] become keys [0, -1, 4], giving the order type 1, type 0, type 4.
     * Groups of equal type compare as 0.
     */
    private void sortSpList()
    {
        m_friendArr.sortByValue(new OnHashListSortByObject<FriendSp>()
        {
            public int compare(FriendSp _sp1, FriendSp _sp2)
            {
                int _id1 = _sp1.getFriendSpType();
                int _id2 = _sp2.getFriendSpType();

                // type 1 sorts before all others
                if (_id1 == 1)
                {
                    _id1 = -1;
                }
                if (_id2 == 1)
                {
                    _id2 = -1;
                }
                // Nested ternary yielding -1 when _id1 < _id2, 0 when they are equal, and 1
                // otherwise.
                return _id1 <= _id2 ? _id1 < _id2 ? -1 : 0 : 1;
            }
        });
    }

    /**
     * Adds the object manager's group only when its ID is not yet listed. For a duplicate ID
     * nothing is re-sorted, persisted or notified.
     */
    public void putFriendSp(int _friendSpID)
    {
        FriendSp _sp = m_objMgr.getFriendSp(_friendSpID);
        if (!m_friendArr.containsKey(_friendSpID))
        {
            m_friendArr.append(_friendSpID, _sp);
            // The sort must run before the notification, because notifyFGAddFriendSp reports the
            // group's index from indexOfValue and that index has to be its final sorted position.
            sortSpList();
            m_objMgr.replaceFriendSp();
            notifyFGAddFriendSp(_sp);
        }
    }

    /**
     * Same as the single-argument form, but the name is set on the object manager's group before
     * the duplicate check. A group that is already listed is therefore renamed silently, with no
     * replaceFriendSp or notification.
     */
    public void putFriendSp(int _friendSpID, String _spName)
    {
        FriendSp _sp = m_objMgr.getFriendSp(_friendSpID);
        _sp.setName(_spName);
        if (!m_friendArr.containsKey(_friendSpID))
        {
            m_friendArr.append(_friendSpID, _sp);
            sortSpList();
            m_objMgr.replaceFriendSp();
            notifyFGAddFriendSp(_sp);
        }
    }

    /**
     * Makes sure the group is listed, which may send an add-group notification. It then adds the
     * friend to the group's members only if absent. The Friend's own group ID is not set here and
     * no member notification is sent.
     */
    public void putFriend(int _friendSpID, int _fID)
    {
        putFriendSp(_friendSpID);
        FriendSp _sp = m_objMgr.getFriendSp(_friendSpID);

        if (!_sp.containsMember(_fID))
        {
            _sp.addMember(_fID);
        }
    }

    /**
     * Acts only when the friend's current group is in m_friendArr; otherwise nothing happens. The
     * group ID is saved first because removeFriend locates the group through the friend's group
     * ID, so it has to run before setFriendGroupID(-1) overwrites it.
     */
    public void deleteFriend(int _fID)
    {
        Friend fri = m_objMgr.getFriend(_fID);
        if (m_friendArr.containsKey(fri.getFriendGroupID()))
        {
            int _spId = fri.getFriendGroupID();
            removeFriend(_fID);
            m_objMgr.deleteFriendDB(_fID);
            fri.setFriendGroupID(-1);
            fri.setIdentityState(2);
            notifyFGdeleteFriend(_fID, _spId);

        }
    }

    /**
     * Removes the friend from the group named by its current group ID and notifies the activity.
     * It neither changes the Friend's group ID nor persists anything; callers do that.
     */
    private void removeFriend(int _fid)
    {
        Friend fri = m_objMgr.getFriend(_fid);
        FriendSp friSP = m_objMgr.getFriendSp(fri.getFriendGroupID());
        friSP.removeMemberByID(_fid);
        notifyFGRemoveFriendFromSp(_fid, friSP.getID());
    }


    /**
     * Moves every member of the deleted group into special group 1 and points each friend's group
     * ID at it. The deleted group must be present in m_friendArr, since its lookup result is
     * dereferenced. One remove/insert/change notification triple is sent per moved friend.
     * Afterwards the target group's member list is sent once, the group is dropped from the list
     * and the manager, moved friends are persisted, the group record is deleted, and a deletion
     * notice goes out.
     */
    public void removeFriendSp(int _friendSpID)
    {
        FriendSp _delSp = m_friendArr.get(_friendSpID);
        FriendSp _contactSp = m_objMgr.getSpecialCoGroupSp(1);
        Friend friend;
        ArrayList<Integer> moveMembers = new ArrayList<Integer>();
        // Members are only read by position and never removed from _delSp, so the indices stay
        // valid throughout the loop.
        for (int i = 0; i < _delSp.getMemberSize(); i++)
        {
            friend = m_objMgr.getFriend(_delSp.getMemberByPos(i).getMemberID());
            _contactSp.addMember(friend.getID());
            friend.setFriendGroupID(_contactSp.getID());
            moveMembers.add(friend.getID());
            notifyFGFriendChangeSp(friend.getID(), _friendSpID, _contactSp.getID(), _contactSp.getPositionByFriendID(friend.getID()));
        }

        sendMemberInOneSp(_contactSp.getID());

        m_friendArr.remove(_friendSpID);
        m_objMgr.removeFriendGroup(_friendSpID);
        // moveMembers collects the moved IDs so their new group IDs are persisted in a single
        // replaceFriends call.
        m_objMgr.replaceFriends(moveMembers);
        m_objMgr.deleteFriendSpDB(_friendSpID);

        notifyFGDeleteFriendSp(_friendSpID);

    }

    /**
     * Moves a friend from its current group to _spId, updating both member lists and the friend's
     * group ID. There is no check that the groups differ, so a same-group call removes and re-adds
     * the member. The move is persisted and the remove/insert/change messages are sent with the
     * new position. Finally the target group's member list is refreshed.
     */
    public void changeFriendSp(int _friId, int _spId)
    {
        Friend fri = m_objMgr.getFriend(_friId);
        FriendSp exSp = m_objMgr.getFriendSp(fri.getFriendGroupID());
        FriendSp nowSp = m_objMgr.getFriendSp(_spId);

        exSp.removeMemberByID(_friId);
        nowSp.addMember(fri.getID());
        fri.setFriendGroupID(_spId);

        // The two family checks run in this order. Leaving a family group clears the flag and
        // entering one sets it, so a move between two family groups ends with the flag true.
        if (exSp.isFamilySp())
        {
            fri.setIsFamily(false);
        }
        if (nowSp.isFamilySp())
        {
            fri.setIsFamily(true);
        }

        m_objMgr.replaceFriend(_friId);

        notifyFGFriendChangeSp(_friId, exSp.getID(), _spId, nowSp.getPositionByFriendID(_friId));

        sendMemberInOneSp(_spId);
    }

    /**
     * Identity state 0 is set before the group check, so the failure path leaves it at 0 as well.
     * An unknown group yields an AddFriendPM failure message instead of an insert.
     */
    public void addFriend(int _friId, int _spId)
    {
        m_objMgr.getFriend(_friId).setIdentityState(0);
        if (!m_objMgr.containeFriendGroup(_spId))
        {
            notifyFGAddFriendFailed(_friId);
        }
        else
        {
            insertFriend(_friId, _spId);
            notifyFGAddFriend(_friId, _spId);
        }
    }

    /**
     * A friend already in a group is moved with changeFriendSp, which also refreshes the target
     * group's members. Otherwise the friend is added directly. In that direct path the family flag
     * is only ever set, never cleared, and the friend is persisted and reported with its position
     * in the group.
     */
    private void insertFriend(int _friId, int _spId)
    {

        Friend fri = m_objMgr.getFriend(_friId);
        if (fri.isInFriendSp())
        {
            changeFriendSp(_friId, _spId);
        }
        else
        {
            FriendSp sp = m_objMgr.getFriendSp(_spId);
            sp.addMember(_friId);
            fri.setFriendGroupID(_spId);
            if (sp.isFamilySp())
            {
                fri.setIsFamily(true);
            }
            m_objMgr.replaceFriend(_friId);

            notifyFGInsertFriendIntoSp(_friId, _spId, sp.getPositionByFriendID(_friId));

        }
    }

    /**
     * Treats special group 3 as the family group. If the object manager returns null for it, no
     * flags change. Lookups here go through m_service.getObjectManager() rather than m_objMgr.
     */
    private void initFamilyMemberState()
    {
        FriendSp familySp = m_service.getObjectManager().getSpecialCoGroupSp(3);
        if (familySp != null)
        {
            for (int i = 0; i < familySp.getMemberSize(); i++)
            {
                m_service.getObjectManager().getFriend(familySp.getMemberByPos(i).getMemberID()).setIsFamily(true);
            }
        }
    }


    /**
     * Returns the live list itself. Changes made through it skip sorting, persistence and
     * notifications.
     */
    public HashList<Integer, FriendSp> getFriendArr()
    {
        return m_friendArr;
    }

    /**
     * 按序更新某个好友的状态
     *
     * @param _uid     好友id
     * @param _isOnLine 是否在线
     */
    public void updateOneFriendInOrder(int _uid, boolean _isOnLine)
    {

        // Unknown friends and unchanged status are no-ops. On a change, removing the friend and
        // then running insertFriend on the same group re-places the friend by addMember, and both
        // steps are reported to the activity. The object-data update is sent even when the
        // friend's group is not known to the manager.
        if (m_objMgr.containFriend(_uid))
        {
            Friend fri = m_objMgr.getFriend(_uid);
            if (fri.isOnline() != _isOnLine)
            {
                fri.setIsOnline(_isOnLine);
                if (m_objMgr.containeFriendGroup(fri.getFriendGroupID()))
                {
                    FriendSp sp = m_objMgr.getFriendSp(fri.getFriendGroupID());
                    removeFriend(_uid);
                    insertFriend(_uid, sp.getID());
                }
                m_service.sendMsgToActivityUpdateCCObjectData(fri);
            }
        }
    }

    /**
     * 更新好友space排列
     */
    public void updateFriendSpOrder(ArrayList<Integer> _spIDs, ArrayList<Integer> _spOrders)
    {
        // First pass checks whether every given (ID, position) pair already matches m_friendArr.
        // It stops at the first mismatch, and a position at or beyond the current size counts as
        // one. Example: list [A, B] with ids [B] and orders [1] matches, so the method returns
        // without sending anything.
        int size = _spIDs.size();
        int oldSize = m_friendArr.size();
        boolean isSame = true;
        for (int i = 0; i < size && isSame; i++)
        {
            int order = _spOrders.get(i);
            if (order < oldSize)
            {
                if (m_friendArr.getAt(order).getID() != _spIDs.get(i))
                {
                    isSame = false;
                }
            }
            else
            {
                isSame = false;
            }
        }
        if (isSame)
        {
            return;
        }
        else
        {
            // Drops all general groups (isGenSp). The i-- and oldSize-- keep the index on the
            // element that shifted into the removed slot. Example: [G1, G2, X] loses G1, i returns
            // to 0, and G2 is then checked and removed too.
            oldSize = m_friendArr.size();
            FriendSp sp;
            for (int i = 0; i < oldSize; i++)
            {
                sp = m_friendArr.getAt(i);
                if (sp.isGenSp())
                {
                    m_friendArr.removeAt(i);
                    i--;
                    oldSize--;
                }
            }
            // Reinserts each given group at its requested position in _spIDs order. sortSpList is
            // not called, so the received positions replace the type-based order.
            size = _spIDs.size();
            for (int i = 0; i < size; i++)
            {
                sp = m_objMgr.getFriendSp(_spIDs.get(i));
                m_friendArr.putByPosition(sp.getID(), _spOrders.get(i), sp);
            }
            // A full refresh is sent first, followed by the group-name list.
            notifyFGRefreshAll();
            notifyFGAllFriendSp();
        }
    }

    /**
     * 重置所有的是否推送状态
     */
    public void resetAllFriendPushState()
    {
        // Clears the push flag only for friends who are members of listed groups. Friends outside
        // every listed group keep their flag.
        for (int _i = 0; _i < m_friendArr.size(); _i++)
        {
            FriendSp _sp = m_friendArr.getAt(_i);
            for (int _j = 0; _j < _sp.getMemberSize(); _j++)
            {
                m_objMgr.getFriend(_sp.getMemberByPos(_j).getMemberID()).setIsPush(false);
            }
        }
    }

    public HashList<Integer, Friend> getAllFriendAtPushState()
    {
        // Collects pushed friends in group order, then member order, keyed by friend ID.
        HashList<Integer, Friend> _list = new HashList<Integer, Friend>();
        for (int _i = 0; _i < m_friendArr.size(); _i++)
        {
            FriendSp _sp = m_friendArr.getAt(_i);
            for (int _j = 0; _j < _sp.getMemberSize(); _j++)
            {
                int _fid = _sp.getMemberByPos(_j).getMemberID();
                Friend _friend = m_objMgr.getFriend(_fid);
                if (_friend.isPush())
                {
                    _list.append(_fid, _friend);
                }
            }
        }
        return _list;
    }

    @Override
    public void registerActivityMsgHandlers()
    {
        // Handles activity messages registered under ID 3. Each message is decoded into a
        // FriendSpPM and dispatched on its sub-command; sub-commands not listed in the switch are
        // ignored.
        m_service.registerActivityMsgHandler(3, new CCServiceControllerMsgHandler.ActivityMsgCallBack()
        {
            public void onActivityMsg(Message _msg)
            {
                FriendSpPM _pm = FriendSpPM.genProcessMsg(_msg.getData());
                switch (_pm.getSubCMD())
                {
                    case FriendSpPM.SUB_INSERT_FRIEND_SP:
                    {
                        // 添加
                        String _spName = _pm.getOneSpName();
                        sendAddFriendSp(_spName);
                        break;
                    }

                    case FriendSpPM.SUB_DELETE_FRIEND:
                    {
                        // 删除好友
                        int _id = _pm.getDelID();
                        sendDeleteFriendById(_id);
                        break;
                    }
                    case FriendSpPM.SUB_REFRESH_ALL:
                        notifyFGRefreshAll();
                        break;
                    case FriendSpPM.SUB_REFRESH_ALL_SP:
                        notifyFGAllFriendSp();
                        break;
                    case FriendSpPM.SUB_REFRESH_MEMBERS_IN_ONE_SP:
                    {
                        String _spHashKey = _pm.getSpHashkey();
                        // Only hash keys whose first parsed part is 100 are handled, with the
                        // second part used as the group ID. Other keys are ignored without a
                        // reply.
                        if (CCobject.parseHashKey(_spHashKey)[0] == 100)
                        {
                            int _spId = CCobject.parseHashKey(_spHashKey)[1];
                            sendMemberInOneSp(_spId);
                        }
                        break;
                    }
                    case FriendSpPM.SUB_FRIEND_CHANGE_SP:
                    {
                        int _friendId = _pm.getFriId();
                        // Unlike the member-refresh case, the group ID is taken with
                        // parseHashKeyID and no type check.
                        int _spId = CCobject.parseHashKeyID(_pm.getSpHashkey());
                        sendChangeFriendSp(_friendId, _spId);
                        break;
                    }
                    case FriendSpPM.SUB_GET_THE_SP_OF_FRIEND:
                    {
                        int _friendId = _pm.getFriId();
                        sendTheSpOfFriend(_friendId);
                        break;
                    }
                    case FriendSpPM.SUB_REFRESH_ALL_SP_AND_RECENTLY:
                        notifyFGAllFriendSpAndRecentLy();
                        break;
                    case FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS:
                        notifyFGAllSpAndMember();
                        break;
                    case FriendSpPM.SUB_SET_PUSH:
                    {
                        int _fid = _pm.getFriId();
                        boolean _isPush = _pm.isPush();
                        sendSetFriendPush(_fid, _isPush);
                        break;
                    }
                }

            }
        });

    }

    public void notifyFGRefreshAll()
    {
        FriendSpPM _pmSend = getNotifyFGRefreshAllPM();
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /**
     * Builds the full snapshot: group count, then for each position its ID, name, type and all
     * member IDs, in list order. It is public so callers can obtain the message without sending
     * it.
     */
    public FriendSpPM getNotifyFGRefreshAllPM()
    {
        FriendSpPM _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_REFRESH_ALL);
        int _size = m_friendArr.size();
        _pmSend.setSpSize(_size);
        Log.d("hmh", "notifyFGRefreshAll, size = " + _size);
        for (int i = 0; i < _size; i++)
        {
            FriendSp _sp = m_friendArr.getAt(i);
            _pmSend.setSpID(i, _sp.getID());
            _pmSend.setName(i, _sp.getName());
            _pmSend.setSpType(i, _sp.getFriendSpType());
            _pmSend.setAllMemberID(i, _sp);
            Log.d("hmh", i + " : " + _sp.getID() + ", " + _sp.getName() + ", "
                    + _sp.getFriendSpType() + ", " + _sp.getMemberSize());
        }
        return _pmSend;
    }


    private void notifyFGdeleteFriend(int _fid, int _spId)
    {
        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_DELETE_FRIEND);
        _pmSend.setDelID(_fid);
        _pmSend.setDelSp(_spId);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    public void notifyFGAddFriendSp(FriendSp _sp)
    {
        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_INSERT_FRIEND_SP);
        // Carries the group's current index in m_friendArr, so the list must already be sorted
        // when this is called.
        _pmSend.setAddSp(m_friendArr.indexOfValue(_sp), _sp.getID());
        _pmSend.setOneSpName(_sp.getName());
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    private void notifyFGDeleteFriendSp(int _delSpId)
    {
        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_DELETE_FRIEND_SP);
        _pmSend.setDelSp(_delSpId);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /*更新好友属分组*/
    private void notifyFGInsertFriendIntoSp(int _friId, int _insertSpId, int _newPos)
    {
        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_INSERT_FRIEND_INTO_SP);
        // Single-group messages use slot 0 of the add-group field.
        _pmSend.setAddSp(0, _insertSpId);
        _pmSend.setFriId(_friId);
        _pmSend.setFriNewPosition(_newPos);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /*更新好友属分组*/
    private void notifyFGRemoveFriendFromSp(int _friId, int _removeSpId)
    {
        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_REMOVE_FRIEND_FROM_SP);
        _pmSend.setDelSp(_removeSpId);
        _pmSend.setDelID(_friId);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /**
     * Sends three messages in order: remove from the old group, insert into the new group with the
     * new position, then a SUB_FRIEND_CHANGE_SP message flagged as successful.
     */
    private void notifyFGFriendChangeSp(int _friId, int _exSpId, int _nowSpId, int _newPos)
    {
        this.notifyFGRemoveFriendFromSp(_friId, _exSpId);
        this.notifyFGInsertFriendIntoSp(_friId, _nowSpId, _newPos);

        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_FRIEND_CHANGE_SP);
        _pmSend.setIsFriendChangeSpSuccess(true);
        _pmSend.setDelSp(_exSpId);
        _pmSend.setAddSp(0, _nowSpId);
        _pmSend.setFriId(_friId);
        m_service.sendMessageToActivityProcess(_pmSend);
    }


    /**
     * Failure variant: it carries only the friend and the target group, with no old group.
     */
    public void notifyFGFriendChangeSpFailed(int _friId, int _nowSpId)
    {

        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_FRIEND_CHANGE_SP);
        _pmSend.setIsFriendChangeSpSuccess(false);
        _pmSend.setAddSp(0, _nowSpId);
        _pmSend.setFriId(_friId);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    private void notifyFGAddFriend(int _friId, int _SpId)
    {
        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_ADD_FRIEND);
        _pmSend.setAddSp(0, _SpId);
        _pmSend.setFriId(_friId);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /**
     * Public form that reads the friend's current group ID instead of taking it as an argument.
     */
    public void notifyFGAddFriend(int _friId)
    {
        int _SpId = m_objMgr.getFriend(_friId).getFriendGroupID();
        FriendSpPM _pmSend;
        _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_ADD_FRIEND);
        _pmSend.setAddSp(0, _SpId);
        _pmSend.setFriId(_friId);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    public void notifyFGAddFriendFailed(int _friId)
    {
        AddFriendPM _pmSend;
        _pmSend = AddFriendPM.genProcessMsg(AddFriendPM.SUB_ADD_FRIEND_FAILED);
        // Identifies the friend by a hash key built from type 0 and the friend ID.
        _pmSend.setHashKey(CCobject.makeHashKey(0, _friId));

        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /*删除好友*/
    public void sendDeleteFriendById(int _fid)
    {
        NsManagerFriend.sendNsManagerFriendDeleteFriend(m_service, _fid);
    }

    private void sendChangeFriendSp(int _friendId, int _spId)
    {
        NsManagerFriend.sendNsChangeFriendSp(m_service, _friendId, _spId);
    }

    private void sendAddFriendSp(String _spName)
    {
        NsManagerFriend.sendNsAddFriendSp(m_service, _spName);
    }

    private void sendSetFriendPush(int _fid, boolean _isPush)
    {
        // Sends the push setting through the protocol handler, with a leading byte of 1 and a flag
        // byte of 1 or 0 from _isPush.
        NsCoGroupPush.sendNsCoGroupPush(m_service.getProtocolHandler(), (byte) 1, _isPush ? (byte) 1 : (byte) 0, _fid);
    }

    public void notifyFGAllFriendSp()
    {
        FriendSpPM _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_REFRESH_ALL_SP);
        int _size = m_friendArr.size();
        int addSize = 0;
        // Includes only groups of type 0 or 1, using the compact index addSize so the message has
        // no gaps. Example: types [1, 0, 3] fill slots 0 and 1 and give a size of 2.
        for (int i = 0; i < _size; i++)
        {
            FriendSp _sp = m_friendArr.getAt(i);
            if (_sp.getFriendSpType() == 0 ||
                    _sp.getFriendSpType() == 1)
            {
                _pmSend.setSpID(addSize, _sp.getID());
                _pmSend.setName(addSize, _sp.getName());
                addSize++;
            }
        }
        _pmSend.setSpSize(addSize);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /*获得某个分组*/
    public void sendMemberInOneSp(int _spId)
    {
        // Group IDs unknown to the object manager are ignored silently, with no reply.
        if (m_objMgr.containeFriendGroup(_spId))
        {
            FriendSp _sp = m_objMgr.getFriendSp(_spId);

            FriendSpPM _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_REFRESH_MEMBERS_IN_ONE_SP);
            _pmSend.setSpHashkey(_sp.getHashKey());
            _pmSend.setOneSpName(_sp.getName());
            _pmSend.setMemberInOneSp(_sp, m_objMgr);
            m_service.sendMessageToActivityProcess(_pmSend);
        }
    }

    /**
     * The friend must exist in the object manager. A non-friend is answered with special group 1's
     * key and name, and the result flag is false.
     */
    protected void sendTheSpOfFriend(int _friendId)
    {
        FriendSpPM _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_GET_THE_SP_OF_FRIEND);
        Friend fri = m_objMgr.getFriend(_friendId);
        FriendSp _sp;
        if (fri.isFriend())
        {
            _sp = m_objMgr.getFriendSp(fri.getFriendGroupID());
        }
        else
        {
            _sp = m_objMgr.getSpecialCoGroupSp(1);
        }
        _pmSend.setSpHashkey(_sp.getHashKey());
        _pmSend.setOneSpName(_sp.getName());
        _pmSend.setGetFriendSpResult(fri.isFriend());
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /**
     * 通知显示所有分组，同时显示最近联系人
     */
    public void notifyFGAllFriendSpAndRecentLy()
    {
        FriendSpPM _pmSend = FriendSpPM.genProcessMsg(FriendSpPM.SUB_REFRESH_ALL_SP_AND_RECENTLY);
        int[] _allMemberSizeAndOnlineNum;
        int addSize = 0;
        // Slot 0 is a synthetic recent-contacts row with ID -1991, filled with [total, online]
        // counts from RecentlyListBG. Type 0 and 1 groups follow from slot 1. Example: two
        // qualifying groups give a size of 3.
        _allMemberSizeAndOnlineNum = m_objMgr.getRecentlyListBG().getSingleMemberSizeAndOnlineNum();
        _pmSend.setSpID(addSize, -1991);
        _pmSend.setName(addSize, "最近联系人");
        _pmSend.setSpMemberSize(addSize, _allMemberSizeAndOnlineNum[0]);
        _pmSend.setSpOnlineMemberSize(addSize, _allMemberSizeAndOnlineNum[1]);
        addSize++;

        int _size = m_friendArr.size();
        for (int i = 0; i < _size; i++)
        {
            FriendSp _sp = m_friendArr.getAt(i);
            if (_sp.getFriendSpType() == 0 ||
                    _sp.getFriendSpType() == 1)
            {
                _allMemberSizeAndOnlineNum = _sp.getMemberSizeAndOnlineMemberNum();
                _pmSend.setSpID(addSize, _sp.getID());
                _pmSend.setName(addSize, _sp.getName());
                _pmSend.setSpMemberSize(addSize, _allMemberSizeAndOnlineNum[0]);
                _pmSend.setSpOnlineMemberSize(addSize, _allMemberSizeAndOnlineNum[1]);
                addSize++;
            }
        }
        _pmSend.setSpSize(addSize);
        m_service.sendMessageToActivityProcess(_pmSend);
    }

    /**
     * 通知所有分组及成员
     */
    public void notifyFGAllSpAndMember()
    {
        FriendSpPM _pm = FriendSpPM.genProcessMsg(FriendSpPM.SUB_GET_TRANSPONDER_MEMBERS);
        int _size = 0;
        // Sends every group except types 4 and -1990, each with all of its member IDs, packed into
        // consecutive slots.
        for (int _i = 0; _i < m_friendArr.size(); _i++)
        {
            FriendSp _sp = m_friendArr.getAt(_i);
            if (_sp.getFriendSpType() != 4 &&
                    _sp.getFriendSpType() != -1990)
            {
                _pm.setSpID(_size, _sp.getID());
                _pm.setName(_size, _sp.getName());
                _pm.setAllMemberID(_size, _sp);
                _size++;
            }
        }
        _pm.setSpSize(_size);
        m_service.sendMessageToActivityProcess(_pm);
    }

    /**
     * 获得所有普通分组ID
     *
     * @return 所有普通分组ID
     */
    public LinkedList<Integer> getAllNormalFriendSpID()
    {
        // Returns the keys of general groups (isGenSp) in list order.
        LinkedList<Integer> _ids = new LinkedList<Integer>();
        for (int _i = 0; _i < m_friendArr.size(); _i++)
        {
            if (m_friendArr.getAt(_i).isGenSp())
            {
                _ids.add(m_friendArr.keyAt(_i));
            }
        }
        return _ids;
    }

    @Override
    public void clean()
    {
        // Empties only this list; the groups held by the object manager are untouched.
        m_friendArr.clear();
    }

}
