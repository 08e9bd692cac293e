/*
 * A friend group that keeps the member list inherited from Group in order and answers questions
 * about it. It looks each member id up as a Friend through the service's object manager. addMember
 * keeps known friends in ascending isGreatThan order and appends ids the manager cannot resolve.
 * The two sort methods reorder the whole list afterwards. Whichever of these ran last decides the
 * positions that getPositionByFriendID, getAllFriendID and the inherited position lookups report.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;
import com.norraVik.misc.OnHashListSortByObject;
import com.norraVik.objmgr.CCObjectManager;

import java.util.LinkedList;

public class FriendSp extends Group {
    public static final int SP_TYPE_NORMAL = 0;
    public static final int SP_TYPE_CONTACT = 1;
    public static final int SP_TYPE_UNFAMILIAR = 2;
    public static final int SP_TYPE_FAMILY = 3; //家族分组
    public static final int SP_TYPE_SERVICEACCOUNT = 4; //服务号分组

    public static final int UNDEFINED_SP_ID = -1;

    /**
     * Group kind, one of the SP_TYPE_ values; it stays 0 (normal) until setFriendSpType is called.
     */
    private int m_sp_type = 0;

    public static final int ZHLLY_SP_ID = -1990; //最后联系人
    public static final int ZHLLY_SP_TYPE = -1990;
    public static final int RECENTLEY_FAKE_SP_ID = -1991; // 最近联系人分组的假SP_id
    public static final String RECENTLEY_FAKE_SP_NAME = "最近联系人";

    public static final int SERVICE_ACCOUNT_SP_ID = 200;
    public static final int SP_TYPE_SERVICE_ACCOUNT = 200;

    /**
     * Passes the fixed object type 100 up to Group, whose constructor creates the empty member
     * list.
     */
    public FriendSp(CoService _service, int _id) {
        super(_service, 100, _id);
    }

    /**
     * Any type other than SP_TYPE_NORMAL also registers this group's id with the object manager
     * under that type, e.g. type 3 records this id for type 3; setting 0 only updates the field
     * and makes no manager call.
     */
    public void setFriendSpType(int _tp) {
        m_sp_type = _tp;
        if (m_sp_type != SP_TYPE_NORMAL)
            m_service.getCCObjectManager().setSpecialCoGroupSp(_tp, this.getID());
    }

    public int getFriendSpType() {
        return m_sp_type;
    }

    public boolean isContactSp() {
        return (m_sp_type == SP_TYPE_CONTACT);
    }

    public boolean isFamilySp() {
        return (m_sp_type == SP_TYPE_FAMILY);
    }

    public boolean isGenSp() {
        return (m_sp_type == SP_TYPE_NORMAL);
    }

    /**
     * A known friend's old entry is removed first, so re-adding moves it instead of listing it
     * twice. The scan then runs from the front to the first member that is unresolved or
     * isGreatThan the new friend, and the friend is inserted there. Example: members A, B where
     * only B is greater gives position 1. An id the manager cannot resolve is simply appended.
     */
    @Override
    public void addMember(int _id) {
        GroupMember _member = new GroupMember();
        _member.putMemberID(_id);

        Friend _newFriend = m_service.getCCObjectManager().getFriend(_id);
        if (_newFriend != null) {
            // 从列表里删除
            m_memberArr.remove(_id);

            // 插入到第一个比它大的好友之前
            int _insertPos = 0;
            for (; _insertPos < m_memberArr.size(); ++_insertPos) {
                // Members the object manager cannot find stay at the end, after every known friend.
                Friend _curFriend = m_service.getCCObjectManager().getFriend(m_memberArr.getAt(_insertPos).getMemberID());
                if (_curFriend == null || _curFriend.isGreatThan(_newFriend)) {
                    break;
                }
            }

            m_memberArr.insert(_member.getMemberID(), _insertPos, _member);
        } else {
            m_memberArr.append(_member.getMemberID(), _member);
        }
    }

    /**
     * Linear scan in the current list order; returns -1 when the id is not a member.
     */
    public int getPositionByFriendID(int _id) {
        int _i = 0;
        for (; _i < m_memberArr.size(); ++_i) {
            if (m_memberArr.getAt(_i).getMemberID() == _id) {
                return _i;
            }
        }

        return -1;
    }

    /**
     * Copies the member ids, which are the list keys, in current order into a new list, so
     * changing that list leaves the group untouched.
     */
    public LinkedList<Integer> getAllFriendID() {
        LinkedList<Integer> _ids = new LinkedList<Integer>();
        for (int _i = 0; _i < m_memberArr.size(); ++_i) {
            _ids.add(m_memberArr.keyAt(_i));
        }

        return _ids;
    }

    /**
     * Online friends go before offline ones, and unresolved ids count as offline. Members with the
     * same state compare as 0, so sortByValue decides their relative order.
     */
    public void sortMemberByOnlineState() {
        m_memberArr.sortByValue(new OnHashListSortByObject<GroupMember>() {
            @Override
            public int compare(GroupMember _m1, GroupMember _m2) {
                Friend _f1 = m_service.getCCObjectManager().getFriend(_m1.getMemberID());
                Friend _f2 = m_service.getCCObjectManager().getFriend(_m2.getMemberID());
                boolean _on1 = _f1 != null && _f1.isOnline();
                boolean _on2 = _f2 != null && _f2.isOnline();
                return _on1 == _on2 ? 0 : _on1 ? -1 : 1;
            }
        });
    }

    public void sortMemberByOnlineStateAndName() {
        m_memberArr.sortByValue(new OnHashListSortByObject<GroupMember>() {
            @Override
            public int compare(GroupMember _m1, GroupMember _m2) {   //获得两个点的数值，判断需不需要转换位置
                Friend _f1 = m_service.getCCObjectManager().getFriend(_m1.getMemberID());
                Friend _f2 = m_service.getCCObjectManager().getFriend(_m2.getMemberID());
                // Unresolved ids sort after every resolved friend, and two unresolved ids compare
                // as equal.
                if (_f1 == null || _f2 == null) return _f1 == _f2 ? 0 : _f1 == null ? 1 : -1;
                // A tie needs both the same online state and equal names; otherwise isGreatThan
                // alone picks the order, and 1 places _f1 after _f2.
                return _f1.isOnline() == _f2.isOnline() && _f1.getName().equals(_f2.getName()) ? 0 : _f1.isGreatThan(_f2) ? 1 : -1;
            }
        });
    }

    /**
     * Returns {total, online}. For example, 5 members with 2 online gives {5, 2}. Members the
     * object manager cannot find count as offline.
     */
    public int[] getMemberSizeAndOnlineMemberNum() {
        int[] result = new int[2];

        int allMemmberSize = m_memberArr.size();
        int onlineMemberSize = 0;

        CCObjectManager cco = m_service.getCCObjectManager();

        for (int i = 0; i < allMemmberSize; i++) {
            // keyAt gives the member id, the same key addMember stores under.
            Friend _f = cco.getFriend(m_memberArr.keyAt(i));
            if (_f != null && _f.isOnline()) {
                onlineMemberSize++;
            }
        }

        result[0] = allMemmberSize;
        result[1] = onlineMemberSize;

        return result;
    }
}
